/*
 * Shows a video chat room for one chat, whose id comes from the "chatid" extra or else from the
 * "chatid" entry of an "ezAction" MapItem and also serves as the channel name. The chat's users
 * are loaded into cache and into surfaceMap, one MediaItem per uid, which roomLayout draws. A
 * VideoPlayer then joins the channel, and its callbacks put the local or a remote surface view
 * into the matching MediaItem and redraw. Hanging up destroys the player and closes the screen;
 * the pack-up button starts the floating window that onCreate stops.
 */
package com.ez08.module.agore;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.MapItem;

import ez08.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AgeroChatActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView packUp;
    ImageView endButton;
    LinearLayout hand;

    //SurfaceView
    SquareSurfaceView surfaceView;

    PartyRoomLayout roomLayout;                    // 视频漂浮布局

    //自己的UID
    int uid;
    //当前聊天的id 也就是当前channel
    String chatid;
    //当前的频道
    String channel;

    VideoPlayer player;

    //缓存的用户数据
    List<EzDrupalUser> cache = new ArrayList<>();

    //mediaItem的索引
    HashMap<Integer, MediaItem> surfaceMap = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agero);
        chatid = getIntent().getStringExtra("chatid");
        uid = EzAuthHelper.getEZDrupalUser().getIntegerUid();
        if (chatid == null) {
            MapItem mapItem = (MapItem) getIntent().getSerializableExtra("ezAction");
            // Throws NullPointerException if the extra or its "chatid" entry is absent; toString
            // turns whatever value is stored into the id.
            chatid = mapItem.getMap().get("chatid").toString();
        }
        channel = chatid;
        endButton = findViewById(R.id.cutoff);
        roomLayout = findViewById(R.id.room_layout);
        endButton.setOnClickListener(this);

        packUp = findViewById(R.id.packup);
        packUp.setOnClickListener(this);
        hand = findViewById(R.id.hand);
        hand.setOnClickListener(this);
        surfaceView = findViewById(R.id.big_surfaceview);
        optional();
        //初始化CHAT数据
        getUsersData(chatid);

        // roomLayout and surfaceMap are filled before the player exists, so its callbacks find an
        // entry for every loaded uid; a uid that was not loaded never gets a view.
        player = new VideoPlayer(this);
        // The player joins with the id from EzAuthHelper.getUid parsed as an int, and a
        // non-numeric id throws NumberFormatException here.
        player.init(channel, Integer.parseInt(EzAuthHelper.getUid()));
        player.setPLayerLintener(new IPlayer() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                Logger.i("onUserJoined ," + uid);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                Logger.i("onUserOffline ," + uid);
                // A departed user keeps a tile: its entry is swapped for a new MediaItem given
                // only the cached user data, which is null if the uid is not in cache. A uid with
                // no entry is not added.
                MediaItem item = surfaceMap.get(uid);
                EzDrupalUser user = getUserById(uid);
                if (item != null) {
                    MediaItem fresh = new MediaItem(AgeroChatActivity.this);
                    fresh.setData(user);
                    surfaceMap.put(uid, fresh);
                }
                roomLayout.refresh(surfaceMap);
            }

            @Override
            public void onUserMuteVideo(int uid, boolean muted) {

            }

            @Override
            public void onLastTime(String txtTime) {

            }

            @Override
            public void onInitSuccess() {
                Logger.i("uid:" + uid);
                // No uid parameter here, so uid is the activity field, the local user's id from
                // EzAuthHelper.
                MediaItem item = surfaceMap.get(uid);
                if (item != null) {
                    item.setSurfaceView(player.getLocalViewByUid(uid));
                }
                roomLayout.refresh(surfaceMap);

            }

            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                Logger.i("uid:" + uid);
            }

            @Override
            public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
                Logger.i("onFirstRemoteVideoDecoded ," + uid);

                // Here the parameter uid shadows the field, so the remote user's view goes into
                // that user's tile, if one was loaded.
                MediaItem item = surfaceMap.get(uid);
                if (item != null) {
                    item.setSurfaceView(player.getRemoteViewByUid(uid));
                }
                roomLayout.refresh(surfaceMap);

            }
        });
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the enlarged view takes its surface out, hides it and brings the tile
                // layout back with the current map.
                surfaceView.removeSufaceView();
                surfaceView.setVisibility(View.GONE);
                roomLayout.refresh(surfaceMap);
                roomLayout.setVisibility(View.VISIBLE);
            }
        });
        //关闭浮动小窗口
        FloatActionController.getInstance().stopMonkServer(this);

    }

    private void optional() {    //布局延伸至整个屏幕，音量键控制通话音量
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The hang-up button is matched by id and the others by reference to the stored views; the
        // hand button only logs.
        if (id == R.id.cutoff) {
            onEndCallClicked();
            return;
        }
        if (v == packUp) {
            Logger.e("startMonkServer");
            FloatActionController.getInstance().startMonkServer(this);
            return;
        }
        if (v == hand) {
            Logger.e("hand");
            return;
        }
    }

    private void onEndCallClicked() {
        // Nulling player after destroy lets onDestroy, which runs after finish, skip a second
        // destroy.
        if (player != null) {
            player.destory();
            player = null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.destory();
            player = null;
        }
        super.onDestroy();
    }

    //获取用户数据
    private void getUsersData(String chatid) {
        // The Callback given here does nothing; the users used below are the list this call
        // returns.
        List<EzDrupalUser> list = EzUserManager.getUsersInfo("query_userinfo_by_chatid?chatid=" + chatid, 0, new Callback<List<EzDrupalUser>>() {

            @Override
            public void success(List<EzDrupalUser> ezDrupalUsers, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        // Null and empty both show the failure toast, and null becomes an empty list so cache and
        // the loop below never hold null.
        if (list == null || list.isEmpty()) {
            ToastUtil.show(AgeroChatActivity.this, "获取用户数据失败");
            if (list == null) {
                list = new ArrayList<>();
            }
        }


        cache = list;

        //索引也是需要刷新的
        surfaceMap.clear();
        // The map is rebuilt from scratch, one new MediaItem per user keyed by integer uid, and
        // users sharing a uid keep only the last. E.g. users 5 and 9 give keys 5 and 9.
        for (int i = 0; i < list.size(); i++) {
            MediaItem item = new MediaItem(this);
            item.setData(list.get(i));
            surfaceMap.put(list.get(i).getIntegerUid(), item);
        }

        roomLayout.refresh(surfaceMap);


    }

    private EzDrupalUser getUserById(int uid) {
        // Linear scan returning the first cached user with that uid, or null if none matches.
        for (int i = 0; i < cache.size(); i++) {
            if (cache.get(i).getIntegerUid() == uid) {
                return cache.get(i);
            }
        }
        return null;
    }

}
