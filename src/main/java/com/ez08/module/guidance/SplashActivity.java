/*
 * Runs the launch screen: it can show a cached advertisement image during a short countdown, then
 * routes the user to the guide, login or main page. On create, getremote starts an asynchronous
 * fetch of the ad JSON, whose newer result is downloaded and cached for a later launch, while
 * getLocal decides from the existing cache whether this launch shows an ad. A zero-delay handler
 * message then calls showAd, which schedules or at once posts finishLoad. The timed finishLoad,
 * the skip button and the ad tap all lead to moveToMainView or a web page, and each removes the
 * pending finishLoad first so navigation is not triggered twice.
 */
package com.ez08.module.guidance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.activity.ControllerHelper;
import com.ez08.activity.EZWebViewController;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.net.http.RestApiCreater;
import com.ez08.test.testController;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.tools.NetworkUtils;
import com.ez08.tools.SharedPreferencesHelper;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import ez08.com.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    public String TAG = this.getClass().getSimpleName();
    //启动页停留时间（毫秒）
    private int INTERVAL_SECOND = 2000;
    //广告展示间隔
    private final static int SHOWAD_INTERVL_SECOND = 10;
    //是否显示广告
    boolean isShow = EZGlobalProperties.showAd;
    SharedPreferencesHelper spfHelper;
    ImageView mAd;
    LinearLayout mAdLayout;
    LinearLayout jump_over;
    LinearLayout jump_to_url;
    //是否有缓存
    boolean isCached;
    MapItem mapItem;
    TextView mTip, mCount;
    /**
     * Created with the activity on the main thread, so showAd and every posted finishLoad run on
     * the UI thread; removeCallbacks on this handler is how the pending automatic exit is
     * cancelled.
     */
    private Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showAd();
        }
    };

    /**
     * Counts down INTERVAL_SECOND in one-second ticks for the label only; integer division
     * truncates, so 1999 ms remaining shows "1s". The real exit is the separately posted
     * finishLoad.
     */
    private CountDownTimer timer = new CountDownTimer(INTERVAL_SECOND, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mCount.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            mCount.setText("0s");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        MobclickAgent.setDebugMode(true); // 统计

        mAd = (ImageView) findViewById(R.id.ad);
        mAdLayout = (LinearLayout) findViewById(R.id.ad_layout);
        jump_over = (LinearLayout) findViewById(R.id.jump_over);
        jump_to_url = (LinearLayout) findViewById(R.id.jump_to_url);
        mTip = (TextView) findViewById(R.id.jump_tip);
        jump_over.setOnClickListener(this);
        jump_to_url.setOnClickListener(this);
        mCount = (TextView) findViewById(R.id.count);

        spfHelper = new SharedPreferencesHelper(this);
        // The fetch in getremote completes later, so getLocal reads only what an earlier launch
        // cached; an ad fetched now appears at a later start.
        if (isShow) {
            getremote();
            isCached = getLocal();
            // Even a zero delay defers showAd until onCreate has returned, after isCached is set.
            loginHandler.sendEmptyMessageDelayed(0, 0);
        } else {
            loginHandler.sendEmptyMessageDelayed(0, 0);
        }

    }


    private void startContect() {
        EzAuthHelper.startContect(null);
    }

    /**
     * Without network access it schedules finishLoad after INTERVAL_SECOND; with network it does
     * nothing.
     */
    private void checkLogin() {

        if (!NetworkUtils.isNetworkAvaliable(EZGlobalProperties.mApplication)) {
            loginHandler.postDelayed(finishLoad, INTERVAL_SECOND);
            Log.e(TAG, "login: 短登录失败，原因没有网");
        }
    }

    /**
     * Returns true only when the last shown ad is older than the interval, a non-empty cached JSON
     * exists and splash.png can be opened and set on mAd. Any exception yields false. Example:
     * last shown at 1,000,000 and now 1,008,000 gives 8,000 ms, not above 10,000, so no ad is
     * shown.
     */
    private boolean getLocal() {
        long judgeTime = SharedPreferencesHelper.getInstance(this).getLongValue("show_interval");
        // Both values are epoch milliseconds. Their difference is compared with
        // SHOWAD_INTERVL_SECOND converted to milliseconds.
        long currentTime = System.currentTimeMillis();
        long interval = SHOWAD_INTERVL_SECOND * 1000L;
        if (currentTime - judgeTime > interval) {
            try {
                String data = SharedPreferencesHelper.getInstance(this).getValue("splash_json");
                if (data.equals("")) {
                    return false;
                }
                List<MapItem> listdata = EzParseJson2Map.paresJsonFromArray(data);
                // Only the first item is used; an empty list throws here and is caught below,
                // returning false.
                mapItem = listdata.get(0);
                if (mapItem != null) {
                    // Tapping the ad publishes the item through EZGlobalProperties.ad and cancels
                    // the timed exit before navigating, so moveToMainView runs once.
                    mAdLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EZGlobalProperties.ad = mapItem;
                            loginHandler.removeCallbacks(finishLoad);
                            moveToMainView();
                        }
                    });
                }
                // Same files-directory path that saveFile writes through buildFile.
                File cacheDir = getFilesDir();
                File AdFile = new File(cacheDir, "splash.png");
                FileInputStream fis = new FileInputStream(AdFile.getPath());
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
                mAd.setImageBitmap(bitmap);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Reads the data URL from the ezDataUrl key of the startads.xml plist asset. If parsing fails
     * or the key is absent, url stays empty and the request is still sent to the server at
     * R.string.http_url.
     */
    private void getremote() {
        // 获取app 广告
        String url = "";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            SAXParser saxparser = factory.newSAXParser();
            EzPlistHandler plistHandler = new EzPlistHandler();
            saxparser.parse(this.getAssets().open("startads.xml"), plistHandler);
            MapItem plist = plistHandler.getMapResult();
            if (plist.getMap().get("ezDataUrl") != null) {
                url = plist.getMap().get("ezDataUrl").toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        testController api = RestApiCreater.createRestApi(getResources().getString(R.string.http_url), testController.class);
        api.getSplash(url, new Callback<String>() {
            @Override
            public void success(final String result, Response response) {
                String json = SharedPreferencesHelper.getInstance(SplashActivity.this).getValue("splash_json");
                // Only a response that differs from the cached JSON, ignoring surrounding
                // whitespace, triggers a new image download.
                if (json == null || !json.trim().equals(result.trim())) {
                    List<MapItem> listdata = EzParseJson2Map.paresJsonFromArray(result);
                    if (listdata == null || listdata.isEmpty()) {
                        return;
                    }
                    final MapItem mapItem = listdata.get(0);
                    Log.e("fileUri", mapItem.getMap().get("field_image_ad").toString());
                    // saveFile makes a blocking network call, so it runs on a thread of its own.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 下载图片
                            Boolean success = saveFile(mapItem.getMap().get("field_image_ad").toString());
                            //缓存json
                            if (success) {
                                // The JSON is stored only after the image was fully written. A
                                // failed download leaves the old JSON in place, so the next launch
                                // still sees a difference and retries.
                                SharedPreferencesHelper.getInstance(SplashActivity.this).setValue("splash_json", result);
                            }
                            Log.e("success", success + "");
                        }
                    }).start();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Downloads fileUri with OkHttp into files/splash.png, replacing the previous image, and
     * returns true only after all bytes were copied and flushed. A non-success HTTP code is turned
     * into an IOException, so it takes the same false path as network or write errors.
     */
    private boolean saveFile(String fileUri) {
        boolean flag = false;
        InputStream is = null;
        FileOutputStream fos = null;
        byte[] buffer = new byte[1024];
        int lenght = 0;
        File cacheDir = getFilesDir();
        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
        client.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
        Request request = new Request.Builder().url(fileUri).get().build();

        try {
            com.squareup.okhttp.Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("Unexpected code " + response.code());
            }
            is = response.body().byteStream();
            File file = buildFile(cacheDir, "splash.png");
            fos = new FileOutputStream(file);
            // Copies in 1024-byte chunks until read reports end of stream.
            while ((lenght = is.read(buffer)) > 0) {
                fos.write(buffer, 0, lenght);
            }
            fos.flush();
            flag = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still closes the
            // other; close errors are ignored because the result is already decided.
            try {
                if (is != null) {
                    is.close();
                }

            } catch (IOException e) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
        return flag;
    }

    /**
     * Joins the directory path and the name with the platform separator, giving the same path as
     * new File(getFilesDir(), name) in getLocal.
     */
    private File buildFile(File parentFile, String fileName) {
        StringBuilder fileNameBuilder = new StringBuilder();
        fileNameBuilder.append(parentFile.getPath());
        fileNameBuilder.append(File.separator);
        fileNameBuilder.append(fileName);
        Log.e("fileName", fileNameBuilder.toString());
        return new File(fileNameBuilder.toString());
    }

    /**
     * With an ad cached and enabled, it records the display time in show_interval, so getLocal
     * suppresses the next ad for SHOWAD_INTERVL_SECOND. It then shows the ad layout, starts the
     * countdown and schedules finishLoad after INTERVAL_SECOND. Otherwise it leaves at once
     * through finishLoad.
     */
    public void showAd() {
        if (isCached && isShow) {
            long currentTime = System.currentTimeMillis();
            SharedPreferencesHelper.getInstance(this).setValue("show_interval",currentTime);
            loginHandler.postDelayed(finishLoad, INTERVAL_SECOND);
            mAdLayout.setVisibility(View.VISIBLE);
            timer.start();
        } else {
            loginHandler.post(finishLoad);
        }
    }

    private Runnable finishLoad = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "finishLoad" + System.currentTimeMillis());
            moveToMainView();
        }
    };

    /**
     * Routes by state in this order: first launch goes to GuideActivity, a known uid goes to the
     * main page, mustLogin without a uid opens the login controller, and otherwise startContect
     * must succeed before the main page opens. Each path finishes this activity, directly or in
     * its callback.
     */
    public void moveToMainView() {
        final SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(this);
        // isFirstIn defaults to true. When startContect is required and fails, the flag stays
        // true, so the next launch is again treated as the first.
        if (sph.getBoolean("isFirstIn", true)) {
            if (!EZGlobalProperties.mustLogin) {
                EzAuthHelper.startContect(new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        sph.setValue("isFirstIn", false);
                        startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(SplashActivity.this, "启动失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            } else {
                sph.setValue("isFirstIn", false);
                startActivity(new Intent(this, GuideActivity.class));
                finish();
            }
        } else if (EzAuthHelper.getUid() != null) {
            JumptoMainActivity();
            finish();
        } else if (EZGlobalProperties.mustLogin) {
            ControllerHelper.startActivity(this, new Intent(), "auth_login");
            finish();
        } else {
            EzAuthHelper.startContect(new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    JumptoMainActivity();
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(SplashActivity.this, "启动失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    private void JumptoMainActivity() {
        // 跳转到主页
        ControllerHelper.startActivity(this, new Intent(), "main_page");
    }

    @Override
    public void onClick(View v) {
        // Skipping cancels the scheduled finishLoad so moveToMainView is not called a second time
        // when the delay runs out.
        if (v.getId() == R.id.jump_over) {
            loginHandler.removeCallbacks(finishLoad);
            moveToMainView();
        } else if (v.getId() == R.id.jump_to_url && mapItem != null) {
            loginHandler.removeCallbacks(finishLoad);
            Intent intent = new Intent(this, EZWebViewController.class);
            intent.putExtra("cell", mapItem);
            startActivity(intent);
            finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are reported to MobclickAgent in matching pairs for session statistics.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
