/*
 * Runs a voice chat screen on top of the RTC engine. onCreate binds the grid and the three
 * buttons. initUIandEvent then registers for engine events, resolves the channel from the intent,
 * fills the member grid, configures the engine, starts the local preview and joins. Engine
 * callbacks are posted to the UI thread, where they mark members online or offline and update the
 * call duration. The mute and speaker buttons flip flags and push them to the engine. Hanging up
 * sends a leave notice and finishes, and deInitUIandEvent leaves the channel and unregisters.
 */
package com.ez08.module.chat.agora.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.agora.model.AGEventHandler;
import com.ez08.module.chat.agora.model.ConstantApp;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.MapItem;
import com.ez08.tools.UtilTools;

import ez08.com.R;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatVoiceActivity extends BaseActivity implements AGEventHandler, View.OnClickListener {

    private static final Logger log = LoggerFactory.getLogger(ChatVoiceActivity.class);

    /**
     * Chat id used both as the engine channel and as the target of the leave notice.
     */
    String channelName;

    GridView gridView;
    GridViewAdapter adapter;

    ImageView cutoff;
    LinearLayout quite, hand;
    ImageView quiteImg, handImg;
    boolean isquite = false;
    boolean ishand = false;

    TextView durView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat1);

        gridView = (GridView) findViewById(R.id.gridview);

        cutoff = (ImageView) findViewById(R.id.cutoff);
        quite = (LinearLayout) findViewById(R.id.quite);
        hand = (LinearLayout) findViewById(R.id.hand);
        quiteImg = (ImageView) findViewById(R.id.quite_img);
        handImg = (ImageView) findViewById(R.id.hand_img);
        durView = (TextView) findViewById(R.id.voice_last);

        cutoff.setOnClickListener(this);
        quite.setOnClickListener(this);
        hand.setOnClickListener(this);

        // The icon names run opposite to the flag: with isquite false this shows quite_on, and
        // quite_off means muted.
        quiteImg.setImageResource(isquite ? R.drawable.quite_off : R.drawable.quite_on);
        handImg.setImageResource(ishand ? R.drawable.hand_on : R.drawable.hand_off);

    }


    @Override
    protected void initUIandEvent() {
        // Registered before the join below so its callbacks reach this activity; deInitUIandEvent
        // removes it.
        event().addEventHandler(this);

        Intent i = getIntent();

        MapItem ma = (MapItem) getIntent().getSerializableExtra("ezAction");
        // An explicit channel extra wins; otherwise the chatid entry of the serialized action map
        // is used.
        channelName = i.getStringExtra("ecHANEL");

        if (channelName == null) {
            channelName = ma.getMap().get("chatid").toString();
        }

        getUsersData(channelName);

        String encryptionKey = null;
        // The mode string is picked from a resource array by the index saved in user settings, and
        // the key stays null.
        String encryptionMode = getResources().getStringArray(R.array.encryption_mode_values)[vSettings().mEncryptionModeIndex];;
        doConfigEngine(encryptionKey, encryptionMode);


        // 本地视频 SurfaceView
        SurfaceView surfaceV = RtcEngine.CreateRendererView(getApplicationContext());
        // Uid 0 in the canvas denotes the local user; hidden mode fills the view by cropping.
        rtcEngine().setupLocalVideo(new VideoCanvas(surfaceV, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        // 重要： 自己视频则 false, 别人视频 true
        surfaceV.setZOrderOnTop(false);
        surfaceV.setZOrderMediaOverlay(false);
        // Preview and join both use the uid from the engine config; doLeaveChannel later turns the
        // preview off with a null view.
        worker().preview(true, surfaceV, config().mUid);

        // 加入频道
        worker().joinChannel(channelName, config().mUid);

        optional();
    }

    private void getUsersData(String chatid){
        // The grid is built from the list this call returns; both callback bodies are empty.
        List<EzDrupalUser> list = EzUserManager.getUsersInfo("query_userinfo_by_chatid?chatid=" + chatid, 0, new Callback<List<EzDrupalUser>>() {
            @Override
            public void success(List<EzDrupalUser> ezDrupalUsers, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        // A null or empty list only shows a toast, and the adapter is still created with that
        // list.
        if (list == null || list.isEmpty()) {
            ToastUtil.show(this,"获取用户数据失败");
        }
        adapter = new GridViewAdapter(this, list);
        gridView.setAdapter(adapter);
    }


    private void optional() {
        // Lets the window extend under the system bars, and binds the hardware volume keys to the
        // voice-call stream instead of media.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    private void optionalDestroy() {
    }

    private int getVideoProfileIndex() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored index defaults to 2. An index past the end of VIDEO_PROFILES is reset to 2
        // and written back, so with 5 profiles a saved 9 becomes 2.
        int profileIndex = pref.getInt("pref_profile_index", 2);
        if (profileIndex > ConstantApp.VIDEO_PROFILES.length - 1) {
            profileIndex = 2;

            // save the new value
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("pref_profile_index", profileIndex);
            editor.apply();
        }

        return profileIndex;
    }

    private void doConfigEngine(String encryptionKey, String encryptionMode) {
        // The saved index selects the profile constant that is passed to the worker along with the
        // encryption settings.
        int vProfile = ConstantApp.VIDEO_PROFILES[getVideoProfileIndex()];
        worker().configEngine(vProfile, encryptionKey, encryptionMode);
    }

    private void onSwitchCameraClicked() {
        RtcEngine rtcEngine = rtcEngine();
        rtcEngine.switchCamera();
    }

    private void onSwitchSpeakerClicked(boolean checked) {
        RtcEngine rtcEngine = rtcEngine();
        rtcEngine.setEnableSpeakerphone(checked);
    }

    @Override
    protected void deInitUIandEvent() {
        // Order: run the optional cleanup, leave the channel and stop the preview, then unregister
        // from events.
        optionalDestroy();
        doLeaveChannel();
        event().removeEventHandler(this);
    }

    private void doLeaveChannel() {
        // Leaves the channel stored in the engine config, not channelName.
        worker().leaveChannel(config().mChannel);
        worker().preview(false, null, 0);
    }

    public void onEndCallClicked() {
        // Tells the other chat members, by nickname, before closing; the engine channel itself is
        // left in deInitUIandEvent.
        EzChatHelper.sendNotify(EzAuthHelper.getNickName() + "离开了语音聊天", channelName);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the hang-up button, so it also sends the leave notice.
        cutoff.performClick();
    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {

    }

    @Override
    public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
        // The mask prints the 32-bit uid as unsigned, so -1 logs as 4294967295.
        log.debug("onJoinChannelSuccess " + channel + " " + (uid & 0xFFFFFFFFL) + " " + elapsed);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is keyed by the uid as a string, so 42 becomes "42"; the update is
                // posted to the UI thread.
                adapter.setUidOnline(uid + "");
            }
        });

    }

    @Override
    public void onUserOffline(final int uid, int reason) {
        doRemoveRemoteUi(uid);
    }

    @Override
    public void onExtraCallback(final int type, final Object... data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Events are dropped once the activity is finishing, so views are not touched
                // while it closes.
                if (isFinishing()) {
                    return;
                } else {
                    doHandleExtraCallback(type, data);
                }
            }
        });
    }

    /**
     * Unpacks data by event type. Only app errors, call duration and user joins change the screen;
     * the other cases just read their payload.
     */
    private void doHandleExtraCallback(int type, Object... data) {
        int peerUid;
        boolean muted;

        switch (type) {
            case 3: // data channel message: uid, content
                int uid = (int) data[0];
                final byte[] content = (byte[]) data[1];

                break;
            case EVENT_TYPE_ON_USER_AUDIO_MUTED: // remote user muted: uid, muted
                peerUid = (Integer) data[0];
                muted = (boolean) data[1];

                break;

            case EVENT_TYPE_ON_USER_VIDEO_MUTED: // remote user muted: uid, muted
                peerUid = (Integer) data[0];
                muted = (boolean) data[1];

                break;

            case EVENT_TYPE_ON_SPEAKER_STATS: // speaker volume stats
                IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[]) data[0];

                if (infos.length == 1 && infos[0].uid == 0) { // local guy, ignore it
                    break;
                }

                break;

            case EVENT_TYPE_ON_AGORA_MEDIA_ERROR: // media error: code, description
                peerUid = (Integer) data[0];
                String description = (String) data[1];

                break;

            case 10: // remote video stats
                IRtcEngineEventHandler.RemoteVideoStats stats = (IRtcEngineEventHandler.RemoteVideoStats) data[0];
                break;

            case 13: // app error: sub type 3 means no network connection
                int subType = (int) data[0];
                if (subType == 3) {
                    showLongToast(getString(R.string.msg_no_network_connection));
                }

                break;

            case EVENT_TYPE_ON_CALL_DURATION: // call duration in seconds
                int dur = ((int) data[0]);
                // The duration arrives in seconds and is formatted by UtilTools.secToTime for the
                // label.
                durView.setText(UtilTools.secToTime(dur));
                break;
            case EVENT_TYPE_ON_USER_JOINED: // a user came online in the channel
                peerUid = (Integer) data[0];
                // Marks a joining peer online by string uid, matching the offline marking in
                // doRemoveRemoteUi.
                adapter.setUidOnline(peerUid + "");
                break;
            
        }
    }

    private void doRemoveRemoteUi(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // Same string-uid key as the online marking, applied on the UI thread unless the
                // activity is finishing.
                adapter.setUidOffline(uid + "");
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The last audio route reported to notifyHeadsetPlugged, -1 until then. It is volatile, so a
     * write from another thread is seen by onClick. Route 3 keeps the speakerphone off.
     */
    private volatile int mAudioRouting = -1;

    public void notifyHeadsetPlugged(final int routing) {
        Log.e("speaker_audio_route", routing + "");
        mAudioRouting = routing;


        // The hand flag and icon toggle on every report, while the speakerphone follows only the
        // route: on for any route except 3.
        this.ishand = !ishand;
        handImg.setImageResource(ishand ? R.drawable.hand_on : R.drawable.hand_off);
        rtcEngine().setEnableSpeakerphone(mAudioRouting != 3);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.quite) {
            isquite = !isquite;
            quiteImg.setImageResource(isquite ? R.drawable.quite_off : R.drawable.quite_on);

            // Mutes only the local outgoing stream; remote audio keeps playing.
            rtcEngine().muteLocalAudioStream(isquite);
        } else if (v.getId() == R.id.hand) {
            ishand = !ishand;
            handImg.setImageResource(ishand ? R.drawable.hand_on : R.drawable.hand_off);

            // Route 3 forces the speakerphone off whatever ishand says. Otherwise it follows the
            // flag, so ishand true on route 2 enables it.
            rtcEngine().setEnableSpeakerphone(mAudioRouting == 3 ? false : ishand);
        } else if (v.getId() == R.id.cutoff) {
            onEndCallClicked();
        }
    }
}
