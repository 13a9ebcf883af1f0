/*
 * Handles username-and-password login. onViewCreated wires the views, refills the username saved
 * by the last successful login, and moves focus to the password field when a name was restored. On
 * the login button, onClick checks the input in order: name, password, the special-character test,
 * a byte length of 6 to 18, then the network. It then logs an analytics event and calls
 * EzAuthHelper.newLogin. On success the application gets the first chance to handle the result,
 * and the fragment's own loginSuccess runs only when the application returns false. The other two
 * buttons open the forgot-password and registration screens.
 */
package com.ez08.module.auth.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.EZApplication;
import com.ez08.activity.ControllerHelper;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.AnalysisPonit;
import com.ez08.tools.NetworkUtils;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.ez08.tools.UtilTools;
import com.ez08.view.MyDelEditetext;
import com.umeng.analytics.MobclickAgent;

import ez08.com.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginNewNewFragment extends Fragment implements View.OnClickListener{
	MyDelEditetext mName;
	MyDelEditetext mPassword;
	Button load_btn;
	ProgressDialog pDialog;
	Context mContext;
	TextView reset ;
	TextView regist_btn;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View  view = inflater.inflate(R.layout.fragment_login_new_new, container, false);
		// mContext is the host activity; toasts, the busy dialog and the preferences helper all
		// use it.
		mContext = getActivity();
		// The toolbar is retitled only when the host is LoginActivity, because only that class
		// exposes toolbar_title.
		if (getActivity()instanceof LoginActivity){
			((LoginActivity)getActivity()).toolbar_title.setText("账号密码登录");
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// application and helper are set here, before any click handler can use them.
		application = (EZApplication) getActivity().getApplication();
		helper= SharedPreferencesHelper.getInstance(mContext);
		mName = (MyDelEditetext) view.findViewById(R.id.userName_edit_new);
		mPassword = (MyDelEditetext) view.findViewById(R.id.passWord_edit_new);
		regist_btn = (TextView) view.findViewById(R.id.regist_btn_new);
		reset = (TextView) view.findViewById(R.id.code_load_btn_new);
		reset.setOnClickListener(this);
		// Refills the username stored under "username" by loginSuccess.
		if(mName!=null){
			mName.setText(helper.getValue("username"));

		}
		load_btn = (Button) view.findViewById(R.id.load_btn_new);

		//注册可见性
		boolean flag=getResources().getBoolean(R.bool.register_able);
		if(flag){
			regist_btn.setVisibility(View.VISIBLE);
		}else
		{
			regist_btn.setVisibility(View.INVISIBLE);
		}

		load_btn.setOnClickListener(this);
		regist_btn.setOnClickListener(this);
		mName.setNoPadding();
		mPassword.setNoPadding();
		//弹软键盘
		mName.postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftInput(mName);
			}
		}, 100);
		//设置焦点
		if (!mName.getText().toString().equals("")){
			mPassword.setFocusable(true);
			mPassword.setFocusableInTouchMode(true);
			mPassword.requestFocus();
			mPassword.requestFocusFromTouch();
		}else
		{
			mName.setFocusable(true);
			mName.setFocusableInTouchMode(true);
			mName.requestFocus();
			mName.requestFocusFromTouch();
		}
		// content must have at least two characters. The last two get grand_blue and the rest
		// lable_item_style; for a 10-character string that is 0–8 and 8–10.
		String content = getString(R.string.login_register);
		SpannableString ss = new SpannableString(content);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lable_item_style)), 0,
				content.length()-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grand_blue)), content.length()-2,
				content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	/**
	 * 获取输入焦点
	 */
	public void showSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager)
				view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	private EZApplication application;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.load_btn_new) {  //登陆按钮监听
			// Both values are trimmed, so input made only of whitespace counts as empty.
			final String lName=mName.getText().toString().trim();
			final String lpassword=mPassword.getText().toString().trim();

			if(TextUtils.isEmpty(lName)){
				Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
			} else
			if (TextUtils.isEmpty(lpassword)) {
				Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
			} else if(UtilTools.isSpecialCharerPassword(lpassword.trim()))//判断是否包含中文
			{
				Toast.makeText(mContext, "密码不包括中文,请重新输入!", Toast.LENGTH_LONG).show();
			} else if (lpassword.getBytes().length > 18) {  //账号密码长度限制
				Toast.makeText(mContext, "请输入长度不超过18位的密码", Toast.LENGTH_LONG).show();
			} else if (lpassword.getBytes().length < 6) {
				Toast.makeText(mContext, "请输入长度不少于6位的密码", Toast.LENGTH_LONG).show();
			}
			else if (!NetworkUtils.isNetworkAvaliable(getActivity())) {  //无网络
				ToastUtil.show(mContext,"登陆失败，请检查网络");
			} else {
				showBusyDialog();
				// The analytics event value is 0 for a login attempt and 2 for opening
				// registration.
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "login");
				MobclickAgent.onEventValue(getActivity(), AnalysisPonit.login, map, 0);
				EzAuthHelper.newLogin("",lName, lpassword, new Callback<String>() {
					@Override
					public void success(String data, Response response) {
						// dismissBusyDialog is called inside loginSuccess, so on this path the
						// dialog is dismissed only when the application returns false.
						boolean result=application.loginSuccess(mContext, data, response);
						if(!result){
							loginSuccess(lName);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						String message = error.getMessage();
						// Shows only the second colon-separated segment of the error message. For
						// "E:wrong:x" the user sees "wrong", and a message with no colon is shown
						// whole.
						if(message != null && message.contains(":")) {
							String[] listString = message.split(":", -1);
							SystemUtils.show_msg(getActivity(), listString[1]);
						}else{
							SystemUtils.show_msg(getActivity(), message);
						}
						dismissBusyDialog();
						// The dialog is closed before the application handles the failure.
						application.loginFailure(mContext, error);
					}
				});
			}
		} else if(v.getId()==R.id.code_load_btn_new){   //忘记密码
			startActivity(new Intent(getActivity(),ForgetActivity.class));
		} else if (v.getId() == R.id.regist_btn_new) {   //注册新用户
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "regist");
			MobclickAgent.onEventValue(getActivity(), AnalysisPonit.login, map, 2);
			startActivity(new Intent(getActivity(),RegisterActivity.class));
			Log.e("LoginActivity", "ToRegister");


		}
	}
	/**
	 * Records the analytics sign-in and stores the name for refill next time, then chooses the
	 * next screen. It always finishes the host activity at the end.
	 */
	private void loginSuccess(String lName) {

		dismissBusyDialog();
		MobclickAgent.onProfileSignIn(lName);

		helper.setValue("username", lName);

		// If the password-set flag is "0" or the nickname still starts with the default "用户"
		// prefix, the user goes to the second registration step. Otherwise the user goes to the
		// main page.
		if(EzAuthHelper.getEZDrupalUser().getSetPassFlag().equals("0")
				||EzAuthHelper.getEZDrupalUser().getNickName().startsWith("用户")
				){
			startActivity(new Intent(mContext,RegisterActivity2.class));

		}else {
			ControllerHelper.startActivity(getContext(), new Intent(),"main_page");

		}
		getActivity().finish();


	}

	private SharedPreferencesHelper helper;
	protected void showBusyDialog() {
		pDialog = new ProgressDialog(mContext);
		pDialog.setMessage("请稍候...");
		pDialog.setCancelable(true);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Uses the same thread check as LoginActivity, because show must run on the UI thread.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			pDialog.show();
		} else {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pDialog.show();

				}
			});

		}
	}

	protected void dismissBusyDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
		}
	}
}
