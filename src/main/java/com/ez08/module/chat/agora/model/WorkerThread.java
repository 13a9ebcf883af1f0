/*
 * Runs the RTC engine on its own looper thread. Each public engine call checks whether it is
 * already on that thread; if not, it packs its arguments into a Message for WorkerThreadHandler,
 * which calls the same method again on the worker, so engine work runs one call at a time in
 * posting order. run() builds the handler and the engine, then sets mReady under the monitor so
 * waitForReady can return. The engine is created lazily and made again if it is found released,
 * and exit() clears the engine, the config and the looper.
 */
package com.ez08.module.chat.agora.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import ez08.com.R;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Owns the RTC engine of the voice chat screens and runs the engine work (configure, preview,
 * join, leave) in order on its own looper. EZApplication starts it and waits for waitForReady;
 * the calls may then come from any thread.
 */
public class WorkerThread extends Thread {
    private static final String TAG = "WorkerThread";

    /**
     * Message codes; handleMessage maps each one back to the public method that posted it.
     */
    private static final int ACTION_WORKER_THREAD_QUIT = 0x1010;
    private static final int ACTION_WORKER_JOIN_CHANNEL = 0x2010;
    private static final int ACTION_WORKER_LEAVE_CHANNEL = 0x2011;
    private static final int ACTION_WORKER_CONFIG_ENGINE = 0x2012;
    private static final int ACTION_WORKER_PREVIEW = 0x2014;

    private final Context mContext;

    /**
     * Shared with EngineEventHandler; joinChannel, leaveChannel, configEngine and the join
     * callback all write to it.
     */
    private final EngineConfig mEngineConfig;

    private final EngineEventHandler mEngineEventHandler;

    /**
     * Null until run() creates it and again after exit(); post() drops messages while it is null.
     */
    private WorkerThreadHandler mWorkerHandler;

    /**
     * Created and cleared under this object's monitor, in ensureRtcEngineReadyLock and exit.
     */
    private RtcEngine mRtcEngine;

    /**
     * Read and written only under the monitor: set by run() once the engine exists, cleared by
     * exit().
     */
    private boolean mReady;

    public WorkerThread(Context context) {
        super(TAG);
        this.mContext = context;
        this.mEngineConfig = new EngineConfig();
        this.mEngineEventHandler = new EngineEventHandler(mEngineConfig);
    }

    /**
     * Static, with an explicit reference to the worker; release() clears that reference so
     * messages still queued after exit do nothing.
     */
    private static final class WorkerThreadHandler extends Handler {
        private WorkerThread mWorker;

        WorkerThreadHandler(WorkerThread worker) {
            this.mWorker = worker;
        }

        void release() {
            mWorker = null;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWorker == null) {
                return;
            }
            switch (msg.what) {
                case ACTION_WORKER_THREAD_QUIT:
                    mWorker.exit();
                    break;
                case ACTION_WORKER_JOIN_CHANNEL:
                    mWorker.joinChannel((String) msg.obj, msg.arg1);
                    break;
                case ACTION_WORKER_LEAVE_CHANNEL:
                    mWorker.leaveChannel((String) msg.obj);
                    break;
                case ACTION_WORKER_CONFIG_ENGINE: {
                    // A Message has only one obj slot, so the key and the mode travel together in
                    // an Object array.
                    Object[] args = (Object[]) msg.obj;
                    mWorker.configEngine(msg.arg1, (String) args[0], (String) args[1]);
                    break;
                }
                case ACTION_WORKER_PREVIEW: {
                    // arg1 of 1 means start; arg2 carries the uid and obj the view.
                    mWorker.preview(msg.arg1 == 1, (SurfaceView) msg.obj, msg.arg2);
                    break;
                }
            }
        }
    }

    @Override
    public void run() {
        // Must come before the handler is made, because the no-argument Handler binds to the
        // current thread's looper.
        Looper.prepare();
        mWorkerHandler = new WorkerThreadHandler(this);
        // The engine exists before mReady is set, so callers released by waitForReady find it
        // ready.
        ensureRtcEngineReadyLock();
        synchronized (this) {
            mReady = true;
            notifyAll();
        }
        // Blocks here, handling messages, until exit() quits the looper.
        Looper.loop();
        Log.i(TAG, "worker thread exits");
    }

    /**
     * Blocks until run() has its looper and engine.
     */
    public synchronized void waitForReady() {
        // The loop checks the flag again after every wakeup; wait(20) also makes it check every 20
        // ms. On interrupt it restores the flag and returns without ready being set.
        while (!mReady) {
            try {
                wait(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private boolean onWorkerThread() {
        return Thread.currentThread() == this;
    }

    public final void joinChannel(final String channel, int uid) {
        if (!onWorkerThread()) {
            post(ACTION_WORKER_JOIN_CHANNEL, uid, 0, channel);
            return;
        }
        // Joins with no token and "EzCall" as the extra info; when uid is 0 the engine picks one.
        ensureRtcEngineReadyLock().joinChannel(null, channel, "EzCall", uid);
        // Written right away; the join callback later writes what the engine actually used.
        mEngineConfig.mChannel = channel;
        mEngineConfig.mUid = uid;
        // The mask logs uid as unsigned, for example -1 as 4294967295.
        Log.d(TAG, "joinChannel " + channel + " " + (uid & 0xFFFFFFFFL));
    }

    public final void leaveChannel(String channel) {
        if (!onWorkerThread()) {
            post(ACTION_WORKER_LEAVE_CHANNEL, 0, 0, channel);
            return;
        }
        // Without an engine there is nothing to leave, but the config is reset in either case.
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        mEngineConfig.reset();
        Log.d(TAG, "leaveChannel " + channel);
    }

    /**
     * Sets the video profile and, when a key is given, the encryption of the next join.
     */
    public final void configEngine(int vProfile, String encryptionKey, String encryptionMode) {
        if (!onWorkerThread()) {
            post(ACTION_WORKER_CONFIG_ENGINE, vProfile, 0, new Object[]{encryptionKey, encryptionMode});
            return;
        }
        RtcEngine engine = ensureRtcEngineReadyLock();
        mEngineConfig.mVideoProfile = vProfile;
        // With no key an empty secret is set, so encryption from an earlier configEngine call does
        // not carry over to the next join.
        if (!TextUtils.isEmpty(encryptionKey)) {
            engine.setEncryptionMode(encryptionMode);
            engine.setEncryptionSecret(encryptionKey);
        } else {
            engine.setEncryptionSecret("");
        }
        // The second argument, false, keeps the profile's width and height as they are.
        engine.setVideoProfile(vProfile, false);
        Log.d(TAG, "configEngine " + vProfile + " " + encryptionMode);
    }

    /**
     * start: shows the local camera in view for uid; otherwise stops the preview (view may be null).
     */
    public final void preview(boolean start, SurfaceView view, int uid) {
        if (!onWorkerThread()) {
            post(ACTION_WORKER_PREVIEW, start ? 1 : 0, uid, view);
            return;
        }
        RtcEngine engine = ensureRtcEngineReadyLock();
        if (start) {
            // Video is enabled and the local canvas set up before startPreview begins.
            engine.enableVideo();
            // RENDER_MODE_HIDDEN fills the view and crops whatever does not fit.
            engine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            engine.startPreview();
        } else {
            engine.stopPreview();
        }
    }

    private void post(int what, int arg1, int arg2, Object obj) {
        // Reads the field once, so exit() clearing it cannot happen between the null check and the
        // send.
        Handler handler = mWorkerHandler;
        if (handler == null) {
            Log.w(TAG, "worker thread not ready, message dropped: " + what);
            return;
        }
        handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
    }

    /**
     * Creates the engine once, and again if it was released. Without an app id, or when the
     * engine cannot start, this throws.
     */
    private synchronized RtcEngine ensureRtcEngineReadyLock() {
        // A probe: it runs only while an engine exists and no channel is set, and a negative
        // result from setChannelProfile is taken to mean the engine was released. The && stops
        // early when there is no engine or a channel is set.
        if (mRtcEngine != null && mEngineConfig.mChannel == null && mRtcEngine.setChannelProfile(0) < 0) {
            // Released elsewhere (the static RtcEngine.destroy() releases the engine made last):
            // a new one is made.
            mRtcEngine = null;
        }
        if (mRtcEngine == null) {
            String appId = mContext.getString(R.string.private_app_id);
            if (TextUtils.isEmpty(appId)) {
                throw new RuntimeException("private_app_id is empty: the rtc engine needs an app id");
            }
            try {
                // Passing mRtcEventHandler routes every engine callback through
                // EngineEventHandler.
                mRtcEngine = RtcEngine.create(mContext, appId, mEngineEventHandler.mRtcEventHandler);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                // The error is logged, then thrown again as a RuntimeException that carries the
                // stack trace text.
                throw new RuntimeException("rtc engine init failed\n" + Log.getStackTraceString(e));
            }
            // Communication profile: everybody in the channel talks.
            mRtcEngine.setChannelProfile(0);
        }
        return mRtcEngine;
    }

    public EngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    public RtcEngine getRtcEngine() {
        // May create the engine on the caller's thread; the method is synchronized, so two threads
        // cannot create two engines.
        return ensureRtcEngineReadyLock();
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    /**
     * Leaves the channel, releases the engine and ends the looper; join() then returns.
     */
    public final void exit() {
        if (!onWorkerThread()) {
            post(ACTION_WORKER_THREAD_QUIT, 0, 0, null);
            return;
        }
        // Holds the same monitor as ensureRtcEngineReadyLock, so no caller can get the engine
        // while it is being destroyed.
        synchronized (this) {
            mReady = false;
            if (mRtcEngine != null) {
                mRtcEngine.leaveChannel();
                RtcEngine.destroy();
                mRtcEngine = null;
            }
        }
        mEngineConfig.reset();
        // On the worker thread myLooper is the worker's own looper; quitting it lets run() return.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            looper.quit();
        }
        // After release, queued messages find no worker, and a null handler makes post() drop new
        // calls.
        mWorkerHandler.release();
        mWorkerHandler = null;
    }
}
