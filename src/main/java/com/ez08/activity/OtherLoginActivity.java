/*
 * Shows a modal "authentication failed" prompt as soon as the activity is created. The dialog
 * cannot be closed with the back key or by touching outside it. Its only button launches the
 * activity whose class name is held in EZGlobalProperties.mainuri, passing a "needlogin" extra.
 */
package com.ez08.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ez08.tools.EZGlobalProperties;

/**
 * 认证失败时提示用户重新登录
 */
public class OtherLoginActivity extends Activity {
    /**
     * Built on first use and then reused, so repeated calls show the same dialog instead of
     * stacking new ones.
     */
    public AlertDialog accountLoginDialog;
    /**
     * Returning true consumes the first back-key event (repeat count 0), which keeps the dialog
     * open.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // 三个参数中，第一个是DialogInterface 一般为AlertDialog对象，第二个是按键代码，
            // 第三个是keyEvent是连接第一个和第二个参数的成员
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                // 拦截返回键
                return true;
            }
            return false;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showOtheraccountLogin();
    }

    public void showOtheraccountLogin() {
        if (accountLoginDialog == null) {
            accountLoginDialog = new AlertDialog.Builder(this)
                    .setMessage("认证失败，请重新登录").setTitle("提示")
                    .setOnKeyListener(keylistener)
                    .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = null;
                            try {
                                // The target activity is resolved by reflection from a class name
                                // string; a lookup failure is only printed.
                                intent = new Intent(getApplicationContext(), Class.forName(EZGlobalProperties.mainuri));
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            // The extra's value is the int 0.
                            intent.putExtra("needlogin", 0);
                            startActivity(intent);
                        }
                    }).create();
            // Together with the key listener, this leaves the button as the only way to close the
            // dialog.
            accountLoginDialog.setCanceledOnTouchOutside(false);
        }
        // Skips show when the dialog is already visible; any exception thrown by show is only
        // printed.
        if(!accountLoginDialog.isShowing()) {
            try {
                accountLoginDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
