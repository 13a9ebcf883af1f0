/*
 * Runs the grid screen of a multi-party video call for one chat. The chat id comes from the intent
 * and doubles as the channel that a VideoPlayer joins. The player's IPlayer callbacks copy its
 * uid-to-SurfaceView map and its muted-video list into mUidsList and status, then push them to
 * SquareViewAdapter through notifyUiChanged, where -1 means no user is enlarged. Double-tapping a
 * tile moves its SurfaceView into surfaceLayout, and tapping that layout returns to the grid.
 * Hanging up destroys the player, while the collapse button or Back only unbinds it and may start
 * the floating window before finishing.
 */
package com.ez08.module.agore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.agore.AgeroUtil;
import com.ez08.module.agore.ConstantApp;
import com.ez08.module.agore.FloatActionController;
import com.ez08.module.agore.IPlayer;
import com.ez08.module.agore.Logger;
import com.ez08.module.agore.VideoPlayer;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.tools.permission.FloatWindowManager;

import ez08.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AgeroGridActivity extends AppCompatActivity implements View.OnClickListener {
    //浮窗相关
    private static final int OVERLAY_PERMISSION_REQ_CODE = 0x89;
    ImageView endButton;
    ImageView packUp;
    LinearLayout quiteLayuot;
    LinearLayout speakerphoneLayout;
    LinearLayout openVideoLayout;
    ImageView mAudioMutedImage;
    /**
     * True while the local audio stream is muted. It is seeded from the player in onInitSuccess
     * and flipped by the quite button.
     */
    volatile boolean mAudioMuted = false;
    ImageView mSpeakerphoneImage;
    /**
     * True routes audio to the speakerphone. It starts true until onInitSuccess reads the player's
     * actual setting.
     */
    volatile boolean defaultToSpeaker = true;
    ImageView mOpenVideoImage;
    volatile boolean mVideoMuted = false;
    VideoPlayer player;
    String channel;
    String chatid;
    RelativeLayout turnCamera;
    TextView timeTv;
    RecyclerView gridView;
    SquareViewAdapter squareAdapter;
    /**
     * User info fetched by chat id. getUsersData replaces it wholesale and hands it to the
     * adapter.
     */
    List<EzDrupalUser> cache=new ArrayList<EzDrupalUser>();
    Context context;
    /**
     * Uid of the logged-in Drupal user, passed to the adapter so it can tell which tile is local.
     */
    int localUid;
    /**
     * Snapshot of the player's uid-to-SurfaceView map. Callbacks clear and refill it from
     * player.getUidList() rather than editing single entries, and hang-up empties it.
     */
    private final HashMap<Integer, SurfaceView> mUidsList = new HashMap<>();
    private final List<Integer> mVideoMutedList = new ArrayList<>();
    /**
     * Maps each uid with muted video to UserStatusData.VIDEO_MUTED, rebuilt from the player's
     * muted list. When local video is switched back on, the local uid is mapped to null instead of
     * being removed.
     */
    HashMap<Integer,Integer> status=new HashMap<>();
    FrameLayout surfaceLayout;
    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agero_grid1);
        context = this;
        // A plain "chatid" string extra wins; otherwise the id is read from the "chatid" key of
        // the MapItem passed as "ezAction".
        chatid = getIntent().getStringExtra("chatid");
        localUid=EzAuthHelper.getEZDrupalUser().getIntegerUid();
        if (chatid == null) {
            MapItem mapItem = (MapItem) getIntent().getSerializableExtra("ezAction");
            chatid = mapItem.getMap().get("chatid").toString();
        }
        channel = chatid;
        endButton = (ImageView) findViewById(R.id.cutoff);
        endButton.setOnClickListener(this);
        packUp = findViewById(R.id.packup);
        packUp.setOnClickListener(this);
        turnCamera = findViewById(R.id.turn_camera_layout);
        turnCamera.setOnClickListener(this);
        mAudioMutedImage = findViewById(R.id.quite_img);
        quiteLayuot = findViewById(R.id.quite);
        quiteLayuot.setOnClickListener(this);
        mSpeakerphoneImage = findViewById(R.id.hand_img);
        speakerphoneLayout = findViewById(R.id.hand);
        speakerphoneLayout.setOnClickListener(this);
        mOpenVideoImage = findViewById(R.id.turn_video_img);
        openVideoLayout = findViewById(R.id.turn_video);
        timeTv = (TextView) findViewById(R.id.voice_last);
        openVideoLayout.setOnClickListener(this);
        //测量屏幕长宽
        surfaceLayout=findViewById(R.id.surface_layout);
        RelativeLayout.LayoutParams rl= (RelativeLayout.LayoutParams) surfaceLayout.getLayoutParams();
        // The enlarged-video area gets a height equal to the screen width, e.g. 1080 px on a
        // 1080-px-wide screen, whatever the layout XML says.
        rl.height=SystemUtils.getScreenWidth(context);
        surfaceLayout.setLayoutParams(rl);
        surfaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SurfaceView is detached first because Android refuses to add a view that
                // still has a parent. After that, -1 tells the adapter that nothing is enlarged,
                // so the surface can sit in a grid tile again.
                surfaceLayout.removeAllViews();
                surfaceLayout.setVisibility(View.GONE);
                squareAdapter.notifyUiChanged(mUidsList,localUid,-1,status,null);
            }
        });
        // Order matters: squareAdapter must exist before getUsersData so it receives the user
        // cache, and before the player so its callbacks find a non-null adapter.
        optional();
        initGridView();
        getUsersData(chatid);
        player = new VideoPlayer(this);
        // Joins with the uid parsed from EzAuthHelper.getUid(), so a non-numeric uid throws
        // NumberFormatException here.
        player.init(channel, Integer.parseInt(EzAuthHelper.getUid()));
        player.setPLayerLintener(new IPlayer() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                Logger.i("Activity:onUserJoined ,"+uid);

            }

            @Override
            public void onUserOffline(int uid, int reason) {
                Logger.i("Activity:onUserOffline uid,"+uid);
                // The snapshot is always refreshed, but the grid is only redrawn when nothing is
                // enlarged. An open enlarged view stays put, and the new map is used at the next
                // redraw.
                mUidsList.clear();
                mUidsList.putAll(player.getUidList());
                AgeroUtil.printKeySet(mUidsList);
                if(squareAdapter.bigUid==-1 ) {
                    squareAdapter.notifyUiChanged(mUidsList, localUid,-1, status,null);

                }
            }

            @Override
            public void onUserMuteVideo(int uid, boolean muted) {
                // The whole status map is rebuilt from the player's list rather than updating only
                // uid. Users who unmuted therefore drop out.
                mVideoMutedList.clear();
                mVideoMutedList.addAll(player.getMutedVideoList());
                status.clear();
                for(int i=0;i<mVideoMutedList.size();i++){
                   status.put(mVideoMutedList.get(i),new Integer(UserStatusData.VIDEO_MUTED));
                }
                if(squareAdapter.bigUid==-1) {
                    squareAdapter.notifyUiChanged(mUidsList, localUid, -1, status, null);
                }
            }

            @Override
            public void onLastTime(String txtTime) {
                timeTv.setText(txtTime);
            }

            @Override
            public void onInitSuccess() {
                // First full sync: uids, video-mute statuses and the local audio, video and
                // speaker flags all come from the player, and setStatusAll then matches the icons.
                // Unlike the other callbacks, it redraws even while a user is enlarged.
                Logger.i("Activity:onInitSuccess uid:"+localUid);
                mUidsList.clear();
                mUidsList.putAll(player.getUidList());
                mVideoMutedList.clear();
                mVideoMutedList.addAll(player.getMutedVideoList());
                status.clear();
                for(int i=0;i<mVideoMutedList.size();i++){
                    status.put(mVideoMutedList.get(i),new Integer(UserStatusData.VIDEO_MUTED));
                }
                squareAdapter.notifyUiChanged(mUidsList, localUid,-1,status,null);
                mAudioMuted=player.getMuteLocalAudioStatus();
                mVideoMuted=player.getMuteLocalVideoStatus();
                defaultToSpeaker=player.getSpeakerStatus();
                setStatusAll();
                AgeroUtil.printKeySet(mUidsList);
            }

            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                Logger.i("Activity:onJoinChannelSuccess uid:"+uid);


            }

            @Override
            public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
                Logger.i("Activity:onFirstRemoteVideoDecoded uid,"+uid);
                mUidsList.clear();
                mUidsList.putAll(player.getUidList());
                AgeroUtil.printKeySet(mUidsList);
                if(squareAdapter.bigUid==-1) {
                    squareAdapter.notifyUiChanged(mUidsList,localUid, -1, status,null);
                }
            }
        });

        // Counterpart of startMonkServer in showFloatWindows, stopping the floating action when
        // the full screen opens.
        FloatActionController.getInstance().stopMonkServer(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first.
        FloatWindowManager.getInstance().applyOrShowFloatWindow(this);
    }

    private void initGridView() {
        gridView =  findViewById(R.id.gridview);
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        // The grid is as tall as the screen and has two columns, so four participants fill two
        // rows.
        params.height=SystemUtils.getScreenHeight(this);
        gridView.setDrawingCacheEnabled(true);
        gridView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        gridView.setLayoutManager(new GridLayoutManager(context, 2));
        squareAdapter = new SquareViewAdapter(context, EzAuthHelper.getEZDrupalUser().getIntegerUid(), mUidsList, new VideoViewEventListener() {
            @Override
            public void onItemDoubleClick(View v, Object item) {
                Logger.i("onItemDoubleClick");
                Logger.i("onItemDoubleClick UserStatusData uid : "+((UserStatusData)item).mUid);
                // The adapter is told which uid is enlarged before its SurfaceView is stripped
                // from the current parent and added to surfaceLayout.
                int bigUid=((UserStatusData)item).mUid;
                squareAdapter.notifyUiChanged(mUidsList,localUid,bigUid,status,null);
                SurfaceView bigSurfaceView= mUidsList.get(bigUid);
                VideoViewAdapterUtil.stripView(bigSurfaceView);
                surfaceLayout.addView(bigSurfaceView);
                surfaceLayout.setVisibility(View.VISIBLE);
            }
        });
        gridView.setAdapter(squareAdapter);
    }

    private void optional() {
        // These window flags let the layout extend past the screen bounds. The volume keys then
        // control the voice-call stream instead of media.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.cutoff) {
            onEndCallClicked();
        } else if (v == packUp) {
            Logger.e("startMonkServer");
            backtoTalk();

        } else if (viewId == R.id.turn_camera_layout) {
            player.switchCamera();

        } else if (viewId == R.id.quite) {
                // Mute is ignored while no uid is known, for instance before onInitSuccess filled
                // the map.
                if(mUidsList.size()==0){
                    return;
                }
                mAudioMuted = !mAudioMuted;
                player.muteLocalAudioStream(mAudioMuted);
                if (mAudioMuted) {
                    mAudioMutedImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.quite_off));
                } else {
                    mAudioMutedImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.quite_on));
                }

        } else if (viewId == R.id.hand) {
            // The speaker toggle has no empty-map guard and works before the call is set up.
            defaultToSpeaker = !defaultToSpeaker;
            player.setDefaultAudioRouteToSpeakerPhone(defaultToSpeaker);
            if (defaultToSpeaker) {
                mSpeakerphoneImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.hand_on));
            } else {
                mSpeakerphoneImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.hand_off));
            }

        } else if (viewId == R.id.turn_video) {
                if(mUidsList.size()==0){
                    return;
                }
                // mVideoMuted is passed as the mute flag, so true means local video is muted. This
                // matches getMuteLocalVideoStatus in onInitSuccess and the camera_off icon.
                mVideoMuted=!mVideoMuted;
                player.muteLocalVideoStream(mVideoMuted);
                if (mVideoMuted) {
                    mOpenVideoImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.camera_off));
                    // Turning local video off rebuilds status from the player. If the grid is
                    // shown, or the local user is the enlarged one, the enlarged view is closed
                    // and the grid redrawn.
                    mVideoMutedList.clear();
                    mVideoMutedList.addAll(player.getMutedVideoList());
                     status.clear();
                    for(int i=0;i<mVideoMutedList.size();i++){
                        status.put(mVideoMutedList.get(i),new Integer(UserStatusData.VIDEO_MUTED));
                    }
                   if(squareAdapter.bigUid==-1||squareAdapter.bigUid==localUid) {
                        squareAdapter.notifyUiChanged(mUidsList, localUid, -1, status, null);
                       surfaceLayout.removeAllViews();
                       surfaceLayout.setVisibility(View.GONE);
                    }
                } else {
                    mOpenVideoImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.camera_on));
                    // Local uid is mapped to null rather than removed, so the status map keeps a
                    // key for it.
                    status.put( EzAuthHelper.getEZDrupalUser().getIntegerUid(),null);
                    if(squareAdapter.bigUid==-1) {
                        squareAdapter.notifyUiChanged(mUidsList, localUid, -1, status, null);
                     }
                }

        }
    }

    /**
     * Uses the same flag-to-icon mapping as onClick: muted shows quite_off, speaker shows hand_on,
     * mVideoMuted shows camera_off.
     */
    private void setStatusAll(){
        if (mAudioMuted) {
            mAudioMutedImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.quite_off));
        } else {
            mAudioMutedImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.quite_on));
        }
        if (defaultToSpeaker) {
            mSpeakerphoneImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.hand_on));
        } else {
            mSpeakerphoneImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.hand_off));
        }
        if (mVideoMuted) {
            mOpenVideoImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.camera_off));
        } else {
            mOpenVideoImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.camera_on));
        }

    }

    /**
     * Hang-up destroys the player outright and never starts the floating window, unlike
     * backtoTalk.
     */
    private void onEndCallClicked() {
            mUidsList.clear();
            player.destory();
            finish();
    }

    private void getUsersData(String chatid) {
        // The list returned synchronously is used directly, and the passed callback does nothing.
        // The cache takes the returned value even when the failure toast shows.
        List<EzDrupalUser> list=EzUserManager.getUsersInfo("query_userinfo_by_chatid?chatid=" + chatid, 0L,new retrofit.Callback<List<EzDrupalUser>>() {

            @Override
            public void success(List<EzDrupalUser> ezDrupalUsers, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        if(list==null||list.isEmpty()){
            ToastUtil.show(this, "获取用户数据失败");
        }
        cache=list;
        if(squareAdapter!=null){
            squareAdapter.setUserCache(cache);
        }

    }

    /**
     * Linear search of the cache by integer uid. It returns null when no user matches.
     */
    private EzDrupalUser getUserById(int uid) {
        for (int i = 0; i < cache.size(); i++) {
            if (cache.get(i).getIntegerUid() == uid) {
                return cache.get(i);
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes the activity, and backtoTalk then unbinds the
        // player and finishes as well.
        super.onBackPressed();
        backtoTalk( );

    }

    /**
     * Minimises the call: the floating window starts only if overlay permission exists, and the
     * chat id is stored in ConstantApp.currentChatId. The player is unbound rather than destroyed.
     */
    private void backtoTalk(){
        if( FloatWindowManager.getInstance().checkPermission(this)){
            Logger.e("showFloatWindows");
            showFloatWindows();
        }
        ConstantApp.currentChatId = chatid;
        player.unbind();
        finish();
    }

    /**
     * From Android 6.0 overlay permission is granted at runtime, so the user is sent to the
     * settings screen when canDrawOverlays is false. Older versions grant it at install and show
     * the window directly.
     */
    @SuppressLint("NewApi")
    private void askForPermission() {
        //判断当前版本大于等于6.0才去适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //先去判断是否已经赋予权限
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "需要取得权限以使用悬浮窗", Toast.LENGTH_SHORT).show();
                //启动Activity让用户授权
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                showFloatWindows();
            }
        } else {
            showFloatWindows();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Starts the floating action through the shared FloatActionController instance.
     */
    private void showFloatWindows() {
        FloatActionController controller = FloatActionController.getInstance();
        controller.startMonkServer(this);
    }

}
