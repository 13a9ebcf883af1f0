/*
 * First registration step: the user enters a phone number, requests a verification code, then
 * submits that code with an optional invite code to log in and continue to RegisterActivity2. The
 * code request captures a session cookie from the Set-Cookie header, and the login call sends that
 * cookie back. The phone number and cookie are saved across recreation. A Handler counts down once
 * per second and keeps the request button disabled until the count reaches zero. Next is enabled
 * only while both the phone and code fields hold non-blank text.
 */
package com.ez08.module.auth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.EZApplication;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.AnalysisPonit;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.ez08.view.MyDelEditetext;
import com.umeng.analytics.MobclickAgent;

import ez08.com.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterActivity1 extends AppCompatActivity implements View.OnClickListener {

    //验证码的倒计时时间
    long mCurrentTime = 60 * 1000;
    Context mContext;
    private EZApplication application;
    /**
     * Message code for the countdown ticks; onDestroy removes pending ones so no tick touches
     * views after the activity is gone.
     */
    private final int WHAT_VERYCODE_TIMER = 103;

    RelativeLayout btnGoBack;
    MyDelEditetext mPhoneNum;
    MyDelEditetext mDentifyCode;
    MyDelEditetext mInvateCode;
    TextView lEndify;
    Button lNext;
    /**
     * First segment of the Set-Cookie header from the code request, passed to newLogin1; stays
     * null if no code was requested or the response had no such header.
     */
    String cookie;
    /**
     * Set when the code is requested and kept across recreation, so Next sends that number even if
     * the phone field was edited afterwards.
     */
    String mMobile;
    /**
     * Null when the invite field is blank, otherwise its trimmed text.
     */
    String invateCode;
    private SharedPreferencesHelper helper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);
        mContext = this;
        // Restores the values written in onSaveInstanceState so a recreated activity still logs in
        // with the same number and session cookie.
        if (savedInstanceState != null) {
            mMobile = savedInstanceState.getString("mMobile");
            cookie = savedInstanceState.getString("cookie");
        }
        application = (EZApplication) getApplication();
        helper = SharedPreferencesHelper.getInstance(mContext);
        btnGoBack = (RelativeLayout) findViewById(R.id.btn_go_back);
        btnGoBack.setOnClickListener(this);
        mPhoneNum = (MyDelEditetext) findViewById(R.id.sphone_num);
        mDentifyCode = (MyDelEditetext) findViewById(R.id.identify_code);
        mInvateCode = (MyDelEditetext) findViewById(R.id.invate_code);
        lEndify = (TextView) findViewById(R.id.identify_click);
        lNext = (Button) findViewById(R.id.setpass_next);
        lEndify.setOnClickListener(this);
        lNext.setOnClickListener(this);

        // Both watchers run the same check so editing either field re-evaluates Next: it becomes
        // clickable only when both trimmed fields are non-empty.
        mPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(mPhoneNum.getText().toString().trim()) && !TextUtils.isEmpty(mDentifyCode.getText().toString().trim())) {
                    lNext.setBackground(getResources().getDrawable(R.drawable.red_grand));
                    lNext.setClickable(true);
                } else {
                    lNext.setClickable(false);
                    lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
                }
            }
        });
        mDentifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(mPhoneNum.getText().toString().trim()) && !TextUtils.isEmpty(mDentifyCode.getText().toString().trim())) {
                    lNext.setBackground(getResources().getDrawable(R.drawable.red_grand));
                    lNext.setClickable(true);
                } else {
                    lNext.setClickable(false);
                    lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
                }
            }
        });
        // Needed because the watchers fire only on edits, and setOnClickListener above made the
        // button clickable; this disables it until both fields are filled.
        lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
        lNext.setClickable(false);


        // Queued on the view with a 100 ms delay rather than called directly during onCreate.
        mPhoneNum.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(mPhoneNum);
            }
        }, 100L);
    }

    public void showSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The anonymous Handler holds a reference to this activity, so pending ticks must be
        // dropped here.
        handler.removeMessages(WHAT_VERYCODE_TIMER);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mMobile", mMobile);
        outState.putString("cookie", cookie);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_go_back) { //返回
            finish();
        } else if (id == R.id.identify_click) {
            // 发送验证码
            mMobile = mPhoneNum.getText().toString().trim();
            // Only the length is checked: "1380013800" (10 digits) gets the toast, while any
            // 11-character text is sent.
            if (mMobile.length() == 11) {
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
                Map<String, String> map = new HashMap<>();
                map.put("type", "verifycode");
                // Records an analytics event for the code request before the network call.
                MobclickAgent.onEventValue(mContext, AnalysisPonit.register, map, 3);
                EzAuthHelper.getVCodeNull(mMobile, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        SystemUtils.show_msg(mContext, "验证码已经发送，请稍候 ");
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        String str = null;
                        // Scans every header; if several are named Set-Cookie, the last one wins.
                        // Only the part before the first ';' is kept, so "SID=abc; Path=/" becomes
                        // "SID=abc".
                        for (int i = 0; i < response.getHeaders().size(); i++) {
                            if (response.getHeaders().get(i).getName().equals("Set-Cookie")) {
                                String[] temp = response.getHeaders().get(i).getValue().split(";");
                                str = temp[0];
                                Log.e("set-cookie", str);
                            }
                        }
                        // A response without the header leaves any earlier cookie in place.
                        if (str != null) {
                            cookie = str;
                        }
                        // Starts the countdown with its first tick one second from now; the
                        // request button stays disabled until the handler re-enables it.
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        lEndify.setClickable(false);
                        lEndify.setTextColor(getResources().getColor(R.color.lable_item_style));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        String msg = error.getMessage();
                        try {
                            // Shows the text after the first ':' of the error message; a message
                            // with no colon, or a null one, throws and is only logged.
                            SystemUtils.show_msg(mContext, msg.toString().split(":")[1]);
                        } catch (Exception e) {
                            Log.e("", e.toString());
                        }
                    }
                });
            } else {
                Toast.makeText(mContext, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.setpass_next) {
            // 验证验证码，自动登录
            final String vcode = mDentifyCode.getText().toString().trim();
            DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
            Map<String, String> map = new HashMap<>();
            map.put("type", "next");

            MobclickAgent.onEventValue(mContext, AnalysisPonit.register, map, 4);
            if (vcode.equals("")) {
                SystemUtils.show_msg(mContext, "验证码不能为空");
            }
            // A blank invite code is sent as null rather than an empty string.
            if (mInvateCode.getText().toString().trim().equals("")) {
                invateCode = null;
            } else {
                invateCode = mInvateCode.getText().toString().trim();
            }
            // Sends mMobile as captured when the code was requested, not the current field text,
            // together with that request's cookie.
            EzAuthHelper.newLogin1(cookie, mMobile, vcode, invateCode, new Callback<String>() {
                @Override
                public void success(String loginSuc, Response response) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    // The application handles the response first; only when it returns false does
                    // this activity record the user and move on to step two.
                    boolean isSuc = application.loginSuccess(mContext, loginSuc, response);
                    if (!isSuc) {
                        loginSuccess(mMobile);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    String str = error.getMessage();
                    // The -1 limit keeps empty pieces, so "400: bad code" shows " bad code"; a
                    // null or colon-free message is shown as it is.
                    if (str != null && str.contains(":")) {
                        SystemUtils.show_msg(mContext, str.toString().split(":", -1)[1]);
                    } else {
                        SystemUtils.show_msg(mContext, str);
                    }
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    application.loginFailure(mContext, error);
                }
            });
        }
    }

    /**
     * Starts a profile sign-in with the number, stores it under "username", and opens step two
     * without finishing, so Back returns to this screen.
     */
    private void loginSuccess(String mMobile) {
        MobclickAgent.onProfileSignIn(mMobile);
        helper.setValue("username", mMobile);
        startActivity(new Intent(mContext, RegisterActivity2.class));
    }

    /**
     * Each tick subtracts 1000 ms: from 60000 the first shows 59, and ticks reschedule only while
     * time remains. At zero the label and colour are restored, the button is re-enabled, and the
     * time is reset to 60000 for the next request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_VERYCODE_TIMER:
                    mCurrentTime -= 1000;
                    if (mCurrentTime <= 0) {
                        lEndify.setText("获取验证码");
                        lEndify.setClickable(true);
                        lEndify.setTextColor(getResources().getColor(R.color.red));
                        mCurrentTime = 60 * 1000;
                    } else {
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        int time = (int) (mCurrentTime / 1000);
                        lEndify.setText(time + "秒后重发");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics library can track this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
