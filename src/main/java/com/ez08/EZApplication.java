/*
 * Sets up app-wide services when the process starts. It configures Fresco over the shared OkHttp
 * client with bounded memory and disk caches, and copies server URLs from resources into static
 * global properties. It also registers attachment types against layout names and action keys
 * against activity class names, creates the shared recorder tool and initializes the socket
 * address manager. Multidex is installed in attachBaseContext, before onCreate runs. A separate
 * worker thread is created lazily and torn down through synchronized methods that share
 * mWorkerThread.
 */
package com.ez08;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.ez08.attachemen.EzAttachement;
import com.ez08.module.auth.activity.AuthCallBack;
import com.ez08.module.chat.agora.model.CurrentUserSettings;
import com.ez08.module.chat.agora.model.WorkerThread;
import com.ez08.module.chat.tools.RecorderTools;
import com.ez08.net.http.OKHttpInstance;
import com.ez08.net.socket.SocketAddrManager;
import com.ez08.tools.ActionManager;
import com.ez08.tools.EZGlobalProperties;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.squareup.okhttp.OkHttpClient;

import ez08.com.R;

public abstract class EZApplication extends MultiDexApplication implements AuthCallBack {
    public static RecorderTools mTools;
    public static boolean audioRunning = false;
    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes; used below as the bitmap cache size and as the eviction
     * queue size.
     */
    private static int MAX_MEM= 30 * 1024 * 1024;
    private WorkerThread mWorkerThread;


    public static final CurrentUserSettings mVideoSettings = new CurrentUserSettings();

    @Override
    public void onCreate() {
        super.onCreate();

        // Fresco's argument order is cache size, cache entries, eviction queue size, eviction
        // queue entries and max entry size, so only the byte totals are capped at 30 MB and entry
        // counts and single-entry size are unbounded.
        final MemoryCacheParams cacheParams = new MemoryCacheParams(MAX_MEM, Integer.MAX_VALUE, MAX_MEM, Integer.MAX_VALUE, Integer.MAX_VALUE);
        // Each call returns the same instance, so the cache limits stay fixed for the life of the
        // process.
        Supplier<MemoryCacheParams> mSupplierMemoryCacheParams = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return cacheParams;
            }
        };


        // Copies the server base URLs from string resources into static fields, so they can be
        // read without a Context.
        EZGlobalProperties.USER_URL = this.getResources().getString(R.string.http_url);
        EZGlobalProperties.IMAGE_URL = this.getResources().getString(R.string.http_img_url);

        OkHttpClient client = OKHttpInstance.getInstance();
        // The disk cache lives in a "frescoCache" folder under the external cache directory and is
        // capped at 100 MB, dropping to 50 MB on low disk space and 30 MB on very low disk space.
        DiskCacheConfig cacheConfig = DiskCacheConfig
                .newBuilder()
                .setBaseDirectoryPath(getExternalCacheDir())
                .setBaseDirectoryName("frescoCache")
                .setMaxCacheSize(100L * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(50L * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(30L * 1024 * 1024)
                .build();

        // Images are fetched with the shared OkHttp client, and downsampling lets large images be
        // decoded at a reduced size.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(this, client)
                .setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams)
                .setMainDiskCacheConfig(cacheConfig)
                .setDownsampleEnabled(true)
                .build();

        // Fresco must be initialized before any Fresco view is inflated, which is why this runs in
        // Application.onCreate.
        Fresco.initialize(this, config);
        EZGlobalProperties.mApplication=this;

        // 注册扩展消息对象
        EzAttachement.registerAttachementMimeType("audio", "layout_audio_attachment");
        EzAttachement.registerAttachementMimeType("location", "layout_location_attachment");
        EzAttachement.registerAttachementMimeType("reply", "layout_reply_attachment");
        EzAttachement.registerAttachementMimeType("ezlink", "layout_ezlink_attachment");
        EzAttachement.registerAttachementMimeType("dialogaction", "layout_action_attachment");
        EzAttachement.registerAttachementMimeType("htmlText","layout_html_attachment");
        EzAttachement.registerAttachementMimeType("verify", "layout_verify_attachment");
        EzAttachement.registerAttachementMimeType("interact", "layout_qz_attachment");


        // Keys map to fully qualified class names held as strings, so a misspelled name is not
        // caught at compile time.
        ActionManager.register("htmlPage", "com.ez08.activity.EzHtmlTextActivity");
        ActionManager.register("webview", "com.ez08.activity.EZWebViewActivity");
        ActionManager.register("userhome", "com.ez08.module.qz17.activity.MyMainActivity1");
        ActionManager.register("topicnode", "com.ez08.module.newzone.QzNodeRecipientsActivity");
        ActionManager.register("topicuser", "com.ez08.module.newzone.EzQzMyMainActivity");
        ActionManager.register("voice", "com.ez08.module.chat.agora.ui.ChatVoiceActivity");
        ActionManager.register("video", "com.ez08.module.agore.view.AgeroGridActivity");


        // 初始化录音工具
        mTools = new RecorderTools(this);
        // The stop callback clears the static audioRunning flag whenever playback stops.
        mTools.setMediaPlayerStopListener(new RecorderTools.MediaPlayerStopListener() {
            @Override
            public void onStop() {
                audioRunning = false;
            }
        });

        SocketAddrManager.getInstance(this).init();
    }

    /**
     * Returns true only when that class can be loaded; if it is found, Class.forName also runs its
     * static initializer.
     */
    public static boolean isCompass(){
        boolean flag = true;
        try
        {
            Class.forName("com.ez08.compass.CompassApp");
        }
        catch (ClassNotFoundException e)
        {
            flag = false;
        }
        return flag;

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs secondary dex files here, before onCreate and before any class they contain is
        // loaded.
        MultiDex.install(this);

    }

    /**
     * 初始化音视频
     */
    public synchronized void initWorkerThread() {
        // Only the first call creates and starts the thread. waitForReady blocks while this
        // object's lock is held, so a concurrent getWorkerThread call waits until the thread is
        // ready.
        if (mWorkerThread == null) {
            mWorkerThread = new WorkerThread(getApplicationContext());
            mWorkerThread.start();
            // 等待工作线程就绪
            mWorkerThread.waitForReady();
        }
    }

    /**
     * Returns null before initWorkerThread has run and after deInitWorkerThread.
     */
    public synchronized WorkerThread getWorkerThread() {
        return mWorkerThread;
    }

    /**
     * Requires a prior initWorkerThread call; join waits for the thread to end, and the field is
     * cleared even if the wait is interrupted.
     */
    public synchronized void deInitWorkerThread() {
        mWorkerThread.exit();
        try {
            mWorkerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mWorkerThread = null;
    }

}
