/*
 * Lets the user replace the server base URL at runtime, or restore the built-in default. A valid
 * URL is saved under the "endpoint" preference and written into the static URL fields of
 * EZGlobalProperties. The auth, Drupal, zone, chat and Qz17 helpers are then initialised again
 * from the new value before the screen closes.
 */
package com.ez08.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalHelper;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.qz17.Qz17ZoneHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;

import ez08.com.R;

public class EzSettingEndpointActivity extends AppCompatActivity implements View.OnClickListener {
	//基础Url
	private EditText mInput;
	/**
	 * Preference store for the custom endpoint; filled in initView, so onClick relies on onCreate
	 * having run first.
	 */
	private SharedPreferencesHelper helper;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_endpoint);
		initView();
	}

	private void initView() {
		//标题栏
		View btnGoBack = findViewById(R.id.btn_go_back);
		btnGoBack.setOnClickListener(this);
		btnGoBack.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.toolbar_title);
		title.setText("更换endpoint");

		mInput = (EditText) findViewById(R.id.input_edit);
		findViewById(R.id.button).setOnClickListener(this);

		helper = SharedPreferencesHelper.getInstance(this);
		findViewById(R.id.revert).setOnClickListener(this);
	}

	/**
	 * Dispatches the save, back and revert buttons by view id; save and revert both finish the
	 * activity once done.
	 */
	@Override public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button) {
			String url = mInput.getText().toString().trim();
			if(TextUtils.isEmpty(url)){
				ToastUtil.show(this,"url不能为空!");
			}else if(!url.startsWith("http://") && !url.startsWith("https://")){
				ToastUtil.show(this,"url必须以http://或者https://开头!");
			}else {
				helper.setValue("endpoint",url);
				EZGlobalProperties.USER_URL = url;
				EZGlobalProperties.IMAGE_URL = url + "sites/default/files/";

				//重新初始化各个模块
				EzAuthHelper.init(this, EZGlobalProperties.USER_URL + "userapi");
				// The globals are set above before these calls because every init reads USER_URL;
				// some modules get "userapi" and others "userapi/".
				EzDrupalHelper.init(EZGlobalProperties.USER_URL + "userapi/", EZGlobalProperties.USER_URL + "userapi/");
				EzZoneHelper.init(this, EZGlobalProperties.USER_URL + "userapi/");
				EzChatHelper.init(getApplicationContext(), EZGlobalProperties.USER_URL + "userapi");
				Qz17ZoneHelper.init(this, EZGlobalProperties.USER_URL + "userapi/");
				ToastUtil.show(this,"设置成功!");
				finish();
			}
		} else if (id == R.id.btn_go_back) {
			finish();
		} else if (id == R.id.revert) {
			// Removing the key and reloading the resource defaults brings both URLs back to the
			// build's values.
			helper.remove("endpoint");
			EZGlobalProperties.USER_URL = getResources().getString(R.string.http_url);
			EZGlobalProperties.IMAGE_URL = getResources().getString(R.string.http_img_url);

			//重新初始化各个模块
			EzAuthHelper.init(this, EZGlobalProperties.USER_URL + "userapi");
			EzDrupalHelper.init(EZGlobalProperties.USER_URL + "userapi/", EZGlobalProperties.USER_URL + "userapi/");
			EzZoneHelper.init(this, EZGlobalProperties.USER_URL + "userapi/");
			EzChatHelper.init(getApplicationContext(), EZGlobalProperties.USER_URL + "userapi");
			Qz17ZoneHelper.init(this, EZGlobalProperties.USER_URL + "userapi/");
			ToastUtil.show(this,"重置成功!");
			finish();
		}
	}
}
