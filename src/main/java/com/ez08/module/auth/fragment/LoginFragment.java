/*
 * Runs the login screen: it checks the typed user name and password locally, then calls
 * EzAuthHelper.login. A successful login is passed to the application; if that accepts it, desktop
 * data is fetched and stored locally, or on a 404 the local data is uploaded instead. Every
 * successful path ends in loginSuccess, which saves the user name, opens the main page and
 * finishes the host activity. A busy dialog is shown before the request and dismissed on success
 * or failure. The forget and register links open their own activities and log an analytics event.
 */
package com.ez08.module.auth.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.ez08.module.auth.activity.ForgetActivity;
import com.ez08.module.auth.activity.RegisterActivity;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.AnalysisPonit;
import com.ez08.tools.DeskTopUtils;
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

public class LoginFragment extends Fragment implements View.OnClickListener{
    /**
     * Set in onCreateView, which runs before onViewCreated, so it is ready when onViewCreated
     * builds the preferences helper from it.
     */
    Context mContext;
    MyDelEditetext mName,mPassword;
    TextView regist_btn,forget_pass;
    Button load_btn;
    /**
     * Replaced on each showBusyDialog call, so dismissBusyDialog only closes the most recent
     * dialog.
     */
    ProgressDialog pDialog;
    private SharedPreferencesHelper helper;
    private EZApplication application;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mContext = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        application = (EZApplication) getActivity().getApplication();
        helper = SharedPreferencesHelper.getInstance(mContext);
        mName = (MyDelEditetext) view.findViewById(R.id.userName_edit);
        mPassword = (MyDelEditetext) view.findViewById(R.id.passWord_edit);
        regist_btn = (TextView) view.findViewById(R.id.regist_btn);
        if(mName != null){
            // Prefills the name stored under "username", which loginSuccess writes after each
            // login.
            mName.setText(helper.getValue("username"));
        }
        //未登陆情况下获取用户名
        forget_pass = (TextView) view.findViewById(R.id.forget_pass);
        load_btn =  (Button)  view.findViewById(R.id.load_btn);
        forget_pass.setOnClickListener(this);
        load_btn.setOnClickListener(this);
        regist_btn.setOnClickListener(this);

        mName.setNoPadding();
        mPassword.setNoPadding();

        //输入框获得焦点，延时加载键盘
        mName.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(mName);
            }
        },100);
        //用户名输入框有内容，密码输入框获得焦点
        if(!mName.getText().toString().equals("")){
            mPassword.setFocusable(true);
            mPassword.setFocusableInTouchMode(true);
            mPassword.requestFocus();
            mPassword.requestFocusFromTouch();
        }
        String content = getString(R.string.login_register);
        SpannableString ss = new SpannableString(content);
        //设置字体前半部分的颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.lable_item_style));
        // The last two characters of the string get grand_blue and the rest gets lable_item_style;
        // for an 8-character string, indices 0 to 6 take the first colour and 6 to 8 the second. A
        // string shorter than two characters would give a negative index here.
        ss.setSpan(colorSpan, 0, content.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.grand_blue));
        ss.setSpan(colorSpan1, content.length() - 2, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regist_btn.setText(ss);
    }
    /**
     * 输入框获得焦点,显示键盘
     */
    public void showSoftInput(View view){
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 make a plain request to show the keyboard for this view.
        inputManager.showSoftInput(view, 0);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.load_btn) {//登陆
            // Both values are trimmed, so surrounding spaces never count toward the length checks
            // below.
            final String lName = mName.getText().toString().trim();
            final String lpassword = mPassword.getText().toString().trim();
            // The checks run in order; the first one that fails shows its toast, and no request is
            // sent.
            if (TextUtils.isEmpty(lName)) {
                Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(lpassword)) {
                Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
            } else if (UtilTools.isSpecialCharerPassword(lpassword.trim())) {
                Toast.makeText(mContext, "密码不包括中文,请重新输入!", Toast.LENGTH_LONG).show();
            } else if (lpassword.getBytes().length > 18) {
                Toast.makeText(mContext, "请输入长度不超过14位的密码", Toast.LENGTH_LONG).show();
            } else if (lpassword.getBytes().length < 6) {
                Toast.makeText(mContext, "请输入长度不少于6位的密码", Toast.LENGTH_LONG).show();
            } else if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
                ToastUtil.show(mContext,"登陆失败，请检查网络");
            }else{
                // Every later path either reaches loginSuccess or the failure callback, and both
                // of those dismiss this dialog.
                showBusyDialog();
               // HashMap反应登陆方式
                Map<String,String> map  = new HashMap<String,String>();
                map.put("type", "login");
                // Login logs event value 0, forget logs 1 and register logs 2, all under the same
                // analytics point with a distinguishing "type".
                MobclickAgent.onEventValue(getActivity(), AnalysisPonit.login, map, 0);

                EzAuthHelper.login(lName, lpassword, new Callback<String>() {
                    @Override
                    public void success(String o, Response response) {
                        // The application decides whether the reply counts as a login; if it does
                        // not, desktop sync is skipped and loginSuccess runs directly.
                        boolean result = application.loginSuccess(mContext, o, response);
                        if(result){
                            //向平台获取桌面数据
                            EzAuthHelper.getDestop( new Callback<String>() {
                                @Override
                                public void success(String s, Response response) {
                                    // Stores the server desktop data locally; both outcomes
                                    // continue to loginSuccess, so a storage failure never blocks
                                    // entry.
                                    DeskTopUtils.putLocalData(getActivity(), s, new Callback<String>() {
                                        @Override
                                        public void success(String s, Response response) {
                                            Log.e("LoginFragment", "desktop 替换成功");
                                            loginSuccess(lName);
                                        }
                                        @Override
                                        public void failure(RetrofitError error) {

                                            Log.e("LoginFragment", "desktop 替换失败");
                                            loginSuccess(lName);
                                        }
                                    });
                                }
                                @Override
                                public void failure(RetrofitError error) {
                                    // Only an HTTP 404 response leads to uploading the local
                                    // desktop data. The return stops the loginSuccess call below
                                    // from running a second time.
                                    if(error!=null && error.getResponse()!=null){
                                        if(error.getResponse().getStatus()==404){
                                            DeskTopUtils.updateLocalData(getActivity(), new Callback<String>() {
                                                @Override
                                                public void success(String s, Response response) {
                                                    Log.e("LoginFragment", "desktop 上传成功");
                                                loginSuccess(lName);
                                                }
                                                @Override
                                                public void failure(RetrofitError error) {
                                                    Log.e("LoginFragment", "desktop 上传失败");
                                                    loginSuccess(lName);
                                                }
                                            });
                                            return;
                                        }
                                    }
                                    // A missing response or any other status goes straight to
                                    // loginSuccess.
                                    loginSuccess(lName);
                                }
                            });
                        }else {
                            loginSuccess(lName);
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {

                        // The message is split on ":" and the second part is shown. A message with
                        // no colon, or a null one, throws here; the catch logs it, and the dialog
                        // is still dismissed below.
                        String msg = error.getMessage();
                        try{
                            SystemUtils.show_msg(getActivity(),msg.toString().split(":")[1]);
                        }catch (Exception e){
                            Log.e("",e.toString());
                        }
                        dismissBusyDialog();
                        // Handed to the application only after the dialog is closed.
                        application.loginFailure(mContext, error);
                    }
                });
            }

        } else if (v.getId() == R.id.forget_pass) {
            Map<String,String> map  = new HashMap<String,String>();
            map.put("type", "forget");
            MobclickAgent.onEventValue(getActivity(), AnalysisPonit.login, map, 1);
            startActivity(new Intent(getActivity(), ForgetActivity.class));
        } else if (v.getId() == R.id.regist_btn) {
            Map<String,String> map  = new HashMap<String,String>();
            map.put("type", "regist");
            MobclickAgent.onEventValue(getActivity(), AnalysisPonit.login, map, 2);
            startActivity(new Intent(getActivity(), RegisterActivity.class));
            Log.e("LoginActivity","ToRegister");
        }
    }
    /**
     * 登陆、存数据、跳转
     */
    private void loginSuccess(String lName){
        dismissBusyDialog();
        MobclickAgent.onProfileSignIn(lName);
        helper.setValue("username", lName);
        // Network callbacks can arrive after the fragment has left its activity; in that case
        // there is nothing to start or finish.
        if (getActivity() == null) {
            return;
        }
        // Opens the screen that ControllerHelper maps to "main_page", then finishes the login
        // activity so Back does not return to it.
        ControllerHelper.startActivity(getContext(),new Intent(),"main_page");
        getActivity().finish();
    }
    /**
     * Builds a new cancelable spinner each time and shows it directly on the main thread, or posts
     * the show to the UI thread from any other thread.
     */
    protected void showBusyDialog() {
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("请稍候...");
        pDialog.setCancelable(true);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        if(Thread.currentThread() == Looper.getMainLooper().getThread()){
            pDialog.show();
        }else{
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pDialog.show();
                }
            });
        }
    }
    protected void dismissBusyDialog() {
        // Guards against a call made before any dialog was created.
        if (pDialog != null)
            pDialog.dismiss();
    }
}
