/*
 * Shows a web page in a WebView under a title bar, with share and collect buttons. onCreate reads
 * page data from an "ezAction" MapItem extra or, failing that, from the fields of an "entity"
 * extra. From that map it takes the URL, title, share fields, node id and collected flag. The
 * collected flag controls the button's look and decides which request a click sends; a successful
 * request flips the flag, redraws the button and broadcasts "updateList". The share board builds a
 * web share for the chosen platform, and results are reported by toast.
 */
package com.ez08.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import ez08.com.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EZWebViewActivity extends AppCompatActivity implements View.OnClickListener {
    int i = 1;
    WebView webView;
    TextView titleText;
    /**
     * Defaults to a single space, which becomes the share description when the map has no
     * "content_" key.
     */
    private String shareContent = " ";

    String title;
    String url = "";
    private String shareurl;
    private String shareTitle;
    private String shareimgId;
    RelativeLayout goback, rl_share_and_collection;
    public MapItem mapItem;
    LinearLayout ll_share, ll_collection;
    /**
     * Compared as text: only "1" draws the collected state, and a click sends a flag request only
     * for "0", otherwise an unflag request.
     */
    private String isCollected;
    private String nid;
    private EZDrupalEntity entity;
    ImageView iv_collection;
    TextView tv_collection;
    private ProgressBar pbProgress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        // "ezAction" takes precedence; without it the map is built from the entity's fields, so at
        // least one of the two extras must be present.
        mapItem = (MapItem) getIntent().getSerializableExtra("ezAction");

        entity = (EZDrupalEntity) getIntent().getSerializableExtra("entity");

        pbProgress = (ProgressBar) findViewById(R.id.progressBar);

        if (mapItem == null) {
            mapItem = new MapItem();
            mapItem.setMap(entity.getFields());
        }

        webView = (WebView) findViewById(R.id.webview);
        rl_share_and_collection = (RelativeLayout) findViewById(R.id.rl_share_and_collection);
        ll_collection = (LinearLayout) findViewById(R.id.ll_collection);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        tv_collection = (TextView) findViewById(R.id.tv_collection);
        goback = (RelativeLayout) findViewById(R.id.btn_go_back);


        if (mapItem != null) {
            title = (String) mapItem.getMap().get("title");
        }

        // An entity's title overrides the map title whenever an entity extra is present, even if
        // "ezAction" was also given.
        if (entity != null) {
            title = (String) entity.getFiledValue("title");
        }

        titleText = (TextView) findViewById(R.id.title);

        titleText.setText(title);
        // Shown first, then hidden below if "share" holds anything other than "share", or if
        // "content_" is missing.
        rl_share_and_collection.setVisibility(View.VISIBLE);
        ll_share.setOnClickListener(this);
        ll_collection.setOnClickListener(this);
        goback.setVisibility(View.VISIBLE);
        goback.setOnClickListener(this);

        // Visibility changes only when the key is present; a missing "share" key leaves the bar
        // visible.
        if (mapItem.getMap().get("share") != null) {
            if ("share".equals(mapItem.getMap().get("share"))) {
                rl_share_and_collection.setVisibility(View.VISIBLE);
            } else {
                rl_share_and_collection.setVisibility(View.GONE);
            }
        }

        // "field_article_url" is required, because toString is called on its value directly.
        url = mapItem.getMap().get("field_article_url").toString();


        // A missing "isCollected" defaults to "1", so the page opens in the collected state and a
        // first click sends unflag.
        if (mapItem.getMap().get("isCollected") != null) {
            isCollected = mapItem.getMap().get("isCollected").toString();
        } else {
            isCollected = "1";
        }
        Log.e("isCollected", isCollected);
        if (mapItem.getMap().get("nid") != null) {
            nid = mapItem.getMap().get("nid").toString();
        }
        // When "content_" is present, "title" and "img" must also be present, because they are
        // read without a null check.
        if (mapItem.getMap().get("content_") != null) {
            shareTitle = mapItem.getMap().get("title").toString();
            shareContent = mapItem.getMap().get("content_").toString();
            shareimgId = mapItem.getMap().get("img").toString();
            shareurl = url;
        } else {
            rl_share_and_collection.setVisibility(View.GONE);
        }
        // Later keys override earlier ones; for example, a map with both "img" and
        // "field_article_img" ends with the "field_article_img" value.
        if (mapItem.getMap().get("field_article_img") != null) {
            shareimgId = mapItem.getMap().get("field_article_img").toString();
        }
        if (mapItem.getMap().get("field_article_url") != null) {
            shareurl = mapItem.getMap().get("field_article_url").toString();
        }
        if (mapItem.getMap().get("title") != null) {
            shareTitle = mapItem.getMap().get("title").toString();
        }

        initCollectionButton();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        pbProgress.setMax(100);
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above, http subresources are blocked when the page is served over
            // https.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden at 100 and never made visible again, so later loads, such as
                // the reload in onPause, show no progress.
                if (newProgress == 100) {
                    pbProgress.setVisibility(android.view.View.GONE);
                } else {
                    pbProgress.setProgress(newProgress);
                }
            }
        });
        // Turns escaped ampersands back into separators, for example "a?x=1&amp;y=2" becomes
        // "a?x=1&y=2", before loading the URL.
        String urls = url.replace("&amp;", "&");
        System.out.println(urls);
        webView.loadUrl(urls);

        EZGlobalProperties.ad = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK needs this result to finish shares that pass through another app's
        // activity.
        UMShareAPI.get(EZWebViewActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    private void initCollectionButton() {
        if (isCollected.equals("1")) {
            iv_collection.setImageResource(R.drawable.iv_collection_selected);
            tv_collection.setText("已收藏");
            tv_collection.setTextColor(getResources().getColor(R.color.dark_red));
        } else {
            iv_collection.setImageResource(R.drawable.iv_collection);
            tv_collection.setText("收藏");
            tv_collection.setTextColor(getResources().getColor(R.color.lable_item_style));
        }
    }

    @Override
    protected void onPause() {
        // Reloads the page each time the activity is paused, before the superclass call.
        webView.reload();
        super.onPause();
    }

    public void share(View view) {
        // Lists five platforms; picking one builds the web share in the board callback and sends
        // it only to that platform.
        ShareAction action = new ShareAction(EZWebViewActivity.this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE)
                .setCallback(shareListener)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        Log.e("UM", "iam here");
                        // The thumbnail is always this fixed remote logo, whatever image the map
                        // supplied.
                        UMImage image = new UMImage(EZWebViewActivity.this, "http://m.share.example/mobile/images/logo.png");
                        UMWeb web = new UMWeb(shareurl);
                        web.setTitle(shareTitle);//标题
                        web.setThumb(image);  //缩略图
                        web.setDescription(shareContent);//描述
                        new ShareAction(EZWebViewActivity.this).setPlatform(share_media).
                                withMedia(web)
                                .share();
                    }
                });
        action.open();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_share) {
            share(v);
        } else if (id == R.id.ll_collection) {
            // Sends a flag request only when the state is exactly "0"; every other value sends
            // unflag. nid stays null if the map has no "nid".
            if (isCollected.equals("0")) {
                EzZoneHelper.parise("shoucang", nid, "flag", new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        // On success the state flips, the button is redrawn and an "updateList"
                        // broadcast lets receivers refresh.
                        isCollected = "1";
                        SystemUtils.show_msg(EZWebViewActivity.this, "收藏成功");
                        initCollectionButton();

                        Intent intent = new Intent();
                        intent.setAction("updateList");
                        sendBroadcast(intent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the state stays "0" and the button is not redrawn.
                        isCollected = "0";
                        SystemUtils.show_msg(EZWebViewActivity.this, "收藏失败");

                    }
                });
            } else {
                EzZoneHelper.parise("shoucang", nid, "unflag", new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        isCollected = "0";
                        SystemUtils.show_msg(EZWebViewActivity.this, "取消收藏成功");
                        initCollectionButton();
                        Intent intent = new Intent();
                        intent.setAction("updateList");
                        sendBroadcast(intent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        isCollected = " 1";
                        SystemUtils.show_msg(EZWebViewActivity.this, "取消收藏失败");

                    }
                });
            }
        } else if (id == R.id.btn_go_back) {
            finish();
        }
    }

    /**
     * Attached to the share board action; it only reports the share outcome by toast, and onStart
     * does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(EZWebViewActivity.this, "成功了", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(EZWebViewActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(EZWebViewActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };
}
