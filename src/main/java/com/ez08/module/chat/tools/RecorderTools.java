/*
 * Records microphone audio to an MP3 file in the app's external cache directory and plays MP3
 * clips from local paths or http URLs, showing progress and an icon on the caller's views.
 * startRecord stops any playback, starts an MP3Recorder and shows a floating overlay. Each
 * refreshVoice call posts the current volume to MHandler, which sets the overlay's volume level.
 * stopRecord stops recording, removes the overlay and returns the file. Playback methods reuse one
 * MediaPlayer and run two timers, one for the icon and one for progress; the playMp3 overloads
 * also let a proximity sensor switch between speaker and earpiece. Completion or stopPlaying tears
 * that state down again.
 */
package com.ez08.module.chat.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.view.MySpeakView;

import ez08.com.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音/播放工具类
 */
public class RecorderTools {

    final float minAngle = 1.1423974F;

    /**
     * Last volume level computed by refreshVoice, capped at 100 before it is posted to MHandler.
     */
    float angle;

    /**录音工具**/
    MP3Recorder mRecorder;
    RelativeLayout voiceView;//显示语音动画
    MySpeakView speakView;//语音动画控件
    /**
     * View whose background shows the play/pause icon of the current clip; each play call resets
     * the previous one to msg_audio_pars before replacing it.
     */
    View curView;
    String dir_name;//录音文件目录
    String recorder_name;//录音文件名
    /**
     * Icon timer for playback; every play call cancels the old one and creates a new one, and
     * completion or stopPlaying cancels and clears it.
     */
    Timer timer;
    /**
     * Counter the icon timer cycles through 1, 2, 0, 1 and so on, sent as arg1 of each what-2
     * message.
     */
    int num_time;
    /**
     * Local file of the last non-http clip, marked with deleteOnExit when that clip completes.
     */
    File tempMp3;

    /**播放工具**/
    MediaPlayer mediaPlayer;
    /**
     * Progress updater, bound to the looper of the thread that constructs this object; the
     * progress timer posts to it every 10 ms. Elapsed time is rounded to whole seconds, e.g. 7400
     * ms shows "0:07", 23 s shows "0:23", and anything from 60 s on shows "1:00".
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(mediaPlayer != null){
                mBar.setProgress(mediaPlayer.getCurrentPosition());
                int time = Math.round((mediaPlayer.getCurrentPosition()/1000.0f));
                if (mPosition != null) {
                    if(time < 10){
                        mPosition.setText("0:0"+time);
                    }else if(time < 60){
                        mPosition.setText("0:"+time);
                    }else{
                        mPosition.setText("1:00");
                    }
                }
            }
        }
    };
    private int mType;
    /**
     * Progress bar of the current clip; its max is the player duration in milliseconds, and
     * stopPlaying zeroes and clears it.
     */
    private ProgressBar mBar;

    /**
     * Stays null until the first showVoice call, which also builds the overlay views; later calls
     * reuse them.
     */
    WindowManager windowManager;
    /**
     * Found only in the first showVoice call, so changeNoticeMsg needs that call to have run.
     */
    private TextView tvNotice;

    private Sensor mSensor; // 距离传感器
    private SensorEventListener mSensorListener;
    private SensorManager mSensorMgr;
    private PowerManager powerManager;
    private WakeLock wakeLock; // 距离感应熄屏锁
    /**
     * False from prepareAsync until onPrepared, so stopPlaying skips isPlaying and stop on a
     * player that is still preparing.
     */
    private boolean bIsPrepared;
    /**
     * Read only by setScreenOff; while it is false the proximity lock is acquired.
     */
    private boolean bIsComplete;
    Context mcontext;

    /**
     * Progress timer; created by each play call but scheduled only in onPrepared, every 10 ms.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private MHandler mHandler ;
    /**
     * Optional elapsed-time label updated by handler; set by setPlayerViewState and the playMp3
     * overload that takes it.
     */
    private TextView mPosition;

    /**
     * The file name is fixed here as uid plus creation time in milliseconds, so every recording
     * made through one instance writes to, and stopRecord returns, the same file.
     */
    public RecorderTools(Context context) {
        mcontext = context ;
        mHandler = new MHandler();
        dir_name = context.getExternalCacheDir().getAbsolutePath();
        recorder_name = EzAuthHelper.getUid()+System.currentTimeMillis()+".mp3";
    }

    /**
     * 开始录音
     * @return
     */
    public MP3Recorder startRecord(){
        // Playback is torn down first so the player, proximity lock and earpiece mode are released
        // before the microphone is used.
        stopPlaying();
        // A recorder still running from an earlier call is stopped so two recorders never write
        // the same file.
        if(mRecorder != null){
            mRecorder.stop();
            mRecorder = null;
        }
        // A failed start is logged and leaves no recorder, so null is returned and stopRecord
        // returns no file. The overlay is still shown.
        mRecorder = new MP3Recorder(new File(dir_name, recorder_name));
        try {
            mRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            mRecorder = null;
        }
        showVoice();
        return mRecorder ;
    }

    //录音中更新界面
    public void refreshVoice(){
        if(mRecorder != null){
            // Example: a real volume of 16384 gives 114.23974 * 16384 / 32768 = 57.12; 32768 gives
            // 114.24, which is capped to 100.
            angle = 114.23974F * mRecorder.getRealVolume() / 32768.0F;
            if (angle > 100F)
                angle = 100F;
            // The Float travels as msg.obj; MHandler turns it into a string and checks it with
            // isNum, so a value printed in exponent form, such as 1.0E-4, is dropped.
            mHandler.sendMessage(mHandler.obtainMessage(1, angle));
        }
    }

    //显示录音动画控件
    public void showVoice() {
        if(windowManager !=null){
            // Removes the overlay if it is still on screen, so the same view is not added to the
            // window manager twice.
            if(windowManager !=null&&voiceView!=null&&voiceView.isShown() == true){
                System.out.println("移除");
                windowManager.removeViewImmediate(voiceView);
            }
            // An application window that takes no key focus, may extend past the screen edges and
            // has a translucent background.
            LayoutParams mParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
            // Views are reused after the first call, so addRecoder runs only when speakView is
            // null.
            if(voiceView==null){
                voiceView = (RelativeLayout) LayoutInflater.from(mcontext).inflate(R.layout.im_activity_talk_voice_layout,null);
            }
            if(speakView==null){
                speakView = (MySpeakView)voiceView.findViewById(R.id.myview);
                speakView.addRecoder(mRecorder);
            }
            windowManager.addView(voiceView, mParams);
        }else{
            // First call: gets the window manager, inflates the overlay, binds its MySpeakView to
            // the current recorder and finds the notice text.
            windowManager=(WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
            speakView = new MySpeakView(mcontext);
            LayoutParams mParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
            voiceView = (RelativeLayout) LayoutInflater.from(mcontext).inflate(R.layout.im_activity_talk_voice_layout,null);
            speakView = (MySpeakView)voiceView.findViewById(R.id.myview);
            speakView.addRecoder(mRecorder);
            tvNotice= (TextView)voiceView.findViewById(R.id.im_rcd_tv_notice);
            windowManager.addView(voiceView, mParams);
        }
    }

    //更新音量动画和播放图标
    class MHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String str = msg.obj.toString();
                    if (RecorderTools.isNum(str))
                        setVoiceBackground(Float.parseFloat(str));
                    break;
                case 2:
                    int count = msg.arg1;
                    if (curView != null){
                        curView.setBackgroundResource(R.drawable.msg_audio_start);
                    }
                    break;
            }
        }
    }

    /**
     * upCancel true shows "slide finger to cancel sending"; false shows "release finger to cancel
     * sending". The flag is also passed on to speakView.
     */
    public void changeNoticeMsg(boolean upCancel){
        tvNotice.setText("手指滑动取消发送");
        tvNotice.setVisibility(View.VISIBLE);
        if(tvNotice!=null&&upCancel){
            tvNotice.setVisibility(View.VISIBLE);
            tvNotice.setText("手指滑动取消发送");
        }else{
            tvNotice.setText("松开手指取消发送");
        }
        if(speakView!=null){
            speakView.changeNoticeMsg(upCancel);
        }
    }

    public File stopRecord(){
        // Whether a recorder was running is captured before it is cleared, because that alone
        // decides whether a file is returned.
        boolean recorded = mRecorder != null;
        if(mRecorder != null){
            mRecorder.stop();
            mRecorder = null;
        }
        // Hides the overlay. Without a running recorder there is no file to return.
        if (windowManager != null && voiceView != null && voiceView.isShown() == true) {
            windowManager.removeViewImmediate(voiceView);
        }
        // Built from the same dir_name and recorder_name as startRecord, so it names the file the
        // recorder wrote.
        File targetFile = new File(dir_name, recorder_name);
        Log.e("file path", targetFile.getAbsolutePath());
        return recorded ? targetFile : null;

    }

    /**
     * Like playMp3, except that once prepared it seeks to dur seconds and starts in
     * onSeekComplete. It registers no proximity sensor.
     */
    public void playMp3FromDur(View view, String mP3FileName, int type, ProgressBar bar,int dur){
        if(!TextUtils.isEmpty(mP3FileName)){
            mBar = bar;
            mType = type;
            if(curView !=null){
                curView.setBackgroundResource(R.drawable.msg_audio_pars);
            }
            curView = view;
            // The player is reused across calls; reset returns it to the idle state so a new data
            // source can be set.
            if(mediaPlayer == null){
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            // The previous icon timer is cancelled so only one timer posts what-2 messages.
            if(timer!=null){
                timer.cancel();
            }
            timer = new Timer();
            num_time = 0;
            // First fires after 200 ms, then every 500 ms; num_time goes 1, 2, then 3 wraps to 0.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    num_time++;
                    if(num_time>=3){
                        num_time = 0;
                    }
                    msg.arg1=num_time;
                    msg.what=2;
                    mHandler.sendMessage(msg);
                }
            }, 200, 500);

            // On completion this restores speaker mode and screen, removes the sensor, stops both
            // timers, releases the player, resets the icon and bar, and notifies mStopListener.
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    setScreenOn();
                    setMicroPhone(false);
                    unregistSensor();
                    if(timer!=null){
                        timer.cancel();
                        timer=null;
                    }
                    if(tempMp3!=null){
                        tempMp3.deleteOnExit();
                    }
                    //回调
                    if(mStopListener != null){
                        mStopListener.onStop();
                    }
                    curView.setBackgroundResource(R.drawable.msg_audio_pars);
                    mediaPlayer.release();
                    mediaPlayer = null;
                    if(mTimer != null){
                        mTimer.cancel();
                        mTimer = null;
                    }
                    if(mTimerTask != null){
                        mTimerTask.cancel();
                        mTimerTask = null;
                    }
                    if (bar != null){
                        bar.setProgress(0);
                    }
                }
            });

            mTimer= new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            };

            // Playback starts only once the seek finishes, so it begins at the requested offset
            // rather than at zero.
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // dur is in seconds, e.g. 5 becomes a seek to 5000 ms; bar max is set from the
                    // duration in ms.
                    mediaPlayer.seekTo(dur*1000);
                    bIsPrepared = true;
                    bar.setMax(mediaPlayer.getDuration());
                    mTimer.schedule(mTimerTask, 0, 10);
                }
            });
            FileInputStream fileInputStream = null;
            try {
                // An http prefix hands the URL to the player; otherwise the file is opened and its
                // descriptor passed, and the finally block closes the stream once setDataSource
                // has returned.
                if(mP3FileName.startsWith("http")){
                    mediaPlayer.setDataSource(mP3FileName);
                }else{
                    tempMp3 = new File(mP3FileName);
                    fileInputStream = new FileInputStream(tempMp3);
                    mediaPlayer.setDataSource(fileInputStream.getFD());
                }
                // prepareAsync returns at once; playback and the progress timer begin in the
                // listeners above.
                mediaPlayer.prepareAsync();
                bIsPrepared = false;
                // Each clip starts in normal mode on the speakerphone; the proximity listener may
                // switch it to the earpiece later.
                setMicroPhone(false);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Rebinds new views to the current player: it sets the bar max to the duration and the play
     * icon if playing, and makes playBtn the icon view. Without a player, only mBar and mPosition
     * are stored.
     */
    public void setPlayerViewState(ProgressBar bar, ImageButton playBtn,TextView time) {
        mBar = bar;
        mPosition = time;
        if (mediaPlayer != null) {
            //播放进度

            bar.setMax(mediaPlayer.getDuration());
            //播放状态为播放时
            if (mediaPlayer.isPlaying()) {
                playBtn.setBackgroundResource(R.drawable.msg_audio_start);
            }
            curView = playBtn;
        }
    }

    /**
     * Registers the proximity sensor, binds the elapsed-time label and starts playback as soon as
     * preparation finishes. If setting the source fails, stopPlaying releases everything.
     */
    public void playMp3(View view, String mP3FileName, int type, ProgressBar bar,TextView position){
        if(!TextUtils.isEmpty(mP3FileName)){
            setupSensor();//添加感应器
            // The old progress timer is cancelled before a new one replaces it, so the stale
            // ticker stops posting.
            if(mTimer != null){
                mTimer.cancel();
            }
            mBar = bar;
            mPosition = position;
            mType = type;
            if(curView !=null){
                curView.setBackgroundResource(R.drawable.msg_audio_pars);
            }
            curView = view;
            if(mediaPlayer == null){
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            if(timer!=null){
                timer.cancel();
            }
            timer = new Timer();
            num_time = 0;
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    num_time++;
                    if(num_time>=3){
                        num_time = 0;
                    }
                    msg.arg1=num_time;
                    msg.what=2;
                    mHandler.sendMessage(msg);
                }
            }, 200, 500);

            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    setScreenOn();
                    setMicroPhone(false);
                    unregistSensor();
                    if(timer!=null){
                        timer.cancel();
                        timer=null;
                    }
                    if(tempMp3!=null){
                        tempMp3.deleteOnExit();
                    }
                    //回调
                    if(mStopListener != null){
                        mStopListener.onStop();
                    }
                    curView.setBackgroundResource(R.drawable.msg_audio_pars);
                    mediaPlayer.release();
                    mediaPlayer = null;
                    if(mTimer != null){
                        mTimer.cancel();
                        mTimer = null;
                    }
                    if(mTimerTask != null){
                        mTimerTask.cancel();
                        mTimerTask = null;
                    }
                    if (bar != null){
                        bar.setProgress(0);
                    }
                }
            });

            mTimer= new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            };

            // Marks the player prepared, starts it, sizes the bar to the duration and starts the
            // 10 ms progress updates.
            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    bIsPrepared = true;
                    mediaPlayer.start();
                    bar.setMax(mediaPlayer.getDuration());
                    mTimer.schedule(mTimerTask, 0, 10);
                }
            });
            FileInputStream fileInputStream = null;
            try {
                if(mP3FileName.startsWith("http")){
                    mediaPlayer.setDataSource(mP3FileName);
                }else{
                    tempMp3 = new File(mP3FileName);
                    fileInputStream = new FileInputStream(tempMp3);
                    mediaPlayer.setDataSource(fileInputStream.getFD());
                }
                mediaPlayer.prepareAsync();
                bIsPrepared = false;
                setMicroPhone(false);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed data source leaves nothing to play, so the player, timers, sensor and
                // lock are released.
                stopPlaying();
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same flow as the overload above without an elapsed-time label; mPosition keeps whatever was
     * bound before.
     */
    public void playMp3(View view, String mP3FileName, int type, ProgressBar bar){
        if(!TextUtils.isEmpty(mP3FileName)){
            setupSensor();//添加感应器
            mBar = bar;
            mType = type;
            if(curView !=null){
                curView.setBackgroundResource(R.drawable.msg_audio_pars);
            }
            curView = view;
            if(mediaPlayer == null){
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            if(timer!=null){
                timer.cancel();
            }
            timer = new Timer();
            num_time = 0;
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    num_time++;
                    if(num_time>=3){
                        num_time = 0;
                    }
                    msg.arg1=num_time;
                    msg.what=2;
                    mHandler.sendMessage(msg);
                }
            }, 200, 500);

            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    setScreenOn();
                    setMicroPhone(false);
                    unregistSensor();
                    if(timer!=null){
                        timer.cancel();
                        timer=null;
                    }
                    if(tempMp3!=null){
                        tempMp3.deleteOnExit();
                    }
                    //回调
                    if(mStopListener != null){
                        mStopListener.onStop();
                    }
                    curView.setBackgroundResource(R.drawable.msg_audio_pars);
                    mediaPlayer.release();
                    mediaPlayer = null;
                    if(mTimer != null){
                        mTimer.cancel();
                        mTimer = null;
                    }
                    if(mTimerTask != null){
                        mTimerTask.cancel();
                        mTimerTask = null;
                    }
                    if (bar != null){
                        bar.setProgress(0);
                    }
                }
            });

            mTimer= new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            };

            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    bIsPrepared = true;
                    mediaPlayer.start();
                    bar.setMax(mediaPlayer.getDuration());
                    mTimer.schedule(mTimerTask, 0, 10);
                }
            });
            FileInputStream fileInputStream = null;
            try {
                if(mP3FileName.startsWith("http")){
                    mediaPlayer.setDataSource(mP3FileName);
                }else{
                    tempMp3 = new File(mP3FileName);
                    fileInputStream = new FileInputStream(tempMp3);
                    mediaPlayer.setDataSource(fileInputStream.getFD());
                }
                mediaPlayer.prepareAsync();
                bIsPrepared = false;
                setMicroPhone(false);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * true routes audio to the earpiece: speakerphone off, volume keys set to the voice-call
     * stream (mcontext must be an Activity) and communication mode, or in-call mode before API 11.
     * false restores normal mode with the speakerphone.
     */
    private void setMicroPhone(boolean onOrOff) {
        AudioManager module = (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);//获取系统服务AUDIO_SERVICE
        if (onOrOff) {
            module.setSpeakerphoneOn(false);//是否使用免提扬声器播放
            ((Activity)mcontext).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);//音量键控制通话音量
            if(Build.VERSION.SDK_INT >= 11){
                module.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }else{
                module.setMode(AudioManager.MODE_IN_CALL);
            }
        } else {
            module.setMode(AudioManager.MODE_NORMAL);
            module.setSpeakerphoneOn(true);
        }
    }

    /**
     * 当听筒模式的时候设置锁屏界面，否则正常模式不设置锁屏界面
     */
    private void setScreenOff() {
        // The lock is created once and reused; acquiring it lets the proximity sensor turn the
        // screen off while something is near.
        if (!bIsComplete) {
            if (powerManager == null) {
                powerManager = (PowerManager) mcontext.getSystemService(Context.POWER_SERVICE);
            }
            if (wakeLock == null) {
                wakeLock = powerManager.newWakeLock(
                        PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "tag");
            }
            wakeLock.acquire();
        }
    }

    private void setScreenOn() {
        if (wakeLock != null) {
            // acquire runs on every near reading, so reference counting is turned off first to let
            // one release free the lock however many times it was acquired.
            wakeLock.setReferenceCounted(false);
            wakeLock.release(); // 禁用后系统会自动唤醒屏幕
            wakeLock = null;
        }
    }
    public void stopPlaying(){
        // Releases player, timers, sensor, proximity lock and audio mode. With no player, only the
        // sensor and proximity lock are released.
        unregistSensor();
        setScreenOn();
        if (mediaPlayer != null) {
            // stop is called only on a prepared, playing player; the release below runs in any
            // case.
            if (bIsPrepared && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            mediaPlayer.release();
            mediaPlayer = null;
            setMicroPhone(false);
            if (mBar != null){
                mBar.setProgress(0);
                mBar = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            // Puts the icon of the current view back to msg_audio_pars.
            curView.setBackgroundResource(R.drawable.msg_audio_pars);
            if (curView != null)
                curView = null;
        }

    }
    //设置音量按照级别
    public void setVoiceBackground(float id) {
        // Maps a level of 0 to 100 onto steps 1 to 11, e.g. 57.12 gives (int)5.712 + 1 = 6, and
        // 100 gives 11.
        int idtype = (int)(id/10f)+1;
        speakView.setVolumNum(idtype);
    }

    //判定是否为数字(voice转换)
    public static boolean isNum(String str) {
        // Accepts an optional sign with digits and an optional fraction, or a fraction starting
        // with a dot, e.g. "57.12", "-3" or ".5"; exponent forms are rejected.
        return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");

    }
    //注册听筒（距离）传感器
    public void setupSensor() {
        // Any earlier listener is removed first, so repeated play calls do not stack listeners.
        unregistSensor();
        mSensorMgr = (SensorManager)mcontext.getSystemService(Context.SENSOR_SERVICE);//获取系统服务器，传感器服务
        mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);//使用传感器的类型TYPE_PROXIMITY距离传感器
        // Registered below with a sampling period of 1000 microseconds. A reading at or beyond the
        // sensor's maximum range counts as far and switches to speaker with the screen on; a
        // closer reading switches to the earpiece and the screen-off lock.
        mSensorListener = new SensorEventListener() {
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            public void onSensorChanged(SensorEvent event) {
                if (event.values[0] >= mSensor.getMaximumRange()) {
                    /**转为扬声器模式**/
                    setMicroPhone(false);
                    setScreenOn();
                } else {
                    /**转为听筒模式**/
                    setMicroPhone(true);
                    setScreenOff();
                }
            }
        };
        // 注册距离传感器
        mSensorMgr.registerListener(
                mSensorListener,
                mSensor,
                1000);
    }
    //注销听筒传感器
    public void unregistSensor() {
        // Does nothing until setupSensor has created the sensor manager.
        if (mSensorMgr != null)
            mSensorMgr.unregisterListener(mSensorListener);
    }

    /**
     * 播放停止回调接口
     */
    public interface MediaPlayerStopListener{
        /**
         * Called only from the playback completion listeners, not from stopPlaying.
         */
        public void onStop();
    }

    /**
     * One listener at a time; each setMediaPlayerStopListener call replaces it, and null disables
     * the callback.
     */
    private MediaPlayerStopListener mStopListener;
    public void setMediaPlayerStopListener(MediaPlayerStopListener listener){
        mStopListener = listener;
    }

}
