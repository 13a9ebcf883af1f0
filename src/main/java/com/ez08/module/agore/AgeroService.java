/*
 * Bound service that owns the Agora RtcEngine and runs its start-up on a background HandlerThread.
 * A client binds with "channel" and "uid" extras, registers its handler with setCallBack, then
 * calls initRtc, which posts a message handled one second later on that thread. Start-up creates
 * the engine once, applies the saved video profile, joins the channel and starts a one-second
 * timer. Engine events reach mRtcEventHandler, which keeps the uid and muted-video lists current
 * and forwards each event to the client's handler; the client reads those lists and the local mute
 * and speaker flags through the binder.
 */
package com.ez08.module.agore;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import ez08.com.R;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * rtc核心数据服务
 */
public class AgeroService extends Service {
    /**
     * Value of Message.arg1 that AgeroHandler answers by running initRtcService.
     */
    public static final int VIDEO_INIT_SERVICE = 0x01;             // 初始化rtc服务的消息
    public static final String ACTION_INIT_FINISH = "com.agero.init.finish";
    Context context;
    HandlerThread handlerThread;                  // 消息处理线程
    RtcEngine rtcEngine;                                    // rtc引擎
    LocalConfig localConfig;
    AgeroHandler ageroHandler;
    Timer timer = new Timer();
    /**
     * Seconds counted by the timer since the last startTimer.
     */
    long time = 0;
    /**
     * -1 until onBind reads a "uid" extra, and still -1 if that extra is absent.
     */
    int localUid = -1;
    String channel = null;
    /**
     * Lets initRtcService create and join only once per service life; onDestroy clears it.
     */
    boolean isInitFinished = false;

    /**
     * These flags are only stored and read through the binder; volatile so a write on one thread
     * is seen by reads on another.
     */
    volatile boolean mAudioMuted = false;
    volatile boolean defaultToSpeaker = true;
    volatile boolean mVideoMuted = false;

    /**
     * Synchronized because engine callbacks and binder calls both change these lists; the binder
     * returns the live lists, so a caller iterating one should lock on it.
     */
    List<Integer> mUidsList = Collections.synchronizedList(new ArrayList<Integer>()); // 本地及远端的uid
    List<Integer> mVideoMutedList = Collections.synchronizedList(new ArrayList<Integer>()); // muted uid list

    /**
     * onUserMuteVideo 的回调中，每个uid都会返回状态。若该视频状态为muted，存入，否则移除。
     */

    IEzRtcEngineEventHanlder mLocalHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("Service onCreate");
        context = this;
        handlerThread = new HandlerThread("AgeroHandler", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        // The handler runs on the background thread, so engine creation and joining stay off the
        // caller's thread.
        ageroHandler = new AgeroHandler(handlerThread.getLooper());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.i("Service onBind");
        if (intent != null) {
            // Channel and uid are kept here and used when initRtcService joins.
            channel = intent.getStringExtra("channel");
            localUid = intent.getIntExtra("uid", -1);
        }
        return new AgeroBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.v("Service onUnbind");
        if (rtcEngine != null) {
            // Unbinding only stops the local preview; the channel is left in onDestroy.
            rtcEngine.stopPreview();
        }
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i("Service onStartCommand");
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_INIT_FINISH)) {

            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves the channel only if an engine was created, then destroys the engine, quits the
        // handler thread, cancels the timer and clears isInitFinished.
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        RtcEngine.destroy();
        if (handlerThread != null) {
            handlerThread.quit();
        }
        Logger.v("Service onDestory");
        stopSelf();
        stopTimer();
        isInitFinished = false;
    }

    /**
     * Every engine event passes through here to mLocalHandler, so setCallBack must run before
     * initRtc or the first forwarded event hits a null handler.
     */
    IEzRtcEngineEventHanlder mRtcEventHandler = new IEzRtcEngineEventHanlder() {
        @Override
        public void initServiceFinished() {
            Logger.v("mRtcEventHandler:initServiceFinished");
            // The local uid enters the list once, when start-up reports finished.
            if (!mUidsList.contains(localUid)) {
                mUidsList.add(localUid);
            }
            mLocalHandler.initServiceFinished();
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Logger.v("mRtcEventHandler:onJoinChannelSuccess," + channel + "," + uid + "," + elapsed);
            mLocalHandler.onJoinChannelSuccess(channel, uid, elapsed);
        }

        @Override
        public void onError(int err) {
            Logger.e("mRtcEventHandler:onError," + err);
            mLocalHandler.onError(err);
        }

        @Override
        public void onWarning(int warn) {
            mLocalHandler.onWarning(warn);
        }

        @Override
        public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
            mLocalHandler.onLeaveChannel(stats);
            Logger.i("mRtcEventHandler:onLeaveChannel,stats dur," + stats.totalDuration);
        }

        @Override
        public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
            mLocalHandler.onRtcStats(stats);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Logger.i("mRtcEventHandler:onUserJoined," + uid + "," + elapsed);
            mLocalHandler.onUserJoined(uid, elapsed);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Logger.i("mRtcEventHandler:onUserOffline," + uid + "," + reason);
            if (mUidsList.contains(uid)) {
                // Removal by Integer value: remove(int) would treat the uid as a list position.
                mUidsList.remove(Integer.valueOf(uid));
            }
            mLocalHandler.onUserOffline(uid, reason);
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            mLocalHandler.onUserMuteAudio(uid, muted);
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            Logger.i("onUserMuteVideo() uid:" + uid + "muted:" + muted);
            mutedVideoListDao(uid, muted);
            mLocalHandler.onUserMuteVideo(uid, muted);
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            Logger.v("mRtcEventHandler:onFirstRemoteVideoDecoded");
            // A remote uid is added on its first decoded frame, not on joining, so users who send
            // no video stay out of the list.
            if (!mUidsList.contains(uid)) {
                mUidsList.add(uid);
            }
            mLocalHandler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);

        }

        @Override
        public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
            mLocalHandler.onVideoSizeChanged(uid, width, height, rotation);
        }

        @Override
        public void onLastTime(long dur) {
            mLocalHandler.onLastTime(dur);

        }
    };


    /**
     * Runs on the handler thread. The first call builds LocalConfig with the saved profile,
     * creates the engine, sets the profile, joins channel as localUid and starts the timer; later
     * calls skip all that and only send initServiceFinished again.
     */
    private void initRtcService() {
        if (!isInitFinished) {
            String encryptionKey = null;
            String encryptionMode = "AES-128-XTS";
            int mVideoProfile = ConstantApp.VIDEO_PROFILES[getVideoProfileIndex()];
            localConfig = new LocalConfig();
            localConfig.mVideoProfile = mVideoProfile;
            RtcEngine engine = ensureRtcEngineReadyLock();
            if (!TextUtils.isEmpty(encryptionKey)) {
                engine.setEncryptionMode(encryptionMode);
                engine.setEncryptionSecret(encryptionKey);
            }
            engine.setVideoProfile(mVideoProfile, false);
            // Arguments are token, channel name, optional info and uid; no token is passed.
            engine.joinChannel(null, channel, "EzCall", localUid);
            isInitFinished = true;
            Logger.v("configEngine " + mVideoProfile + " " + encryptionMode);
            startTimer();
        }
        if (mRtcEventHandler != null) {
            mRtcEventHandler.initServiceFinished();
        }
    }

    /**
     * Creates the engine once with mRtcEventHandler as its event handler; an empty app id resource
     * or a failed create throws RuntimeException and start-up stops. Later calls return the same
     * engine.
     */
    private RtcEngine ensureRtcEngineReadyLock() {
        if (rtcEngine == null) {                // 首次打开会调用
            String appId = context.getString(R.string.private_app_id);
            if (TextUtils.isEmpty(appId)) {
                throw new RuntimeException("NEED TO use your App ID, get your own ID at https://dashboard.agora.io/");
            }
            try {
                rtcEngine = RtcEngine.create(context, appId, mRtcEventHandler);
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
                throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
            }
            rtcEngine.setChannelProfile(0);
            rtcEngine.enableVideo();
            rtcEngine.enableAudioVolumeIndication(200, 3);  // 设置说话人音量提示
            // Engine log goes to external storage, under the package name, in log/agora-rtc.log.
            rtcEngine.setLogFile(Environment.getExternalStorageDirectory()
                    + File.separator + getPackageName() + "/log/agora-rtc.log");
        }
        return rtcEngine;
    }

    public class AgeroHandler extends Handler {
        public AgeroHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Dispatch is on arg1, not what; any other message is ignored.
            if (msg.arg1 == VIDEO_INIT_SERVICE) {
                initRtcService();
            }
        }
    }

    public class AgeroBinder extends Binder implements IAgeroBinder {

        public AgeroBinder() {

        }

        @Override
        public RtcEngine getRtcEngine() {
            return rtcEngine;
        }

        @Override
        public void initRtc() {
            // Each call queues one start-up a second later; calls after the first only repeat the
            // finished notice.
            Message msg = new Message();
            msg.arg1 = VIDEO_INIT_SERVICE;
            ageroHandler.sendMessageDelayed(msg, 1000);
        }

        @Override
        public void setCallBack(IEzRtcEngineEventHanlder mRtcEventHandler) {
            mLocalHandler = mRtcEventHandler;
            Logger.i("setCallBack");
            Logger.i("Service : value" + AgeroService.this.hashCode());
        }

        @Override
        public List<Integer> getUidList() {
            // Returns the live synchronized list, not a copy.
            return mUidsList;
        }

        @Override
        public List<Integer> getMutedList() {
            return mVideoMutedList;
        }

        @Override
        public void setMuteLocalAudio(boolean flag) {
            mAudioMuted = flag;
        }

        @Override
        public void setMuteLocalVideo(boolean flag) {
            // Stored in mVideoMuted and returned by getMuteLocalVideo; true also adds the local uid
            // to the muted list.
            mVideoMuted = flag;
            mutedVideoListDao(localUid, flag);
        }

        @Override
        public boolean getMuteLocalAudio() {
            return mAudioMuted;
        }

        @Override
        public boolean getMuteLocalVideo() {
            return mVideoMuted;
        }


        @Override
        public void setSpeaker(boolean flag) {
            defaultToSpeaker = flag;
        }

        @Override
        public boolean getSpeaker() {
            return defaultToSpeaker;
        }


    }

    /**
     * Reads the saved profile index, default 2; an index past the end of
     * ConstantApp.VIDEO_PROFILES is reset to 2 and saved. E.g. with a 3-entry array, a stored 5
     * becomes 2.
     */
    private int getVideoProfileIndex() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        int profileIndex = pref.getInt("pref_profile_index", 2);
        if (profileIndex > ConstantApp.VIDEO_PROFILES.length - 1) {
            profileIndex = 2;
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("pref_profile_index", profileIndex);
            editor.apply();
        }
        return profileIndex;
    }

    private void startTimer() {
        time = 0;
        // Runs on the Timer's thread: one second in, time is 1 and onLastTime(1) reaches the
        // client, then 2, 3 and so on each second.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                time += 1;
                mRtcEventHandler.onLastTime(time);
            }
        };
        //参数是（TimerTask task，long delay，long period）
        timer.schedule(timerTask, 1000, 1000);

    }

    private void stopTimer() {
        // Cancelling ends the Timer's thread and drops any scheduled task.
        timer.cancel();
        time = 0;
    }

    /**
     * Keeps each uid at most once: muted adds it if absent, unmuted removes it by value. Serves
     * both remote mute events and the local mute setter.
     */
    private void mutedVideoListDao(int uid, boolean muted) {
        if (muted) {
            if (!mVideoMutedList.contains(uid)) {
                mVideoMutedList.add(uid);
            }
        } else {
            if (mVideoMutedList.contains(uid)) {
                mVideoMutedList.remove(Integer.valueOf(uid));
            }
        }
    }

}
