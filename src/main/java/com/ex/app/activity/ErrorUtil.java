/*
 * Turns a Retrofit failure into feedback for the user. It keeps the text after the last colon of
 * the error's string form. A 403 Forbidden sends the user to log in, starts a logout and shows a
 * toast; timeouts and connection failures show a network toast. Separately, if that text holds a
 * Chinese character it is shown as a toast too.
 */
package com.ex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ez08.activity.ControllerHelper;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzActionHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ErrorUtil {
    public static void init(Context mContext, RetrofitError error) {
        // A null error does nothing; for any other error the busy dialog is dismissed first, so
        // callers need not dismiss it themselves.
        if (error != null) {
            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            // Example: "RetrofitError: 403 Forbidden" splits into two pieces, and the last one, "
            // 403 Forbidden", is checked. A string made only of colons splits into an empty array,
            // which the length check skips.
            String[] ss = error.toString().split(":");
            if (ss.length > 0) {
                String errorStr = ss[ss.length - 1];
                if (errorStr.contains("403 Forbidden")) {
                    Log.i("toLoginActivity", "");
                    // When login is mandatory the main activity is opened with needlogin;
                    // otherwise the auth_login controller is started.
                    if (EZGlobalProperties.mustLogin){
                        Intent intent = new Intent();
                        intent.putExtra("needlogin", 0);
                        EzActionHelper.JumpToMainActivity(mContext, intent);
                    }else{
                        Intent intent = new Intent();
                        ControllerHelper.startActivity(mContext, intent, "auth_login");
                    }
                    // The logout result is ignored in both callbacks; navigation and the toast go
                    // ahead without waiting for it.
                    EzAuthHelper.logout(new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {

                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                    ToastUtil.show("您出现了登陆异常，请重新登陆。");
                } else if (errorStr.contains("timeout")
                        || errorStr.contains("failed to connect")
                        || errorStr.contains("Network is unreachable")) {
                    ToastUtil.show("网络出现异常，请检查网络!");
                }
                // Runs after the branches above, so a message that also matched one of them can
                // show a second toast. The range covers the CJK ideographs.
                Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
                Matcher m = p.matcher(errorStr);
                if (m.find()) {
                    ToastUtil.show(errorStr);
                }
            }
        }
    }
}
