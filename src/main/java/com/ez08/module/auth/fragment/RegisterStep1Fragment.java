/*
 * Runs the first registration step, in which the user enters a phone number, a verification code
 * and an invite code. The code link checks that the number has 11 characters and asks the server
 * to send a code. It copies the session from the Set-Cookie header into EZGlobalProperties.cookie
 * and starts a 60-second countdown driven by a Handler. Next is enabled only while the phone and
 * code fields are both non-empty. It sends the number, code and invite code to check2Code, and a
 * "true" result adds RegisterStep2Fragment to RegisterActivity. mMobile is set only when a code is
 * requested, so Next checks the number from the last request and not the current text of the phone
 * field.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.RegisterActivity;
import com.ez08.module.auth.model.Result;
import com.ez08.tools.AnalysisPonit;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SystemUtils;
import com.ez08.view.MyDelEditetext;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import ez08.com.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class RegisterStep1Fragment extends Fragment implements View.OnClickListener {
    Context mContext;
    TextView lEndify;
    Button lNext;
    MyDelEditetext mPhoneNum;
    MyDelEditetext mDentifyCode;
    MyDelEditetext mInvateCode;
    ProgressDialog mProgressDialog;

    /**
     * Set in the code-request branch and read by Next and by the step-2 fragment arguments; it
     * stays null until a code has been requested.
     */
    String mMobile;
    /**
     * Milliseconds left in the countdown, reset to 60000 once it runs out.
     */
    long mCurrentTime = 60000;

    private final int WHAT_VERYCODE_TIMER = 103;
    /**
     * Each message subtracts 1000 and, while time remains, re-posts itself one second later. From
     * 60000 the first message leaves 59000 and shows 59, and the label counts down to 1. The
     * message that reaches 0 makes the link clickable again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_VERYCODE_TIMER:
                    mCurrentTime = mCurrentTime - 1000;
                    if (mCurrentTime <= 0) {
                        lEndify.setText("获取验证码");
                        lEndify.setClickable(true);
                        lEndify.setTextColor(getResources().getColor(R.color.red));
                        // Reset so the next request starts a full 60 seconds again.
                        mCurrentTime = 60000;
                    } else {
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        int count = (int) (mCurrentTime / 1000);
                        lEndify.setText(count + "秒后重发");
                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_register_step_1, container, false);
        mPhoneNum = (MyDelEditetext) view.findViewById(R.id.sphone_num);
        mDentifyCode = (MyDelEditetext) view.findViewById(R.id.identify_code);
        mInvateCode = (MyDelEditetext) view.findViewById(R.id.invate_code);
        lEndify = (TextView) view.findViewById(R.id.identify_click);
        lNext = (Button) view.findViewById(R.id.setpass_next);
        lEndify.setOnClickListener(this);
        lNext.setOnClickListener(this);
        // Taken once here and used for toasts and the busy dialog in callbacks that may run later.
        mContext = getActivity();

        return view;

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers apply the same rule, and the invite field plays no part: Next is
                // clickable and red only when both trimmed fields are non-empty.
                if (TextUtils.isEmpty(mPhoneNum.getText().toString().trim()) || TextUtils.isEmpty(mDentifyCode.getText().toString().trim())) {
                    lNext.setClickable(false);
                    lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
                } else {
                    lNext.setBackground(getResources().getDrawable(R.drawable.red_grand));
                    lNext.setClickable(true);
                }
            }
        });
        mDentifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mPhoneNum.getText().toString().trim()) || TextUtils.isEmpty(mDentifyCode.getText().toString().trim())) {
                    lNext.setClickable(false);
                    lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
                } else {
                    lNext.setBackground(getResources().getDrawable(R.drawable.red_grand));
                    lNext.setClickable(true);
                }
            }
        });
        // The watchers react only to edits, so Next starts out disabled and gray.
        lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
        lNext.setClickable(false);

        // The keyboard request is posted to the phone field with a 100 ms delay rather than made
        // directly during view setup.
        mPhoneNum.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(mPhoneNum);
            }
        }, 100);
    }


    public void showSoftInput(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending countdown tick so the handler stops updating the views once the fragment
        // is destroyed.
        handler.removeMessages(WHAT_VERYCODE_TIMER);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.identify_click) {
            mMobile = mPhoneNum.getText().toString().trim();
            // Only the trimmed length is checked: any 11 characters pass, and every other length
            // only shows the toast.
            if (mMobile.length() != 11) {
                Toast.makeText(mContext, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
            } else {
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
                Map<String, String> map = new HashMap<>();
                map.put("type", "verifycode");
                // Analytics event for this screen, with value 3 for a code request; Next sends
                // value 4.
                MobclickAgent.onEventValue(getActivity(), AnalysisPonit.register, map, 3);
                EzAuthHelper.getVCodeByRegister(mMobile, new Callback<String>() {
                    @Override
                    public void success(String result, Response response) {
                        SystemUtils.show_msg(mContext, "验证码已经发送，请稍候 ");
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        String sessionString = null;
                        // Every header is scanned and the last Set-Cookie wins; only the part
                        // before the first ';' is kept, e.g. "SID=abc; path=/" gives "SID=abc". If
                        // there is no such header, the previous cookie stays.
                        for (int i = 0; i < response.getHeaders().size(); i++) {
                            if (response.getHeaders().get(i).getName().equals("Set-Cookie")) {
                                String[] temp = response.getHeaders().get(i).getValue().split(";");
                                sessionString = temp[0];
                            }
                        }
                        if (sessionString != null) {
                            EZGlobalProperties.cookie = sessionString;
                        }
                        // The countdown starts only after the code was sent, and only while the
                        // screen is still open. The link stays unclickable until it ends.
                        if (getActivity() == null) {
                            return;
                        }
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        lEndify.setClickable(false);
                        lEndify.setTextColor(getResources().getColor(R.color.lable_item_style));

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        // Shows the text after the first ':' of the error message, e.g. "400: bad
                        // number" shows " bad number". A null message or one without ':' throws,
                        // and that is only logged.
                        String msg = error.getMessage();
                        try {
                            SystemUtils.show_msg(getActivity(), msg.toString().split(":")[1]);
                        } catch (Exception e) {
                            Log.e("", e.toString());
                        }
                    }
                });
            }
        } else if (id == R.id.setpass_next) {
            String vcode = mDentifyCode.getText().toString().trim();
            final String invite = mInvateCode.getText().toString().trim();
            // The busy dialog and analytics event come before any check, so every tap sends a
            // check request.
            DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
            Map<String, String> map = new HashMap<>();
            map.put("type", "next");
            MobclickAgent.onEventValue(getActivity(), AnalysisPonit.register, map, 4);


            if (vcode.equals("")) {
                SystemUtils.show_msg(mContext, "验证码不能为空");
            }

            // Uses the number saved at the last code request together with the current code and
            // invite texts.
            EzAuthHelper.check2Code(mMobile, vcode, invite, new Callback<String>() {
                @Override
                public void success(String json, Response response) {

                    Gson gson = new Gson();
                    Result result = gson.fromJson(json, Result.class);

                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();

                    // Step 2 is added only when the result string is exactly "true" and the
                    // screen is still open. Any other result just closes the busy dialog.
                    if (result.getResult().equals("true")) {
                        SystemUtils.show_msg(mContext, "下一步");
                        if (getActivity() == null) {
                            return;
                        }
                        ((RegisterActivity) getActivity()).add2(RegisterStep2Fragment.getInstance(mMobile, vcode, invite), R.id.container);
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    // Only a 401 with a body shows a message; every other failure just closes the
                    // dialog.
                    if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401 && error.getBody() != null) {
                        // A body that starts with the escaped string literal here gets the
                        // invite-code message; any other 401 body gets the invalid-code message.
                        if (error.getBody().toString().startsWith("[\"\\u9080\\u8bf7")) {
                            SystemUtils.show_msg(mContext, "邀请码不正确");
                        } else {
                            SystemUtils.show_msg(mContext, "无效的验证码");
                        }
                    }
                }
            });

        }
    }
}
