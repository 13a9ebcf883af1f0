/*
 * Drives a bound AgeroService. init stores the channel and uid and then binds the service. Once
 * the connection is made, the binder gets this class's event handler, initRtc runs, and the
 * service is started with an init-finish action. Engine events are reposted through mainHandler to
 * the IPlayer that was set. Most other methods use the binder or its RtcEngine, so they need the
 * connection to have completed first.
 */
package com.ez08.module.agore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.SurfaceView;

import com.ez08.tools.UtilTools;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.HashMap;
import java.util.List;

public class VideoPlayer {
    IAgeroBinder binder;
    private String channel;
    IPlayer iPlayer;
    /**
     * The local uid, which is -1 until init runs; getUidList uses it to tell the local entry apart
     * from the remote ones.
     */
    private int uid = -1;

    public VideoPlayer(Context context) {
        this.context = context;
        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.i("onServiceConnected");
                // The IBinder is cast, so the service must return an object that implements
                // IAgeroBinder.
                binder = (IAgeroBinder) service;
                binder.setCallBack(mRtcEventHandler);
                binder.initRtc();

                // This start command reaches the same service, which is now both started and
                // bound; that is why destory also calls stopService.
                Intent intent = new Intent(context, AgeroService.class);
                intent.setAction("com.agero.init.finish");
                context.startService(intent);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.i("onServiceDisconnected");
            }
        };
    }

    /**
     * Creates fresh views on every call. For example, with the uid list [7, 12] and a local uid of
     * 7, the map is 7 to a local preview and 12 to a remote view.
     */
    public HashMap<Integer, SurfaceView> getUidList() {
        HashMap<Integer, SurfaceView> map = new HashMap<>();
        List<Integer> uids = binder.getUidList();
        for (int i = 0; i < uids.size(); i++) {
            // The Integer is unboxed before the == comparison, so the uids are compared by value.
            if (uids.get(i) == uid)
                map.put(uid, getLocalViewByUid(uid));
            else {
                map.put(uids.get(i), getRemoteViewByUid(uids.get(i)));
            }
        }
        return map;
    }

    public List<Integer> getMutedVideoList() {
        return binder.getMutedList();
    }

    /**
     * Each callback copies its arguments into final locals and posts a Runnable, so the IPlayer
     * methods run on mainHandler's thread.
     */
    IEzRtcEngineEventHanlder mRtcEventHandler = new IEzRtcEngineEventHanlder() {
        @Override
        public void initServiceFinished() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    iPlayer.onInitSuccess();
                }
            });
        }

        @Override
        public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    iPlayer.onJoinChannelSuccess(channel, uid, elapsed);
                }
            });

        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, final int elapsed) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    iPlayer.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
                }
            });
        }

        @Override
        public void onUserJoined(final int uid, final int elapsed) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    iPlayer.onUserJoined(uid, elapsed);
                }
            });

        }

        @Override
        public void onUserOffline(final int uid, final int reason) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    iPlayer.onUserOffline(uid, reason);
                }
            });
        }

        @Override
        public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {

        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    iPlayer.onUserMuteVideo(uid, muted);
                }
            });
        }

        @Override
        public void onLastTime(final long dur) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener receives the result of UtilTools.secToTime, not the raw long.
                    iPlayer.onLastTime(UtilTools.secToTime(dur));
                }
            });
        }

    };

    /**
     * Uses the looper of the thread that constructs this object, so construct it on the main
     * thread if callbacks should arrive there.
     */
    Handler mainHandler = new Handler(Looper.myLooper());
    Context context;

    private ServiceConnection conn;

    /**
     * 初始化并绑定服务
     */
    public void init(String channel, int uid) {
        Intent intent = new Intent(context, AgeroService.class);
        intent.putExtra("channel", channel);
        intent.putExtra("uid", uid);
        this.channel = channel;
        this.uid = uid;
        // The connection callback fires later and asynchronously; BIND_AUTO_CREATE creates the
        // service if needed.
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    public void destory() {
        if (conn != null) {
            context.unbindService(conn);
            Intent intent = new Intent(context, AgeroService.class);
            context.stopService(intent);
        }
    }

    public void unbind() {
        if (conn != null) {
            context.unbindService(conn);
        }
    }

    /**
     * Returns null before the connection is made, and the methods below call it without a check,
     * so they require a connected binder.
     */
    public RtcEngine getRtcEngine() {
        if (binder != null)
            return binder.getRtcEngine();
        else {
            return null;
        }
    }


    public SurfaceView getLocalViewByUid(int id) {

        // RENDER_MODE_HIDDEN scales the video to fill the view and crops the overflow;
        // startPreview then renders the local camera into it.
        SurfaceView surfaceV = RtcEngine.CreateRendererView(context.getApplicationContext());
        getRtcEngine().setupLocalVideo(new VideoCanvas(surfaceV, VideoCanvas.RENDER_MODE_HIDDEN, id));
        getRtcEngine().startPreview();
        Logger.e("getRtcEngine().joinChannel : " + channel);
        return surfaceV;
    }


    public SurfaceView getRemoteViewByUid(int uid) {
        SurfaceView surfaceV = RtcEngine.CreateRendererView(context.getApplicationContext());
        // The media-overlay Z order places this surface above other surface views, such as the
        // local preview.
        surfaceV.setZOrderMediaOverlay(true);
        getRtcEngine().setupRemoteVideo(new VideoCanvas(surfaceV, VideoCanvas.RENDER_MODE_HIDDEN, uid));

        return surfaceV;
    }

    public void switchCamera() {
        getRtcEngine().switchCamera();
    }

    /**
     * 关闭麦克风
     */
    public void muteLocalAudioStream(boolean flag) {
        // Each toggle changes the engine and then records the flag in the binder, and the getters
        // below read that recorded state.
        getRtcEngine().muteLocalAudioStream(flag);
        binder.setMuteLocalAudio(flag);
    }

    /**
     * 切换 耳机mode
     */
    public void setDefaultAudioRouteToSpeakerPhone(boolean flag) {
        getRtcEngine().setDefaultAudioRoutetoSpeakerphone(flag);
        binder.setSpeaker(flag);
    }

    /**
     * 停用视频采集
     */
    public void muteLocalVideoStream(boolean flag) {
        getRtcEngine().muteLocalVideoStream(flag);
        binder.setMuteLocalVideo(flag);
    }

    public void setPLayerLintener(IPlayer iPlayer) {
        // Must be set before engine events arrive, because the posted runnables call iPlayer
        // directly.
        this.iPlayer = iPlayer;
    }

    public boolean getMuteLocalAudioStatus() {
        return binder.getMuteLocalAudio();
    }

    public boolean getMuteLocalVideoStatus() {
        return binder.getMuteLocalVideo();
    }

    public boolean getSpeakerStatus() {
        return binder.getSpeaker();
    }
}
