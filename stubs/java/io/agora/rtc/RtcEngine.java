// Stand-in for the Agora RTC SDK (not served): RtcEngine, a local engine with no media. It "joins" a
// channel at once and reports the join, the remote users of StandInPeers, statistics and volumes
// through its IRtcEngineEventHandler, on its own callback thread as the real engine does; joins,
// leaves and the camera in use after a switch go to the log file the app sets.
package io.agora.rtc;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;

import io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo;
import io.agora.rtc.IRtcEngineEventHandler.RtcStats;
import io.agora.rtc.video.VideoCanvas;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A stand-in engine: no camera, microphone or network. Methods may be called from any thread and
 * return 0 on success or a negative code; every callback runs on the engine's callback thread.
 * create() makes a new engine each time; the static destroy() releases the engine made last,
 * whose methods then return ERR_NOT_READY (-3).
 */
public class RtcEngine {
    private static final int ERR_FAILED = -1;
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_READY = -3;
    private static final long STATS_PERIOD_MS = 1000;

    /** Live engines, the one made last at the end. */
    private static final List<RtcEngine> sEngines = new ArrayList<>();

    private final ScheduledExecutorService mCallbackThread;
    private final IRtcEngineEventHandler mHandler;

    private String mChannel;
    private int mLocalUid;
    private long mJoinTime;
    private ScheduledFuture<?> mStatsTask;
    private ScheduledFuture<?> mVolumeTask;
    private boolean mDestroyed;

    private int mChannelProfile;
    private boolean mVideoEnabled;
    private int mVideoProfile = 30;
    private int mVolumeInterval;
    private String mLogFile;
    private String mEncryptionMode;
    private String mEncryptionSecret;
    private boolean mPreviewing;
    private boolean mFrontCamera = true;
    private boolean mSpeakerphone;
    private boolean mDefaultRouteSpeakerphone;
    private boolean mLocalAudioMuted;
    private boolean mLocalVideoMuted;
    private VideoCanvas mLocalCanvas;
    private final Map<Integer, VideoCanvas> mRemoteCanvases = new HashMap<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "RtcEngine-callback");
                t.setDaemon(true);
                return t;
            }
        });
        executor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        mCallbackThread = executor;
    }

    /**
     * Makes a new engine that reports to handler. Throws when the app id is empty or the handler
     * is missing, as an engine that cannot start would.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || appId == null || appId.trim().length() == 0) {
            throw new IllegalArgumentException("RtcEngine needs a context and an app id");
        }
        if (handler == null) {
            throw new IllegalArgumentException("RtcEngine needs an event handler");
        }
        RtcEngine engine = new RtcEngine(handler);
        synchronized (sEngines) {
            sEngines.add(engine);
        }
        return engine;
    }

    /** Releases the engine made last: it leaves its channel silently and stops its callbacks. */
    public static void destroy() {
        RtcEngine engine;
        synchronized (sEngines) {
            if (sEngines.isEmpty()) {
                return;
            }
            engine = sEngines.remove(sEngines.size() - 1);
        }
        engine.release();
    }

    /** A plain view for video; the stand-in draws no frames, so it stays black. */
    public static SurfaceView CreateRendererView(Context context) {
        SurfaceView view = new SurfaceView(context);
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    static List<RtcEngine> liveEngines() {
        synchronized (sEngines) {
            return new ArrayList<>(sEngines);
        }
    }

    private synchronized void release() {
        if (mDestroyed) {
            return;
        }
        stopTasks();
        mChannel = null;
        mRemoteCanvases.clear();
        mLocalCanvas = null;
        mDestroyed = true;
        // Callbacks already queued (such as onLeaveChannel) still run; nothing new is accepted.
        mCallbackThread.shutdown();
    }

    public synchronized int setChannelProfile(int profile) {
        if (mDestroyed) {
            return ERR_NOT_READY;
        }
        mChannelProfile = profile;
        return 0;
    }

    public synchronized int enableVideo() {
        if (mDestroyed) {
            return ERR_NOT_READY;
        }
        mVideoEnabled = true;
        return 0;
    }

    /** interval in ms; 0 or less turns the reports off. */
    public synchronized int enableAudioVolumeIndication(int interval, int smooth) {
        if (mDestroyed) {
            return ERR_NOT_READY;
        }
        mVolumeInterval = interval > 0 ? Math.max(interval, 10) : 0;
        if (mChannel != null) {
            startVolumeTask();
        }
        return 0;
    }

    /** Events of this engine are appended to path, as plain text lines. */
    public synchronized int setLogFile(String path) {
        if (mDestroyed) {
            return ERR_NOT_READY;
        }
        mLogFile = path;
        return 0;
    }

    public synchronized int setEncryptionMode(String mode) {
        if (mDestroyed) {
            return ERR_NOT_READY;
        }
        mEncryptionMode = mode;
        return 0;
    }

    public synchronized int setEncryptionSecret(String secret) {
        if (mDestroyed) {
            return ERR_NOT_READY;
        }
        mEncryptionSecret = secret;
        return 0;
    }

    public synchronized int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        if (mDestroyed) {
            return ERR_NOT_READY;
        }
        if (profile < 0) {
            return ERR_INVALID_ARGUMENT;
        }
        mVideoProfile = profile;
        return 0;
    }

    /**
     * Joins channel as uid (0 lets the engine choose one). onJoinChannelSuccess follows, then
     * onUserJoined (and onFirstRemoteVideoDecoded when video is on) for every user of StandInPeers
     * already in the channel, then onRtcStats every second.
     */
    public synchronized int joinChannel(String token, String channel, String optionalInfo, int uid) {
        if (mDestroyed) {
            return ERR_NOT_READY;
        }
        if (channel == null || channel.length() == 0) {
            return ERR_INVALID_ARGUMENT;
        }
        if (mChannel != null) {
            return ERR_FAILED;
        }
        final int localUid = uid != 0 ? uid : (new Random().nextInt(Integer.MAX_VALUE - 1) + 1);
        final String ch = channel;
        mChannel = channel;
        mLocalUid = localUid;
        mJoinTime = System.currentTimeMillis();
        final List<StandInPeers.Peer> peers = StandInPeers.peersOf(channel);
        post(new Runnable() {
            @Override
            public void run() {
                log("join " + ch + " as " + (localUid & 0xFFFFFFFFL));
                mHandler.onJoinChannelSuccess(ch, localUid, elapsed());
                for (StandInPeers.Peer peer : peers) {
                    reportJoined(peer);
                }
            }
        });
        mStatsTask = mCallbackThread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                RtcStats stats = currentStats();
                if (stats != null) {
                    mHandler.onRtcStats(stats);
                }
            }
        }, STATS_PERIOD_MS, STATS_PERIOD_MS, TimeUnit.MILLISECONDS);
        startVolumeTask();
        return 0;
    }

    /** Leaves the channel; onLeaveChannel follows with the call's statistics. */
    public synchronized int leaveChannel() {
        if (mChannel == null || mDestroyed) {
            return 0;
        }
        final RtcStats stats = currentStatsLocked();
        final String ch = mChannel;
        stopTasks();
        mChannel = null;
        mRemoteCanvases.clear();
        post(new Runnable() {
            @Override
            public void run() {
                log("leave " + ch + " after " + stats.totalDuration + " s");
                mHandler.onLeaveChannel(stats);
            }
        });
        return 0;
    }

    public synchronized int setupLocalVideo(VideoCanvas canvas) {
        if (mDestroyed) {
            return ERR_NOT_READY;
        }
        mLocalCanvas = canvas;
        return 0;
    }

    public synchronized int setupRemoteVideo(VideoCanvas canvas) {
        if (mDestroyed) {
            return ERR_NOT_READY;
        }
        if (canvas == null) {
            return ERR_INVALID_ARGUMENT;
        }
        if (canvas.view == null) {
            mRemoteCanvases.remove(canvas.uid);
        } else {
            mRemoteCanvases.put(canvas.uid, canvas);
        }
        return 0;
    }

    public synchronized int startPreview() {
        if (mDestroyed) {
            return ERR_NOT_READY;
        }
        mPreviewing = true;
        return 0;
    }

    public synchronized int stopPreview() {
        if (mDestroyed) {
            return ERR_NOT_READY;
        }
        mPreviewing = false;
        return 0;
    }

    public synchronized int switchCamera() {
        if (mDestroyed) {
            return ERR_NOT_READY;
        }
        mFrontCamera = !mFrontCamera;
        final String camera = mFrontCamera ? "front" : "back";
        post(new Runnable() {
            @Override
            public void run() {
                log("camera " + camera);
            }
        });
        return 0;
    }

    public synchronized int setEnableSpeakerphone(boolean enabled) {
        if (mDestroyed) {
            return ERR_NOT_READY;
        }
        mSpeakerphone = enabled;
        return 0;
    }

    public synchronized int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        if (mDestroyed) {
            return ERR_NOT_READY;
        }
        mDefaultRouteSpeakerphone = defaultToSpeaker;
        mSpeakerphone = defaultToSpeaker;
        return 0;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        if (mDestroyed) {
            return ERR_NOT_READY;
        }
        mLocalAudioMuted = muted;
        return 0;
    }

    public synchronized int muteLocalVideoStream(boolean muted) {
        if (mDestroyed) {
            return ERR_NOT_READY;
        }
        mLocalVideoMuted = muted;
        return 0;
    }

    // ---- remote users, driven by StandInPeers ----

    synchronized void onPeerJoined(String channel, final StandInPeers.Peer peer) {
        if (channel.equals(mChannel)) {
            post(new Runnable() {
                @Override
                public void run() {
                    reportJoined(peer);
                }
            });
        }
    }

    synchronized void onPeerLeft(String channel, final int uid, final int reason) {
        if (channel.equals(mChannel)) {
            mRemoteCanvases.remove(uid);
            post(new Runnable() {
                @Override
                public void run() {
                    log("user " + (uid & 0xFFFFFFFFL) + " offline");
                    mHandler.onUserOffline(uid, reason);
                }
            });
        }
    }

    /** Runs on the callback thread. */
    private void reportJoined(StandInPeers.Peer peer) {
        if (!isIn(peer)) {
            return;
        }
        log("user " + (peer.uid & 0xFFFFFFFFL) + " joined");
        int elapsed = elapsed();
        mHandler.onUserJoined(peer.uid, elapsed);
        boolean video;
        int[] size;
        synchronized (this) {
            video = mVideoEnabled;
            size = frameSize(mVideoProfile);
        }
        if (video) {
            mHandler.onFirstRemoteVideoDecoded(peer.uid, size[0], size[1], elapsed);
        }
    }

    private synchronized boolean isIn(StandInPeers.Peer peer) {
        return mChannel != null && mChannel.equals(peer.channel);
    }

    private synchronized void startVolumeTask() {
        if (mVolumeTask != null) {
            mVolumeTask.cancel(false);
            mVolumeTask = null;
        }
        if (mVolumeInterval <= 0 || mChannel == null || mDestroyed) {
            return;
        }
        mVolumeTask = mCallbackThread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                String ch;
                synchronized (RtcEngine.this) {
                    ch = mChannel;
                }
                if (ch == null) {
                    return;
                }
                // No microphone and no remote audio: the local user (uid 0) and every remote user
                // are silent.
                List<StandInPeers.Peer> peers = StandInPeers.peersOf(ch);
                AudioVolumeInfo[] speakers = new AudioVolumeInfo[peers.size() + 1];
                speakers[0] = new AudioVolumeInfo();
                for (int i = 0; i < peers.size(); i++) {
                    speakers[i + 1] = new AudioVolumeInfo();
                    speakers[i + 1].uid = peers.get(i).uid;
                }
                mHandler.onAudioVolumeIndication(speakers, 0);
            }
        }, mVolumeInterval, mVolumeInterval, TimeUnit.MILLISECONDS);
    }

    private void stopTasks() {
        if (mStatsTask != null) {
            mStatsTask.cancel(false);
            mStatsTask = null;
        }
        if (mVolumeTask != null) {
            mVolumeTask.cancel(false);
            mVolumeTask = null;
        }
    }

    private synchronized RtcStats currentStats() {
        return mChannel == null ? null : currentStatsLocked();
    }

    private RtcStats currentStatsLocked() {
        RtcStats stats = new RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - mJoinTime) / 1000);
        return stats;
    }

    private synchronized int elapsed() {
        return (int) (System.currentTimeMillis() - mJoinTime);
    }

    private void post(Runnable r) {
        if (!mDestroyed) {
            mCallbackThread.execute(r);
        }
    }

    /** Width and height of a video profile (0 120p, 10 180p, 20 240p, 30 360p, 40 480p, 50 720p). */
    private static int[] frameSize(int profile) {
        if (profile < 10) {
            return new int[]{160, 120};
        } else if (profile < 20) {
            return new int[]{320, 180};
        } else if (profile < 30) {
            return new int[]{320, 240};
        } else if (profile < 40) {
            return new int[]{640, 360};
        } else if (profile < 50) {
            return new int[]{640, 480};
        }
        return new int[]{1280, 720};
    }

    /** Runs on the callback thread; a log that cannot be written is skipped. */
    private void log(String line) {
        String path;
        synchronized (this) {
            path = mLogFile;
        }
        if (path == null) {
            return;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(new Date() + " " + line + "\n");
        } catch (IOException e) {
            // no log
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
