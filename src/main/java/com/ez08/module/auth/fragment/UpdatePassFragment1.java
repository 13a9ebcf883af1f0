/*
 * Password change screen for the signed-in user. One button requests an SMS code for the account's
 * stored phone number and starts a 60-second resend countdown; the other sends the code and the
 * new password through EzAuthHelper.modifyPass. The countdown lives in handler, which re-posts
 * itself every second and updates mIdentifyClick until mCurrentTime reaches zero, and onDestroy
 * drops any pending tick. After a successful change the stored profile is refreshed and the
 * activity closes.
 */
package com.ez08.module.auth.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

public class UpdatePassFragment1 extends Fragment implements View.OnClickListener {

    TextView mIdentifyClick;
    MyDelEditetext mIdentifyCode;
    MyDelEditetext mNewPassword;
    Button lSubmit;
    String mMobile;
    /**
     * Countdown time left, in milliseconds. It resets to 60000 on reaching zero, so the next
     * request again starts a full minute.
     */
    long mCurrentTime = 60 * 1000;
    private final int WHAT_VERYCODE_TIMER=103;

    Context mContext;
    /**
     * Session cookie from the latest verification-code response, kept as its name=value part only.
     */
    String cookie;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                //验证码倒计时更新
                case WHAT_VERYCODE_TIMER:
                    // Each tick takes one second off before checking. Starting from 60000, the
                    // first tick shows 59; the sixtieth tick reaches 0, restores the label and its
                    // color, makes it clickable and resets the time.
                    mCurrentTime-=1000;

                    if(mCurrentTime<=0){
                        mIdentifyClick.setText("获取验证码");
                        mIdentifyClick.setClickable(true);
                        mIdentifyClick.setTextColor(getResources().getColor(R.color.red));
                        mCurrentTime=60*1000;
                    }
                    else{
                        // The next tick is queued only while time remains, so the chain ends by
                        // itself.
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        int seconds=(int)(mCurrentTime/1000);
                        mIdentifyClick.setText(seconds + "秒后重发");
                    }
                    break;
            }

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_updatenew_step_1, container, false);
        mIdentifyCode = (MyDelEditetext) view.findViewById(R.id.identify_code);
        mNewPassword = (MyDelEditetext) view.findViewById(R.id.sphone_num);
        mIdentifyClick = (TextView) view.findViewById(R.id.identify_click);
        lSubmit = (Button) view.findViewById(R.id.setpass_next);
        mIdentifyClick.setOnClickListener(this);
        lSubmit.setOnClickListener(this);
        mContext = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The 100 ms delay lets the view attach before the keyboard is requested.
        mNewPassword.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(mNewPassword);
            }
        }, 100);

    }


    public void showSoftInput(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing queued ticks stops the handler from touching views and resources after the
        // fragment is gone.
        handler.removeMessages(WHAT_VERYCODE_TIMER);
    }

    /**
     * Stores the raw profile JSON under appid + "_user_json" before calling updateMyInfo. Failures are
     * ignored.
     */
    private void getPersonInfo() {
        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                SharedPreferencesHelper.getInstance(getActivity()).setValue(EzAuthHelper.appid + "_user_json", s);
                EzAuthHelper.updateMyInfo();

            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.identify_click) {
                // The phone number comes from the signed-in user rather than from the form, and it
                // must be exactly 11 characters.
                mMobile = EzAuthHelper.getEZDrupalUser().getPhoneNum();
                if (mMobile.length() != 11) {
                    Toast.makeText(mContext, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);

                Map<String, String> map = new HashMap<>();
                map.put("type", "verifycode");
                MobclickAgent.onEventValue(this.getActivity(), AnalysisPonit.forget, map, 6);
                EzAuthHelper.getVCode(mMobile, new Callback<String>() {
                    @Override
                    public void success(String result, Response response) {
                        SystemUtils.show_msg(mContext, "验证码已经发送，请稍候");
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        String set_cookie = null;
                        // Keeps the part before the first semicolon of each Set-Cookie header, so
                        // "SID=abc; path=/" gives "SID=abc". With several such headers the last
                        // one wins; with none, cookie becomes null.
                        for (int i = 0; i < response.getHeaders().size(); i++) {
                            if (response.getHeaders().get(i).getName().equals("Set-Cookie")) {
                                set_cookie = response.getHeaders().get(i).getValue().split(";")[0];
                                Log.e("set-cookie", set_cookie);
                            }
                        }
                        cookie = set_cookie;
                        // The countdown starts only if the fragment is still attached, because it
                        // needs views and resources.
                        if (getActivity() == null) {
                            return;
                        }
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER),1000);
                        mIdentifyClick.setClickable(false);
                        mIdentifyClick.setTextColor(getResources().getColor(R.color.lable_item_style));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        String msg = error.getMessage();
                        try {
                            // Same colon-split display as in the registration failure path; a
                            // message that cannot be split is only logged.
                            SystemUtils.show_msg(getActivity(), msg.toString().split(":")[1]);
                        } catch (Exception e) {
                            Log.e("", e.toString());
                        }
                    }
                });

        } else if (id == R.id.setpass_next) {
                // No local checks run here; the trimmed code and password go straight to the
                // server.
                String vcode = mIdentifyCode.getText().toString().trim();
                String newpass = mNewPassword.getText().toString().trim();
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);

                Map<String, String> map1 = new HashMap<>();
                map1.put("type", "next");
                MobclickAgent.onEventValue(this.getActivity(), AnalysisPonit.forget, map1, 7);
                EzAuthHelper.modifyPass(vcode, newpass, "1", new Callback<String>() {
                    @Override
                    public void success(String result, Response response) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        SystemUtils.show_msg(getActivity(), "修改成功");
                        // The profile refresh is started before finish, and its callback runs
                        // later.
                        getPersonInfo();
                        getActivity().finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        // A 588 status shows the network message only, and the body check below
                        // is skipped.
                        if (error.getResponse() != null && error.getResponse().getStatus() == 588) {
                            SystemUtils.show_msg(mContext, "网络状况差，请重试");
                            return;
                        }
                        // The body is compared against a fixed JSON-array prefix; any other body,
                        // including null, shows the invalid-code message.
                        Object body = error.getBody();
                        if(body != null && body.toString().startsWith("[\"\\u9a8c\\u8bc1\\u7801/\\u5bc6\\u7801\\u4e0d\\u6b63\\u786e\"]")){
                            SystemUtils.show_msg(mContext, "验证码/密码不正确");
                        }
                        else{
                            SystemUtils.show_msg(mContext, "无效的验证码");
                        }
                    }
                });
        }
    }

}
