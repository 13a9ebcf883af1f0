/*
 * Shows an article page in a WebView. The data comes from a MapItem passed under "ezAction" or, if
 * that is absent, from the field map of an EZDrupalEntity passed under "entity". onCreate reads
 * the title, article URL, collection state and share data from the map. It then wires a progress
 * bar to the WebChromeClient, cancels pages with SSL errors, and loads the URL. The collect button
 * flags or unflags through EzZoneHelper.parise and broadcasts "updateList" on success. The back
 * button, the back key and any JavaScript alert all call doFinish, which refreshes the stored
 * personal data before the activity closes.
 */
package com.ez08.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.umeng.socialize.UMShareAPI;

import ez08.com.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EZZhiMaWebViewActivity extends AppCompatActivity implements View.OnClickListener {
	RelativeLayout goback, rl_share_and_collection;
	TextView titleText, tv_collection;
	LinearLayout ll_share, ll_collection;
	ImageView iv_collection;
	WebView webView ;
	int i =1;
	private String shareTitle;
	/**
	 * Starts as a single space, so it is non-null even when "content_" is missing.
	 */
	private String shareContent =" ";
	private String shareimgId;
	private String shareurl;
	
	String url ="";
	String title;
	public MapItem mapItem;
	private String isCollected;
	private String nid;
	private EZDrupalEntity entity;
	private ProgressBar pbProgress;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mapItem = (MapItem) (getIntent().getSerializableExtra("ezAction"));
		entity = (EZDrupalEntity) getIntent().getSerializableExtra("entity");
		pbProgress = (ProgressBar) findViewById(R.id.progressBar);
		
		// When no ezAction map is passed, the entity's fields stand in, so the entity extra is
		// then required.
		if(mapItem ==null){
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
		
		if(mapItem !=null){
			title = (String) mapItem.getMap().get("title");
		}
		// The entity's title overrides the map's title when both extras are present.
		if(entity !=null){
			title = (String) entity.getFiledValue("title");
		}
		
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(title);
		rl_share_and_collection.setVisibility(View.VISIBLE);
		ll_share.setOnClickListener(this);
		ll_collection.setOnClickListener(this);
		goback.setVisibility(View.VISIBLE);
		goback.setOnClickListener(this);
		
		
		
		if (mapItem.getMap().get("share") != null) {
			// Only the exact string "share" keeps the bar visible. Any other non-null value hides
			// it, and an absent key leaves it visible.
			if ("share".equals(mapItem.getMap().get("share"))) {
				rl_share_and_collection.setVisibility(View.VISIBLE);
			} else {
				rl_share_and_collection.setVisibility(View.GONE);
			}
		}

		url = mapItem.getMap().get("field_article_url").toString();

		// A missing isCollected defaults to "1", so the first click sends unflag.
		if (mapItem.getMap().get("isCollected") != null) {
			isCollected = mapItem.getMap().get("isCollected").toString();
		} else {
			isCollected = "1";
		}
		Log.e("isCollected", isCollected);

		if (mapItem.getMap().get("nid") != null) {
			nid = mapItem.getMap().get("nid").toString();
		}
		// When "content_" exists, "title" and "img" must also exist. Without it, the share and
		// collect bar is hidden.
		if (mapItem.getMap().get("content_") != null) {
			shareTitle = mapItem.getMap().get("title").toString();
			shareContent = mapItem.getMap().get("content_").toString();
			shareimgId = mapItem.getMap().get("img").toString();
			shareurl = url;
		} else {
			rl_share_and_collection.setVisibility(View.GONE);
		}

		// These article fields override the image, link and title set above. They apply even when
		// content_ was missing.
		if (mapItem.getMap().get("field_article_img")!=null) {
			shareimgId = mapItem.getMap().get("field_article_img").toString();
		}
		 if (mapItem.getMap().get("field_article_url")!=null) {
				shareurl =mapItem.getMap().get("field_article_url").toString();
			}
			
			if (mapItem.getMap().get("title")!=null) {
				shareTitle = mapItem.getMap().get("title").toString();
			}
		 
		// Runs after isCollected is assigned, because it reads that field.
		initCollectionButton();
		// 配置webview
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		// DOM storage lets the page use localStorage and sessionStorage.
		webView.getSettings().setDomStorageEnabled(true);
		// 1 is WebSettings.MIXED_CONTENT_NEVER_ALLOW, so http resources do not load inside https
		// pages. The method exists only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(1);
		}
		// Replaced by the client set a few lines below, so the later call is the one in effect.
		webView.setWebViewClient(new WebViewClient());
		pbProgress.setMax(100);
		// Any alert() from the page is treated as a request to leave. No dialog is shown, and
		// doFinish starts the personal-data refresh.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				System.out.println("onJsAlert");
				doFinish();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// At 100 the bar is hidden instead of filled, and lower values update it. Nothing
				// makes it visible again, so later navigations show no progress.
				if (newProgress == 100) {
					pbProgress.setVisibility(View.GONE);
				} else {
					pbProgress.setProgress(newProgress);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {    
				  handler.cancel(); //证书有误时不加载页面
						  
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// 调用loadUrl方法为WebView加入链接
		String loadUrl = url.replace("&amp;", "&");
		System.out.println(loadUrl);
		webView.loadUrl(loadUrl);

		EZGlobalProperties.ad = null;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the share SDK so it can complete its flows.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化收藏按钮
	 */
	private void initCollectionButton() {

		// Only the exact string "1" shows the selected icon, "已收藏" and dark red text. Every other
		// value shows the plain state.
		if (isCollected.equals("1")) {
			iv_collection.setImageResource(R.drawable.iv_collection_selected);
			tv_collection.setText("已收藏");
			tv_collection.setTextColor(getResources().getColor(
					R.color.dark_red));
		} else {
			iv_collection.setImageResource(R.drawable.iv_collection);
			tv_collection.setText("收藏");
			tv_collection.setTextColor(getResources().getColor(
					R.color.lable_item_style));
		}
	}

	@Override
	protected void onPause() {
		// Reloads the current page each time the activity is paused, before the superclass handles
		// the pause.
		webView.reload();
		super.onPause();
	}

	public void share(View view){
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_collection) {// 收藏
			// The request is asynchronous and isCollected changes only in the callbacks. Repeated
			// taps before a reply send the same request again.
			if (isCollected.equals("0")) {
				// 表明没有被收藏才会去收藏
				EzZoneHelper.parise("shoucang", nid, "flag",
						new Callback<String>() {
							@Override
							public void success(String s, Response response) {
								isCollected = "1";
								SystemUtils.show_msg(
										EZZhiMaWebViewActivity.this, "收藏成功");
								initCollectionButton();
								// 发送广播通知列表更新
								Intent intent = new Intent();
								intent.setAction("updateList");
								sendBroadcast(intent);

							}

							@Override
							public void failure(RetrofitError error) {
								// Sets the state back to not collected without redrawing the
								// button.
								isCollected = "0";
								SystemUtils.show_msg(
										EZZhiMaWebViewActivity.this, "收藏失败");
							}
						});
			} else {
				EzZoneHelper.parise("shoucang", nid, "unflag",
						new Callback<String>() {
							@Override
							public void success(String s, Response response) {
								isCollected = "0";
								SystemUtils.show_msg(
										EZZhiMaWebViewActivity.this,
										"取消收藏成功");
								initCollectionButton();
								// 发送广播通知列表更新
								Intent intent = new Intent();
								intent.setAction("updateList");
								sendBroadcast(intent);
							}

							@Override
							public void failure(RetrofitError error) {
								// Sets a value other than "0", so the next tap sends unflag again.
								// The button is not redrawn.
								isCollected = " 1";
								SystemUtils.show_msg(
										EZZhiMaWebViewActivity.this, "取消收藏失败");
							}
						});
			}
		} else if (id == R.id.btn_go_back) {// 退出
			doFinish();
		}
	}

	private void getPersonInfo() {
		// The busy dialog stays up while the request runs. Both callbacks dismiss it and call
		// finish, so the activity closes whether or not the request succeeds.
		DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
		EzAuthHelper.getPersonalData(EzAuthHelper.getUid(),
				new Callback<String>() {
					@Override
					public void success(String s, Response response) {
						SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper
								.getInstance(EZZhiMaWebViewActivity.this);
						// Saves the raw response under the app id followed by "_user_json".
						// updateMyInfo is called only after that value is stored.
						preferencesHelper.setValue(EZGlobalProperties.appid
								+ "_user_json", s);
						EzAuthHelper.updateMyInfo();
						DiaLogProgressUtils.getDialogProgressUtils()
								.dismissBusyDialog();
						finish();
					}

					@Override
					public void failure(RetrofitError error) {
						DiaLogProgressUtils.getDialogProgressUtils()
								.dismissBusyDialog();
						finish();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// The default handling is skipped, so the activity stays open under the busy dialog
		// until the request's callback calls finish().
		doFinish();
	}
	
	/**
	 * Does not finish directly; closing happens in getPersonInfo's callbacks. Each call starts
	 * another request and shows the busy dialog again.
	 */
	public void doFinish(){
			getPersonInfo();
		
	}

}
