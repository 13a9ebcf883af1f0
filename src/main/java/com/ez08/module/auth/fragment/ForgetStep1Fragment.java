/*
 * Runs the first step of password recovery: it requests an SMS code for an 11-digit number, then
 * verifies the typed code before moving on. Clicking the code label calls
 * EzAuthHelper.getVCodeNull, stores the cookie from the response and starts a 60-second countdown
 * driven by handler messages. Clicking next calls EzAuthHelper.checkVCode and, on success, asks
 * ForgetActivity to show ForgetStep2Fragment with the number and code. Two text watchers keep next
 * clickable only while both fields hold non-blank text.
 */
package com.ez08.module.auth.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.ForgetActivity;
import com.ez08.tools.AnalysisPonit;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SystemUtils;
import com.ez08.view.MyDelEditetext;
import com.umeng.analytics.MobclickAgent;

import ez08.com.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class ForgetStep1Fragment extends Fragment implements View.OnClickListener {

    MyDelEditetext mPhoneNum;
    MyDelEditetext mDentifyCode;
    TextView lEndify;
    Button lNext;
    /**
     * Holds the number captured when a code was requested. The verify step sends this value, not
     * the phone field's current text, so it stays null until the code label has been clicked.
     */
    String mMobile;
    Context mContext;
    ProgressDialog mProgressDialog;
    //验证码计时器相关
    long mCurrentTime = 60 * 1000;
    private final int WHAT_VERYCODE_TIMER = 103;
    /**
     * Each WHAT_VERYCODE_TIMER message subtracts one second and reposts itself one second later
     * until the count reaches zero. For example, the first message after a successful request
     * leaves 59000 and shows 59秒后重发. The sixtieth message leaves 0, re-enables the label, turns it
     * red and resets the counter, and posts nothing more.
     */
    private Handler handler = new Handler() {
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
                        int seconds = (int) (mCurrentTime / 1000);
                        lEndify.setText(seconds + "秒后重发");
                    }
                    break;
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_step_1, container, false);
        mPhoneNum = (MyDelEditetext) view.findViewById(R.id.sphone_num);
        mDentifyCode = (MyDelEditetext) view.findViewById(R.id.identify_code);
        lEndify = (TextView) view.findViewById(R.id.identify_click);
        lNext = (Button) view.findViewById(R.id.setpass_next);
        lEndify.setOnClickListener(this);
        lNext.setOnClickListener(this);
        mContext = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both watchers apply the same rule, so editing either field re-evaluates the pair:
        // trimmed text in both fields enables next, otherwise next is greyed and unclickable.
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
                    //可点击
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
                    //可点击
                    lNext.setBackground(getResources().getDrawable(R.drawable.red_grand));
                    lNext.setClickable(true);
                } else {
                    lNext.setClickable(false);
                    lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
                }
            }
        });
        // Sets the starting state before any typing, because the watchers only fire on edits.
        lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
        lNext.setClickable(false);
        // Posted with a 100 ms delay so the keyboard request runs after the view has been attached
        // and laid out.
        mPhoneNum.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(mPhoneNum);
            }
        }, 100);
    }

    public void showSoftInput(View view) {
        android.view.inputmethod.InputMethodManager inputManager = (android.view.inputmethod.InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending tick so the countdown stops updating lEndify once the fragment is
        // destroyed.
        handler.removeMessages(WHAT_VERYCODE_TIMER);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.identify_click) {
                //点击获取验证码
                mMobile = mPhoneNum.getText().toString().trim();
                //手机号验证
                if (mMobile.length() == 11) {
                    //进度转圈
                    DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
                    Map<String, String> map = new HashMap<>();
                    map.put("type", "verifycode");
                    MobclickAgent.onEventValue(getActivity(), AnalysisPonit.forget, map, 6);
                    EzAuthHelper.getVCodeNull(mMobile, new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            SystemUtils.show_msg(mContext, "验证码已经发送，请稍候");
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            //设置cookie
                            String set_cookie = null;
                            // Scans every header. When there are several Set-Cookie headers the
                            // last one wins, and only its part before the first ';' is kept; for
                            // example, "a=b; Path=/" gives "a=b".
                            for (int i = 0; i < response.getHeaders().size(); i++) {
                                if (response.getHeaders().get(i).getName().equals("Set-Cookie")) {
                                    String temp = response.getHeaders().get(i).getValue();
                                    String[] tk = temp.split(";");
                                    set_cookie = tk[0];
                                    Log.e("set-cookie", set_cookie);
                                }
                            }
                            // Overwrites the shared cookie even when no Set-Cookie header was
                            // found, in which case it becomes null.
                            EZGlobalProperties.cookie = set_cookie;
                            //计时器
                            if (getActivity() == null) {
                                return;
                            }
                            handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                            lEndify.setClickable(false);
                            lEndify.setTextColor(getResources().getColor(R.color.lable_item_style));
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            //进度转圈
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            String errormsgs = error.getMessage();
                            try {
                                // Shows the text after the first ':' of the error message. A null
                                // message, or one with no ':', throws here; that exception is
                                // caught and only logged.
                                SystemUtils.show_msg(getActivity(), errormsgs.toString().split(":")[1]);
                            } catch (Exception e) {
                                Log.e("", e.toString());
                            }

                        }
                    });

                } else {
                    Toast.makeText(mContext, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
                }
        } else if (id == R.id.setpass_next) {

                //点击下一步
                final String vcode = mDentifyCode.getText().toString().trim();
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
                Map<String, String> map = new HashMap<>();
                map.put("type", "next");
                MobclickAgent.onEventValue(getActivity(), AnalysisPonit.forget, map, 7);
                // Sends the saved mMobile together with the freshly typed code. The busy dialog is
                // dismissed first on both outcomes.
                EzAuthHelper.checkVCode(mMobile, vcode, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        //进度转圈
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        SystemUtils.show_msg(mContext, "下一步");
                        if (getActivity() == null) {
                            return;
                        }
                        //跳转到下一步
                        ((ForgetActivity) getActivity()).addFragment(ForgetStep2Fragment.getInstance(mMobile, vcode), R.id.container);
                        ((ForgetActivity) getActivity()).changeTitle("设置新密码");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        //进度转圈
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        // Only a 401 reply shows a message. Network errors and other statuses just
                        // close the dialog without telling the user.
                        if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                            SystemUtils.show_msg(mContext, "无效的验证码");
                        }
                    }
                });
        }
    }
}
