/*
 * Drives a login screen that takes a phone number and an SMS verification code. onCreateView binds
 * the views and prefills the saved username, onViewCreated keeps the login button disabled until
 * both fields are non-blank, and onClick dispatches on the view id. Requesting a code keeps the
 * session cookie from the response and starts a one-second Handler countdown that locks the code
 * link. Logging in sends that cookie with the phone and code, and on success saves the username
 * and opens either a second registration step or the main page. The callbacks share the cookie,
 * mCurrentTime and pDialog fields.
 */
package com.ez08.module.auth.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.EZApplication;
import com.ez08.activity.ControllerHelper;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.module.auth.activity.LoginNewNewFragment;
import com.ez08.module.auth.activity.RegisterActivity1;
import com.ez08.module.auth.activity.RegisterActivity2;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.AnalysisPonit;
import com.ez08.tools.DiaLogProgressUtils;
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

/**
 * One instance serves as the click listener for the code link, the login button, the account-login
 * link and the register link.
 */
public class LoginNewFragment  extends Fragment implements View.OnClickListener {

    /**
     * Assigned from getActivity() in onCreateView, and used later by toasts, dialogs and the
     * network callbacks.
     */
    Context mContext;
    MyDelEditetext mPhoneNum, mDentifyCode;


    Button lNext;
    TextView regist_btn;
    ProgressDialog pDialog;
    /**
     * Holds the last trimmed phone number read on a click; the login callback passes it to
     * loginSuccess.
     */
    String mMobile;
    private EZApplication application;
    private SharedPreferencesHelper helper;
    TextView lEndify;// 验证码
    TextView accountLogin;
    /**
     * Holds only the first ";"-separated part of the Set-Cookie header from the code request; it
     * stays null until a code request succeeds and is sent with every login attempt.
     */
    String cookie;


   RelativeLayout wx;
    RelativeLayout wb;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loginnew_step_1, container, false);

        helper = SharedPreferencesHelper.getInstance(mContext);
        application = (EZApplication) getActivity().getApplication();

        mPhoneNum = (MyDelEditetext) view.findViewById(R.id.sphone_num);
        mDentifyCode = (MyDelEditetext) view.findViewById(R.id.identify_code);
        lEndify= (TextView) view.findViewById(R.id.identify_click);
        lNext = (Button) view.findViewById(R.id.load_btn_new);
        accountLogin=(TextView) view.findViewById(R.id.code_load_btn_new);
        wx=(RelativeLayout)view.findViewById(R.id.wx);
        wb=(RelativeLayout)view.findViewById(R.id.wb);

        regist_btn = (TextView) view.findViewById(R.id.regist_btn_new);
        // 判断是否启动注册功能
        if (regist_btn != null) {
            regist_btn.setOnClickListener(this);
        }

        // The register_able boolean resource decides whether registration is offered; INVISIBLE
        // hides the link but keeps its space in the layout.
        boolean flag = getResources().getBoolean(R.bool.register_able);
        if (flag == true) {
            regist_btn.setVisibility(View.VISIBLE);
        } else {
            regist_btn.setVisibility(View.INVISIBLE);
        }

        if (mPhoneNum != null) {
            // Prefills the number saved under "username", which loginSuccess writes after a
            // successful login.
            mPhoneNum.setText(helper.getValue("username"));
        }

        lEndify.setOnClickListener ( this );
        lNext.setOnClickListener(this);
        accountLogin.setOnClickListener(this);
        mContext = getActivity();
        // The toolbar title is changed only when the host is LoginActivity; other hosts keep their
        // own title.
        if (getActivity() instanceof LoginActivity) {
            LoginActivity activity = (LoginActivity) getActivity();
            activity.toolbar_title.setText("快捷登录");
        }
        wx.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {

            }
        } );
        wb.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {

            }
        } );

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPhoneNum.addTextChangedListener ( new TextWatcher () {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Both watchers apply the same rule, so an edit to either field re-checks both:
                // the button is enabled only when neither trimmed field is empty.
                if (TextUtils.isEmpty ( mPhoneNum.getText ().toString ().trim () ) ||
                        TextUtils.isEmpty ( mDentifyCode.getText ().toString ().trim () )){

                    lNext.setClickable ( false );
                    lNext.setBackground ( getResources ().getDrawable ( R.drawable.grays_grand ) );
                }else{
                    lNext.setBackground ( getResources ().getDrawable ( R.drawable.red_grand ) );
                    lNext.setClickable ( true );
                }



            }
        });

        mDentifyCode.addTextChangedListener ( new TextWatcher () {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (TextUtils.isEmpty ( mPhoneNum.getText ().toString ().trim () ) ||
                        TextUtils.isEmpty ( mDentifyCode.getText ().toString ().trim () )){

                    lNext.setClickable ( false );
                    lNext.setBackground ( getResources ().getDrawable ( R.drawable.grays_grand ) );
                }else{
                    lNext.setBackground ( getResources ().getDrawable ( R.drawable.red_grand ) );
                    lNext.setClickable ( true );
                }

            }
        } );
        // Sets the starting state explicitly, because the watchers fire only on later edits; the
        // username prefilled above was set before they were attached, so the button starts grey
        // even when the phone field already has text.
        lNext.setBackground ( getResources ().getDrawable ( R.drawable.grays_grand ) );
        lNext.setClickable ( false );
        // The 100 ms delay gives the view time to attach and take focus before the soft keyboard
        // is requested.
        mPhoneNum.postDelayed ( new Runnable () {
            @Override
            public void run() {
                showSoftInput(mPhoneNum);
            }
        },100 );

    }
    public void showSoftInput(View v){
        ((InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, 0);

    }
    /**
     * Milliseconds left on the resend countdown; each timer message subtracts 1000, and it is
     * reset to 60000 when it reaches 0.
     */
    long mCurrentTime = 60 * 1000;// 计算验证码间隔倒计时 ： 第一次付默认为60s
    private final int WHAT_VERYCODE_TIMER = 103;// 倒计时标识

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown message so the handler does not update views after the
        // fragment is destroyed.
        handler.removeMessages(WHAT_VERYCODE_TIMER);
    }
    @Override
    public void onClick(View view) {
        // Only the length is checked, so any 11-character entry is sent to the code request.
        if (view.getId() == R.id.identify_click) {
            mMobile = mPhoneNum.getText().toString().trim();
            if (mMobile.length() == 11) {
                // 显示Dialog
                DiaLogProgressUtils.getDialogProgressUtils ().showBusyDialog(mContext);

                Map<String, String> map = new HashMap<>();
                map.put("type", "verifycode");
                MobclickAgent.onEventValue(getActivity(), AnalysisPonit.forget, map, 6);
                // On success the cookie is captured and the resend link is locked; on failure only
                // the dialog is dismissed and an error shown.
                EzAuthHelper.getVCodeNull(mMobile, new Callback<String>() {

                    @Override
                    public void success(String result, Response response) {
                        SystemUtils.show_msg(mContext, "验证码已经发送，请稍候");
                        // 取消 Dialog
                        DiaLogProgressUtils.getDialogProgressUtils ().dismissBusyDialog();
                        String set_cookie = null;
                        // Scans every header; if several are named Set-Cookie, the last one wins.
                        // For example, "sid=abc; path=/" yields "sid=abc".
                        for (int i = 0; i < response.getHeaders().size(); i++) {
                            if (response.getHeaders().get(i).getName().equals("Set-Cookie")) {
                                String[] temp = response.getHeaders().get(i).getValue().split(";");
                                set_cookie = temp[0];
                                Log.e("set-cookie", set_cookie);
                            }
                        }
                        // Stays null when the response has no Set-Cookie header.
                        cookie = set_cookie;
                        // Start the countdown one second from now, if the screen is still open. The
                        // link stays unclickable until the handler counts down to 0.
                        if (getActivity() == null) {
                            return;
                        }
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);

                        /**
                         * 关闭倒计时文本点击 改变文本字体颜色
                         */
                        lEndify.setClickable(false);
                        lEndify.setTextColor(getResources().getColor(R.color.lable_item_style));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // 取消 Dialog
                        DiaLogProgressUtils.getDialogProgressUtils ().dismissBusyDialog();
                        String msg = error.getMessage();
                        try {
                            // Shows the text after the first colon, e.g. "400 Bad Request: text"
                            // shows " text"; a null message or one without a colon throws, and the
                            // exception is only logged, so nothing is shown.
                            SystemUtils.show_msg(getActivity(), msg.toString().split(":")[1]);
                        } catch (Exception e) {
                            Log.e("", e.toString());
                        }
                    }
                });
            } else {
                Toast.makeText(mContext, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.setpass_next) {
            mMobile = mPhoneNum.getText().toString().trim();
            String vcode = mDentifyCode.getText().toString().trim();
            // The checks run in order: empty, then the UtilTools character test, then length, and
            // only the first failing one shows a toast.
            if (TextUtils.isEmpty(vcode)) {
                Toast.makeText(mContext, "请输入密码或验证码", Toast.LENGTH_SHORT).show();
            } else if (UtilTools.isSpecialCharerPassword( vcode.trim() ) ) {
                Toast.makeText(mContext, "密码或验证码不包括中文,请重新输入!", Toast.LENGTH_LONG).show();
            }
            else if (vcode.getBytes().length > 18) {
                Toast.makeText(mContext, "请输入长度不超过18位的密码", Toast.LENGTH_LONG).show();
            }
            else {
                showBusyDialog();

                Map<String, String> map = new HashMap<>();
                map.put("type", "next");
                MobclickAgent.onEventValue(getActivity(), AnalysisPonit.forget, map, 7);

                EzAuthHelper.newLogin(cookie, mMobile, vcode, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        // The application's loginSuccess decides the outcome; only a false result
                        // runs this fragment's own loginSuccess, which dismisses the dialog and
                        // navigates.
                        boolean flag = application.loginSuccess(mContext, s, response);
                        if (flag == false) {
                            loginSuccess(mMobile);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        String msg = error.getMessage();
                        // The colon check guarantees that index 1 exists after the split;
                        // otherwise the raw message is shown.
                        if (msg != null && msg.contains(":")) {
                            SystemUtils.show_msg(getActivity(), msg.toString().split(":", -1)[1]);
                        } else {
                            SystemUtils.show_msg(getActivity(), msg);
                        }
                        dismissBusyDialog();
                        application.loginFailure(mContext, error);
                    }
                });
            }
        } else if (view.getId() == R.id.code_load_btn_new) {
            // Swaps this fragment for LoginNewNewFragment in the host's R.id.container without
            // adding it to the back stack.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment fragment = new LoginNewNewFragment();
            fm.beginTransaction().replace(R.id.container, fragment).commit();
        }
        else if (view.getId() == R.id.load_btn_new) {
            mMobile = mPhoneNum.getText().toString().trim();
            String  vcode = mDentifyCode.getText().toString().trim();
            if (TextUtils.isEmpty(vcode)) {
                Toast.makeText(mContext, "请输入密码或验证码", Toast.LENGTH_SHORT).show();
            } else if (UtilTools.isSpecialCharerPassword( vcode.trim() ) ) {
                Toast.makeText(mContext, "密码或验证码不包括中文,请重新输入!", Toast.LENGTH_LONG).show();
            }
            else if (vcode.getBytes().length > 18) {
                Toast.makeText(mContext, "请输入长度不超过18位的密码", Toast.LENGTH_LONG).show();
            }
             else {
                showBusyDialog();

                Map<String, String> map = new HashMap<>();
                map.put("type", "next");
                MobclickAgent.onEventValue(getActivity(), AnalysisPonit.forget, map, 7);
                EzAuthHelper.newLogin(cookie, mMobile, vcode, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        boolean flag = application.loginSuccess(mContext, s, response);
                        if (flag == false) {
                            loginSuccess(mMobile);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // With no network, a generic connectivity toast replaces any server
                        // message.
                        if(!NetworkUtils.isNetworkAvaliable (getActivity()) ) {
                            ToastUtil.show("网络连接失败，请检查网络");
                            dismissBusyDialog();
                            application.loginFailure(mContext, error);
                        }else {
                            // Only a 401 produces a message: the body is compared with two fixed
                            // escaped prefixes, and any other 401 body falls back to the
                            // invalid-code text. Other statuses show nothing but still dismiss the
                            // dialog and notify the application.
                            if (error.getResponse() != null && error.getResponse().getStatus () == 401) {
                                System.out.println ( error.getBody ().toString () );
                                if (error.getBody ().toString ().startsWith ( "[\"\\u624b\\u673a\\u53f7\\u6216\\u9a8c\\u8bc1\\u7801\\u4e0d\\u6b63\\u786e\"]" )) {
                                    SystemUtils.show_msg ( mContext, "手机号或验证码不正确" );
                                } else if (error.getBody ().toString ().startsWith ( "[\"\\u7528\\u6237\\u540d/\\u624b\\u673a\\u53f7\\u6216\\u5bc6\\u7801\\u4e0d\\u6b63\\u786e\"]" )) {
                                    SystemUtils.show_msg ( mContext, "用户名/手机号或密码不正确" );
                                } else {
                                    SystemUtils.show_msg ( mContext, "无效的验证码" );
                                }
                            }
                            dismissBusyDialog();
                            application.loginFailure(mContext, error);
                        }
                    }
                });
            }
        }
        else if (view.getId() == R.id.regist_btn_new) {

            Map<String, String> map = new HashMap<>();
            map.put("type", "regist");
            MobclickAgent.onEventValue(getActivity(), AnalysisPonit.login, map, 2);

            // Opens the first registration step; this fragment stays in place behind it.
            this.startActivity(new Intent(getActivity(), RegisterActivity1.class));
            Log.e("LoginActivity", "ToRegister");
        }
    }

    /**
     * Order matters here: the dialog is closed, the analytics sign-in recorded and the username
     * saved before the activity check, so the next visit can prefill the number even if the
     * fragment is already detached.
     */
    private void loginSuccess(String lName) {
        dismissBusyDialog();
        MobclickAgent.onProfileSignIn(lName);
        helper.setValue ( "username", lName );
        if (getActivity() == null) {
            return;
        }
        // The user goes to the second registration step when the set-password flag is "0" or the
        // nickname still starts with "用户"; otherwise the main page opens.
        if (EzAuthHelper.getEZDrupalUser().getSetPassFlag().equals("0") || EzAuthHelper.getEZDrupalUser().getNickName().startsWith("用户") )/**账号设置密码      昵称是 “用户……”   两种情况跳转到第二步补充        */{
            startActivity ( new Intent( mContext, RegisterActivity2.class )  );
        }
        else{
            ControllerHelper.startActivity(getContext(), new Intent(), "main_page");
        }
        // Finishes the login activity after either route has been started, so back navigation does
        // not return to it.
        getActivity().finish ();
    }

    /**
     * A new dialog is created on every call, and pDialog keeps only the newest, so
     * dismissBusyDialog closes only the last one shown.
     */
    protected void showBusyDialog() {
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("请稍候...");
        pDialog.setCancelable(true);
        pDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        // show() must run on the main thread; calls from other threads are posted through
        // runOnUiThread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            pDialog.show();
        } else {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    pDialog.show();
                }
            });
        }
    }

    protected void dismissBusyDialog() {
        // Guards against dismissing before any dialog has been created.
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment and
     * processes only the countdown message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_VERYCODE_TIMER:
                    // Worked example: the first tick, 1 s after a successful code request, takes
                    // 60000 to 59000 and shows "59秒后重发". Ticks continue down to 1000, and the next
                    // tick reaches 0 and restores the link. That is 60 ticks in all.
                    mCurrentTime = mCurrentTime - 1000;// 每次减去1000毫秒
                    if (mCurrentTime <= 0) {// 判断当前是否已经倒数到0

                        lEndify.setText("获取验证码");
                        lEndify.setClickable(true);
                        lEndify.setTextColor(getResources().getColor(R.color.red));
                        // Resetting here lets the next code request start a full 60-second
                        // countdown.
                        mCurrentTime = 60 * 1000;// 每次倒计时初始化默认为60s
                    } else {// 延迟发送消息
                        // Each tick schedules the next one itself, so the countdown stops only
                        // when it reaches 0 or in onDestroy.
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        int exetime = (int) (mCurrentTime / 1000);
                        lEndify.setText(exetime + "秒后重发");
                    }

                    break;
            }
        }
    };
}
