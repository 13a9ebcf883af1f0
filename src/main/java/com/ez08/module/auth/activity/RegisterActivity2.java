/*
 * Second registration step: the user sets a nickname and password, or skips to the main page.
 * Finish validates both fields, then chains three requests in order: nickname update, password
 * change, and profile fetch. Only after the profile arrives is its JSON cached and the main page
 * opened. Skip, the back button and system Back each open the main page and finish this activity.
 */
package com.ez08.module.auth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ez08.activity.ControllerHelper;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.AnalysisPonit;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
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

public class RegisterActivity2 extends AppCompatActivity implements View.OnClickListener {

    Context mContext;

    RelativeLayout btnGoBack;
    RelativeLayout btnSkip;
    RelativeLayout btnFinish;
    MyDelEditetext editNickName;
    MyDelEditetext editPw;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        mContext = this;
        btnGoBack = (RelativeLayout) findViewById(R.id.btn_go_back);
        btnSkip = (RelativeLayout) findViewById(R.id.skip);
        btnFinish = (RelativeLayout) findViewById(R.id.finish);
        editNickName = (MyDelEditetext) findViewById(R.id.et_nickname);
        editPw = (MyDelEditetext) findViewById(R.id.et_password);

        btnGoBack.setOnClickListener(this);
        btnSkip.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
    }

    /**
     * 上传密码
     */
    private void uploadPwd(final String password) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "finish");
        // Records an analytics event before the password request is sent.
        MobclickAgent.onEventValue(mContext, AnalysisPonit.forgetFinish, map, 8);
        // Called with a null first argument and "0", both passed as they stand. On success it
        // closes the busy dialog opened in uploadNickName and moves on to fetch the profile.
        EzAuthHelper.modifyPass(null, password, "0", new Callback<String>() {
            @Override
            public void success(String result, Response response) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                getPersonInfo();
            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                String msg = error.getMessage();
                try {
                    // Shows the text after the first ':' of the error; a null or colon-free
                    // message falls into the catch and shows a generic failure message instead.
                    SystemUtils.show_msg(mContext, msg.toString().split(":")[1]);
                } catch (Exception e) {
                    Log.e("", e.toString());
                    SystemUtils.show_msg(mContext, "修改失败");
                }
            }
        });
    }

    /**
     * 上传昵称
     */
    private void uploadNickName() {
        // Not trimmed, so leading or trailing spaces count toward the nine-character limit.
        final String find_nickname_str = editNickName.getText().toString();
        if (TextUtils.isEmpty(find_nickname_str)) {
            SystemUtils.show_msg(this, "昵称不能为空!");
        } else {
            final String nickName = find_nickname_str;
            if (nickName != null && nickName.length() != 0) {
                // Counts UTF-16 chars: a 10-character nickname is rejected, while 9 is accepted.
                if (nickName.length() > 9) {
                    SystemUtils.show_msg(this, "最多支持9个字符");
                } else {
                    // Checks run in order: empty, rejected characters, then length. Length is
                    // measured in bytes in the platform default charset, so multibyte characters
                    // count more than once; the valid range is 6 to 18 bytes, and "abc12" (5
                    // bytes) is rejected.
                    final String password = editPw.getText().toString().trim();
                    if (TextUtils.isEmpty(password.trim())) {
                        Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
                    } else if (UtilTools.isSpecialCharerPassword(password.trim())) {
                        Toast.makeText(mContext, "密码不包括中文,请重新输入!", Toast.LENGTH_LONG).show();
                    } else if (password.getBytes().length > 18) {
                        Toast.makeText(mContext, "请输入长度不超过18位的密码", Toast.LENGTH_LONG).show();
                    } else if (password.getBytes().length < 6) {
                        Toast.makeText(mContext, "请输入长度不少于6位的密码", Toast.LENGTH_LONG).show();
                    } else {
                        // This dialog stays up across the nickname and password requests and is
                        // closed in their callbacks.
                        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
                        EzAuthHelper.updateNickName(EzAuthHelper.getUid(), nickName, new Callback<String>() {
                            @Override
                            public void success(String s, Response response) {
                                // The password is sent only after the nickname update succeeds, so
                                // a nickname failure leaves the password unchanged.
                                uploadPwd(password);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                SystemUtils.show_msg(mContext, "修改失败");
                            }
                        });

                    }
                }
            }
        }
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.finish) { //完成按钮
            uploadNickName();
        } else if (id == R.id.skip) { //跳过
            // Skip leaves without saving anything entered here.
            ControllerHelper.startActivity(mContext, new Intent(), "main_page");
            finish();
        } else if (id == R.id.btn_go_back) { //返回
            ControllerHelper.startActivity(mContext, new Intent(), "main_page");
            finish();
        }
    }

    /**
     * Caches the profile JSON under the app id plus "_user_json", refreshes the stored user info,
     * then opens the main page. On failure nothing happens and the user stays on this screen.
     */
    private void getPersonInfo() {
        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(mContext);
                helper.setValue(EZGlobalProperties.appid + "_user_json", s);
                EzAuthHelper.updateMyInfo();
                ControllerHelper.startActivity(mContext, new Intent(), "main_page");
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

    }

    /**
     * super finishes the activity, and the main page is opened as well, so Back here leads forward
     * rather than back to step one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ControllerHelper.startActivity(mContext, new Intent(), "main_page");
        finish();
    }
}
