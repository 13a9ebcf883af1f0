/*
 * Shows a web page described by a MapItem passed in the launching Intent under "cell", with a
 * toolbar whose title, share button and collect button depend on keys in that item's map. onCreate
 * reads the page address from the nested "ezAction" item and fills the collection and share
 * fields. It then draws the collect button through initCollectionButton and loads the page. A
 * collect click sends a flag or unflag request through EzZoneHelper.parise. On success it flips
 * isCollected, redraws the button and broadcasts "updateList". A share click hands the saved
 * title, text, image and link to the social share panel, whose result comes back through
 * onActivityResult.
 */
package com.ez08.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import ez08.com.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EZWebViewController extends AppCompatActivity implements View.OnClickListener{
	RelativeLayout goback, rl_share_and_collection;
	TextView toolbar_title,tv_collection;
	LinearLayout ll_share,ll_collection;
	ImageView iv_collection;
	WebView webView ;

	String url ="";
	public MapItem mapItem;
	/**
	 * Collection state as text: "1" means collected and "0" means not. initCollectionButton draws
	 * any value other than "1" as not collected, while onClick sends unflag for any value other
	 * than "0".
	 */
	private String isCollected;
	private String nid;
	private String shareTitle;
	private String shareContent;
	private String shareimgId;
	private String shareurl;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// Precondition: the launching Intent must carry a MapItem under "cell", because every
		// later map lookup dereferences it.
		mapItem = (MapItem) (getIntent().getSerializableExtra("cell"));
		
		webView = (WebView) findViewById(R.id.webview);
		rl_share_and_collection = (RelativeLayout) findViewById(R.id.rl_share_and_collection);
		ll_collection = (LinearLayout) findViewById(R.id.ll_collection);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		iv_collection = (ImageView) findViewById(R.id.iv_collection);
		tv_collection = (TextView) findViewById(R.id.tv_collection);
		
		
		goback = (RelativeLayout) findViewById(R.id.btn_go_back);
		
		
		toolbar_title = (TextView) findViewById(R.id.toolbar_title);
		// Shown by default, but the "share" key and a missing "content_" key below can hide it
		// again.
		rl_share_and_collection.setVisibility(View.VISIBLE);
		ll_share.setOnClickListener(this);
		ll_collection.setOnClickListener(this);
		
		
		goback.setVisibility(View.VISIBLE);
		goback.setOnClickListener(this);
		toolbar_title.setText("详情");
		
		if (mapItem.getMap().get("title")!=null) {
			Log.e("title", mapItem.getMap().get("title").toString());
			toolbar_title.setText(mapItem.getMap().get("title").toString());
		}
		    if (mapItem.getMap().get("share")!=null) {
		    	// Only the exact string "share" keeps the bar visible. Any other non-null value
		    	// hides it, and an absent key leaves the default.
		    	if("share".equals(mapItem.getMap().get("share"))){
		    		rl_share_and_collection.setVisibility(View.VISIBLE);
		    	}else{
		    		rl_share_and_collection.setVisibility(View.GONE);
		    	}
			}
		
		//获取网页地址 
	    MapItem action = (MapItem) mapItem.getMap().get("ezAction");
		
		//如果网页的地址在ezTargetData中
		if (action.getMap().get("ezTargetData")!=null) {
			
			MapItem targetData = (MapItem) action.getMap().get("ezTargetData");
			 url = targetData.getMap().get("ezDataUrl").toString();
			 if (url!=null && !url.startsWith("http")) {
				url = "http://"+ url;
			}
		}
		if (action.getMap().get("targetData")!=null) {
			
			MapItem targetData = (MapItem) action.getMap().get("targetData");
			 url = targetData.getMap().get("ezDataUrl").toString();
			 if (url!=null && !url.startsWith("http")) {
				url = "http://"+ url;
			}
		}
		
		
		// A missing isCollected defaults to "1", so the button starts as collected and the first
		// click sends unflag.
		if (mapItem.getMap().get("isCollected")!=null) {
			isCollected=mapItem.getMap().get("isCollected").toString();
		}else{
			isCollected="1";
		}
		Log.e("isCollected", isCollected);
		
		if (mapItem.getMap().get("nid")!=null) {
			nid =mapItem.getMap().get("nid").toString();
		}
		// Share data is read only when "content_" exists, and then "title" and "img" must also
		// exist because toString is called on them. Without content_, the whole share and collect
		// bar is hidden.
		if (mapItem.getMap().get("content_")!=null) {
			shareTitle = mapItem.getMap().get("title").toString();
			shareContent = mapItem.getMap().get("content_").toString();
			shareimgId = mapItem.getMap().get("img").toString();
			// The share link keeps any "&amp;" that is unescaped only for loading.
			shareurl =url;
		}else{
			rl_share_and_collection.setVisibility(View.GONE);
		}
		
		
		// Must run after isCollected is assigned, since it reads that field.
		initCollectionButton();
		   //配置webview
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
 	   	webView.getSettings().setSupportMultipleWindows(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
		// 调用loadUrl方法为WebView加入链接
        String loadUrl = url.replace("&amp;","&");
        System.out.println(loadUrl);
		webView.loadUrl(loadUrl);
		
		EZGlobalProperties.ad = null;
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the share SDK so it can complete share flows started from
		// ll_share.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化收藏按钮
	 */
	private void initCollectionButton() {
		
		
		// Only the exact string "1" shows the selected icon, "已收藏" and dark red text. Every other
		// value shows the plain icon and "收藏".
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
		// Reloads the current page each time the activity is paused, before the superclass handles
		// the pause.
		webView.reload();
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_collection) {//收藏
			  if (isCollected.equals("0")) {
				// 表明没有被收藏才会去收藏
					EzZoneHelper.parise("shoucang", nid,"flag",new Callback<String>() {
						@Override
						public void success(String s, Response response) {
							isCollected = "1";
							SystemUtils.show_msg(EZWebViewController.this,
									"收藏成功");
							initCollectionButton();
							// 发送广播通知列表更新
							Intent intent = new Intent();
							intent.setAction("updateList");
							sendBroadcast(intent);

						}

						@Override
						public void failure(RetrofitError error) {
							// Sets the state back to not collected. The button is not redrawn, so
							// it keeps its current look.
							isCollected = "0";
							SystemUtils.show_msg(EZWebViewController.this,
									"收藏失败");
						}
					});
				} else {
					EzZoneHelper.parise("shoucang", nid,"unflag",new Callback<String>() {
						@Override
						public void success(String s, Response response) {
							isCollected = "0";
							SystemUtils.show_msg(EZWebViewController.this,
									"取消收藏成功");
							initCollectionButton();
							// 发送广播通知列表更新
							Intent intent = new Intent();
							intent.setAction("updateList");
							sendBroadcast(intent);
						}
						@Override
						public void failure(RetrofitError error) {
							// Sets a value other than "0", so the next tap sends unflag again. The
							// button is not redrawn here.
							isCollected = " 1";
							SystemUtils.show_msg(EZWebViewController.this,
									"取消收藏失败");
						}
					});
				}
		} else if (id == R.id.ll_share) {//分享
			// Uses the fields filled in onCreate. When content_ was absent they stay null, but the
			// bar holding this button is then hidden.
			UMWeb web = new UMWeb(shareurl);
			web.setTitle(shareTitle);
			web.setThumb(new UMImage(this, shareimgId));
			web.setDescription(shareContent);
			// Offers five share targets. The SDK's own screens report back through
			// onActivityResult.
			new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE)
					.withMedia(web).open();
		} else if (id == R.id.btn_go_back) {//退出
			finish();
		}
	}

	
}
