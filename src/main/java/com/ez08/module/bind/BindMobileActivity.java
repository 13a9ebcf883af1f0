/*
 * Lets a logged-in user bind a phone number: the user enters the number, requests an SMS code
 * through EzAuthHelper, then submits number and code to BindHelper.mobileBnding. The Next button
 * stays grey and unclickable until both fields are non-empty, and two watchers running the same
 * check keep it in step. A successful code request starts a 60-second resend countdown driven by
 * delayed Handler messages. A successful bind refetches the profile, caches it, sets result code
 * 666 and finishes. Each network callback dismisses the busy dialog.
 */
package com.ez08.module.bind;

import android.content.Context;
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

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.ez08.tools.UtilTools;
import com.ez08.view.MyDelEditetext;

import ez08.com.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 绑定手机号界面
 */
public class BindMobileActivity extends AppCompatActivity implements View.OnClickListener{
    Context mContext;
    MyDelEditetext mPhoneNum;
    MyDelEditetext mDentifyCode;
    TextView lEndify;
    Button lNext;
    private RelativeLayout back;
    private TextView toolbar_title;
    /**
     * Remaining countdown in milliseconds: it starts at 60000, drops by 1000 per handler tick and
     * is reset to 60000 when it reaches zero.
     */
    long mCurrentTime = 60*1000;
    /**
     * The message "what" code for a countdown tick; onDestroy also uses it to drop ticks that are
     * still queued.
     */
    private final int WHAT_VERYCODE_TIMER = 103;
    String mMobile;
    private DiaLogProgressUtils dialogUtils;
    /**
     * Holds the name=value part of the last Set-Cookie header from the code request; for example,
     * "sid=abc; Path=/" gives "sid=abc".
     */
    String cookie;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        mContext = this;
        mPhoneNum = (MyDelEditetext) findViewById(R.id.sphone_num);
        mDentifyCode = (MyDelEditetext) findViewById(R.id.identify_code);
        lEndify = (TextView) findViewById(R.id.identify_click);
        lNext = (Button) findViewById(R.id.load_btn_new);
        lEndify.setOnClickListener(this);
        lNext.setOnClickListener(this);
        back =(RelativeLayout) findViewById(R.id.btn_go_back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("绑定手机号");
        toolbar_title.setVisibility(View.VISIBLE);
        dialogUtils = DiaLogProgressUtils.getDialogProgressUtils();


        // Re-checks both fields after every phone edit, so the button state does not depend on
        // which field changed last.
        mPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mPhoneNum.getText().toString().trim())
                        || TextUtils.isEmpty(mDentifyCode.getText().toString().trim())) {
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mPhoneNum.getText().toString().trim())
                        || TextUtils.isEmpty(mDentifyCode.getText().toString().trim())) {
                    lNext.setClickable(false);
                    lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
                } else {
                    lNext.setClickable(true);
                    lNext.setBackground(getResources().getDrawable(R.drawable.red_grand));
                }
            }
        });
        // Sets the starting disabled state, because neither watcher fires until the first edit.
        lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
        lNext.setClickable(false);
        // Requests the keyboard 100 ms later instead of during onCreate.
        mPhoneNum.postDelayed(new Runnable() {
            public void run() {
                //让手机弹出输入键盘
                showSoftInput(mPhoneNum);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.identify_click) {
            mMobile = mPhoneNum.getText().toString().trim();
            // Only a trimmed number of exactly 11 characters is sent. Any other length shows a
            // toast and makes no request.
            if(mMobile.length() == 11){
                dialogUtils.showBusyDialog(this);
                EzAuthHelper.getVCode(mMobile, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        dialogUtils.dismissBusyDialog();
                        ToastUtil.show(mContext, "验证码已经发送，请稍候");
                        String data = null;
                        // Scans every header. If there are several Set-Cookie headers the last one
                        // wins, and if there are none cookie becomes null.
                        for (int i = 0; i < response.getHeaders().size(); i++) {
                            if (response.getHeaders().get(i).getName().equals("Set-Cookie")) {
                                String[] temp = response.getHeaders().get(i).getValue().split(";");
                                data = temp[0];
                            }
                        }
                        cookie = data;
                        // The first tick arrives after 1 s. The code link stays unclickable and
                        // grey until the countdown resets it.
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        lEndify.setClickable(false);
                        lEndify.setTextColor(getResources().getColor(R.color.lable_item_style));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dialogUtils.dismissBusyDialog();
                        String msg = error.getMessage();
                        try {
                            // Shows the text between the first and second ':' of the error
                            // message; for example, "a: bad: x" shows " bad". A null message or
                            // one without ':' throws, and the exception is only logged.
                            SystemUtils.show_msg(BindMobileActivity.this, msg.toString().split(":")[1]);
                        } catch (Exception e) {
                            Log.e("", e.toString());
                        }
                    }
                });
            }else{
                Toast.makeText(mContext, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.load_btn_new) {
            mMobile = mPhoneNum.getText().toString().trim();
            String vcode = mDentifyCode.getText().toString().trim();
            // Checks run in order: an empty code, then UtilTools.isSpecialCharerPassword, then
            // more than 18 bytes in the default charset. Only input that passes all three is
            // submitted.
            if (TextUtils.isEmpty(vcode)) {
                Toast.makeText(mContext, "请输入密码或验证码", Toast.LENGTH_SHORT).show();
            } else if (UtilTools.isSpecialCharerPassword(vcode.trim())) {
                Toast.makeText(mContext, "密码或验证码不包括中文,请重新输入!", Toast.LENGTH_LONG).show();
            } else if (vcode.getBytes().length > 18) {
                Toast.makeText(mContext, "请输入长度不超过14位的密码", Toast.LENGTH_LONG).show();
            }else{
                dialogUtils.showBusyDialog(this);
                // On success the dialog is dismissed here, and getPersonInfo refreshes the profile
                // before the screen closes.
                BindHelper.mobileBnding(mMobile, vcode, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        ToastUtil.show(BindMobileActivity.this, "绑定成功");
                        dialogUtils.dismissBusyDialog();
                        getPersonInfo();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Only a 401 gets a specific message: the start of the body is compared
                        // against fixed escaped JSON-array strings, with an invalid-code message
                        // as the fallback. The generic failure toast below is shown for every
                        // failure.
                        if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                            System.out.println(error.getBody().toString());
                            if (error.getBody().toString().startsWith("[\"\\u624b\\u673a\\u53f7\\u6216\\u9a8c\\u8bc1\\u7801\\u4e0d\\u6b63\\u786e\"]")) {
                                SystemUtils.show_msg(mContext, "手机号或验证码不正确");
                            } else if (error.getBody().toString().startsWith("[\"\\u7528\\u6237\\u540d/\\u624b\\u673a\\u53f7\\u6216\\u5bc6\\u7801\\u4e0d\\u6b63\\u786e\"]")) {
                                SystemUtils.show_msg(mContext, "用户名/手机号或密码不正确");
                            } else if (error.getBody().toString().startsWith("[\"\\u8be5\\u624b\\u673a\\u53f7\\u5df2\\u4f7f\\u7528\"]")) {
                                SystemUtils.show_msg(mContext, "手机号已注册");
                            } else {
                                SystemUtils.show_msg(mContext, "无效的验证码");
                            }
                        }
                        ToastUtil.show(BindMobileActivity.this, "绑定失败");
                        dialogUtils.dismissBusyDialog();
                    }
                });
            }
        } else if (id == R.id.btn_go_back) {
            finish();
        }

    }
    /*默认60秒*/
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_VERYCODE_TIMER:
                {
                    mCurrentTime -= 1000;
                    if (mCurrentTime <= 0){
                        lEndify.setText("获取验证码");
                        lEndify.setClickable(true);
                        lEndify.setTextColor(getResources().getColor(R.color.red));
                        mCurrentTime = 60 * 1000;
                    }else{
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        int currentSecond = (int)(mCurrentTime / 1000);
                        lEndify.setText(currentSecond + "秒后重发");
                    }
                    break;
                }
            }
        }
    };


    /**
     * Refetches the current user's profile after a bind. On success it caches the raw JSON under
     * appid + "_user_json", calls EzAuthHelper.updateMyInfo, returns result code 666 to the caller
     * and finishes. On failure the screen stays open with a message.
     */
    private void getPersonInfo(){
            EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(BindMobileActivity.this);
                    helper.setValue(EZGlobalProperties.appid + "_user_json", s);
                    EzAuthHelper.updateMyInfo();
                    dialogUtils.dismissBusyDialog();
                    BindMobileActivity.this.setResult(666);
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    SystemUtils.show_msg(BindMobileActivity.this, "修改成功，更新个人信息失败");
                    dialogUtils.dismissBusyDialog();
                }
            });
    }

    /**
     * Asks the input method service to show the keyboard for v, with no flags.
     */
    public void showSoftInput(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) v
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(v, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued countdown ticks so the handler stops updating the views of this activity
        // after it is destroyed.
        handler.removeMessages(WHAT_VERYCODE_TIMER);
    }

}
