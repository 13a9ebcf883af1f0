// Stand-in for xUtils 2 BitmapUtils (com.lidroid.xutils, not served by Maven Central): loads an
// image from a local file path or an http(s) URL on a background thread and hands it to the
// caller's callback on the main thread, or sets it on an ImageView when no callback is given.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final Context mContext;
    /**
     * This config holds no loading or failure images, so onLoadFailed always gets a null drawable.
     */
    private final BitmapDisplayConfig mDefaultConfig = new BitmapDisplayConfig();

    public BitmapUtils(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        if (uri == null || uri.length() == 0) {
            if (callBack != null) {
                callBack.onLoadFailed(container, uri, null);
            }
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean remote = uri.startsWith("http://") || uri.startsWith("https://");
                final Bitmap bitmap = remote ? loadUrl(uri) : loadFile(uri);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            if (callBack != null) {
                                callBack.onLoadFailed(container, uri, null);
                            }
                        } else if (callBack != null) {
                            // No memory or disk cache is kept, so every call decodes the image
                            // again. A local file is reported as DISK_CACHE and a URL as URI, and
                            // MEMORY_CACHE never occurs, whereas xUtils caches the images it
                            // loads.
                            callBack.onLoadCompleted(container, uri, bitmap, mDefaultConfig,
                                    remote ? BitmapLoadFrom.URI : BitmapLoadFrom.DISK_CACHE);
                        } else if (container instanceof ImageView) {
                            ((ImageView) container).setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap loadFile(String path) {
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
        return BitmapFactory.decodeFile(path, options);
    }

    private Bitmap loadUrl(String uri) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            in = conn.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Keeps decoded images near the screen size.
     */
    private int sampleSize(int width, int height) {
        int maxW = mContext.getResources().getDisplayMetrics().widthPixels;
        int maxH = mContext.getResources().getDisplayMetrics().heightPixels;
        int sample = 1;
        while (width / (sample * 2) >= maxW || height / (sample * 2) >= maxH) {
            sample *= 2;
        }
        return sample;
    }
}
