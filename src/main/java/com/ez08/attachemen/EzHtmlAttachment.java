/*
 * Shows an HTML fragment, taken from the "html" field of a JSON string, inside a WebView child.
 * The fragment is wrapped in a minimal UTF-8 page with a device-width viewport before loading.
 * JavaScript is enabled whenever content is loaded.
 */
package com.ez08.attachemen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ez08.view.EzCustomView;

import ez08.com.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可内嵌html内容的自定义view
 */
@SuppressWarnings("unused")
@SuppressLint("Instantiatable")
public class EzHtmlAttachment extends RelativeLayout implements EzCustomView {
	private final Context mContext;
	private WebView webView;
	private int width ;
	private float density;
	private Activity act;

	public EzHtmlAttachment(Context context) {
		this(context, null);
	}

	@SuppressLint("NewApi")
	public EzHtmlAttachment(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The cast means this view can only be created with an Activity context; screen width and
		// density are read once here.
		act = (Activity) mContext;
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		density = dm.density;
	}

	@Override
	public void setContentData(Object model) {
		//填充视图
		if(webView==null)
			webView =(WebView) findViewById(R.id.webView);

		String jsonStr = (String) model;
		String content="";
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// get throws JSONException when "html" is absent, which the catch below only prints; a
			// non-string value fails the cast.
			content = (String) jsonObject.get("html");

		if(!TextUtils.isEmpty(content)){
			// 获取WebSettings对象
			WebSettings webSettings = webView.getSettings();
			// 设置是否开启JavaScript
			webSettings.setJavaScriptEnabled(true);
			// 设置内嵌html
			String htmlhead = "<!DOCTYPE html>\n" +
					"<html>\n" +
					"<head>\n" +
					"    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" +
					"    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />\n" +
					"</head>\n" +
					"<body>\n";
			String htmlfoot = "</body>\n" +
					"</html>\n";
			content = htmlhead + content + htmlfoot;
			// A null base URL means relative links in the fragment have no base to resolve
			// against.
			webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
