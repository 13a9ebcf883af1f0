/*
 * Hosts the login screen. It picks a login fragment from an integer resource and places it in the
 * container. Both the toolbar back button and the hardware back key go through one click handler.
 * That handler uses the global must-login flag, the configured type, the visible fragment and
 * whether a user id exists to decide what to do: swap the password fragment back to the
 * verification fragment, finish, exit the process, or first fetch an anonymous user. Activity
 * results are passed to the Umeng share API for third-party login.
 */
package com.ez08.module.auth.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.fragment.LoginNewFragment;
import com.ez08.tools.EZGlobalProperties;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import ez08.com.R;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
	public static final int LOGIN_VERIFICATION = 0;
	public static final int LOGIN_PASSWORD = 1;
	public static final String LOGIN_TYPE = "type";
	RelativeLayout goback;
	ProgressDialog pDialog;
	Fragment fragment;
	public TextView toolbar_title;
	/**
	 * Starts as verification, but onCreate always overwrites it from the login_way integer
	 * resource.
	 */
	int type=LOGIN_VERIFICATION;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login1);
		// A resource value other than LOGIN_VERIFICATION or LOGIN_PASSWORD creates no fragment, so
		// fragment stays null.
		type=getResources().getInteger(R.integer.login_way);
		//设置登陆样式
		if(type==LOGIN_VERIFICATION){
			fragment=new LoginNewFragment();
		}else
		if(type==LOGIN_PASSWORD){
			fragment=new LoginNewNewFragment();
		}
		//设置统计场景类型
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		//退出键
		goback = (RelativeLayout) findViewById(R.id.btn_go_back);
		goback.setOnClickListener(this);
		toolbar_title = (TextView) findViewById(R.id.toolbar_title);
		toolbar_title.setText("登录");
		addFragment(fragment, R.id.container);
		goback.setVisibility(View.VISIBLE);
		// getFragment reads manager without a null check, so it can only be used after onCreate
		// has reached this line.
		manager=getSupportFragmentManager();
	}

	public void addFragment(Fragment newFragment,int layoutId) {
		//Fragment添加到Activity。
		this.getSupportFragmentManager().beginTransaction().add(layoutId, newFragment).commit();
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void showBusyDialog() {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("请稍候...");
		pDialog.setCancelable(true);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// ProgressDialog.show must run on the UI thread, so from any other thread the call is
		// posted there with runOnUiThread.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			pDialog.show();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pDialog.show();

				}
			});

		}
	}

	protected void dismissBusyDialog() {

		// The null check covers a dismiss request made before showBusyDialog ever ran.
		if (pDialog != null)
			pDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_go_back) {
			// On a must-login screen, the password fragment in verification mode steps back to the
			// verification fragment. Every other case finishes the activity and ends the whole
			// process with System.exit(0).
			if (EZGlobalProperties.mustLogin) {  //若必须登陆界面
				if(type==LOGIN_VERIFICATION){
					if(getFragment() instanceof LoginNewNewFragment){
						changeFragment();
					}else{
						finish();
						System.exit(0);
					}
				}else
					if(type==LOGIN_PASSWORD){
				finish();
				System.exit(0);}
			} else {  //非必须登陆界面
				// With no uid, an anonymous user is fetched first. The screen closes only on
				// success; on failure it stays open and shows a toast.
				if (EzAuthHelper.getUid() == null) {

					showBusyDialog();
					EzAuthHelper.startContect(new Callback<String>() {

						@Override
						public void success(String s, Response response) {
							dismissBusyDialog();
							finish();
						}

						@Override
						public void failure(RetrofitError error) {
							dismissBusyDialog();
							Toast.makeText(LoginActivity.this, "获取匿名用户失败", Toast.LENGTH_SHORT).show();

						}
					});
				}else{
					// A logged-in user on the password fragment goes back to the verification
					// fragment instead of leaving.
					if(getFragment() instanceof LoginNewNewFragment){
						changeFragment();
					}else{
						finish();
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//第三方登录
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hardware back key reuses the back button's handler, so it follows the same rules.
		goback.performClick();
	}


	private FragmentManager manager;
	/**
	 * Returns the first non-null, visible fragment in the manager's list, or null when none is
	 * visible.
	 */
	public Fragment getFragment(){
		Fragment f=null;
		List<Fragment> list = manager.getFragments();
		//find current fragment
		for(Fragment fragment:list){
			if(fragment!=null&&fragment.isVisible()){
				return fragment;
			}
		}
		return f;
	}

	/**
	 * 切换到LoginNewFragment
	 */
	private void changeFragment() {

		// replace removes whatever is in the container, including the password fragment, and puts
		// in a new verification fragment.
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = new LoginNewFragment();
		fm
				.beginTransaction()
				//用fragment替换容器中的内容
				.replace(R.id.container, fragment).commit();
	}
}
