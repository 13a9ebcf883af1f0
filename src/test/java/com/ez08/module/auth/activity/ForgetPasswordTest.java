/*
 * Runs the forgotten-password flow end to end against StandInServer. It goes from the login
 * screen's password form into ForgetActivity, through the SMS code step and the new-password step,
 * and back to the login screen, where the old password must now be refused and the new one must
 * log in. A second case checks that leaving ForgetActivity while a code request is pending keeps
 * the app running.
 */
package com.ez08.module.auth.activity;

import com.ex.app.WindowsActivity;
import com.ez08.module.auth.AuthAppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

import static ez08.com.R.id.code_load_btn_new;
import static ez08.com.R.id.et_password;
import static ez08.com.R.id.identify_code;
import static ez08.com.R.id.load_btn_new;
import static ez08.com.R.id.passWord_edit_new;
import static ez08.com.R.id.setpass_next;
import static ez08.com.R.id.sphone_num;
import static ez08.com.R.id.toolbar_title;
import static ez08.com.R.id.txt_submit;
import static ez08.com.R.id.userName_edit_new;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Forgot password from the password form: code, new password; then only the new one logs in. */
public class ForgetPasswordTest extends AuthAppTest {
    @Test
    public void resetPasswordReplacesTheOldOne() throws Exception {
        StandInServer.User user = server.addUser("13800000051", "郑医生");
        user.password = "old123";
        LoginActivity login = loginScreen();
        click(login, code_load_btn_new);
        waitFor("the password form", () -> login.findViewById(userName_edit_new) != null);
        // The same button id is clicked twice: the first click switches the login screen to its
        // password form, and the second, once that form is shown, opens ForgetActivity.
        click(login, code_load_btn_new);
        ForgetActivity forget = next(login, ForgetActivity.class);
        type(forget, sphone_num, user.mobile);
        type(forget, identify_code, requestCode(forget, user.mobile));
        click(forget, setpass_next);
        // Step 2 lives in the same activity; it counts as shown once its password field exists.
        waitFor("step 2", () -> forget.findViewById(et_password) != null);
        assertEquals("设置新密码", ((android.widget.TextView) forget.findViewById(toolbar_title)).getText().toString());
        type(forget, et_password, "new456");
        click(forget, txt_submit);
        waitFor("the reset", forget::isFinishing);
        assertEquals("new456", user.password);

        // The login screen stays underneath ForgetActivity, so after the reset the test types into
        // it directly.
        type(login, userName_edit_new, user.mobile);
        type(login, passWord_edit_new, "old123");
        click(login, load_btn_new);
        waitToast("用户名/手机号或密码不正确");
        type(login, passWord_edit_new, "new456");
        click(login, load_btn_new);
        waitStarted(login, WindowsActivity.class);
        assertTrue(keptSession(user).user == user);
    }

    @Test
    public void leavingWhileTheCodeIsSentKeepsTheAppRunning() throws Exception {
        // Built straight from its class rather than through the login screen, so that a controller
        // can be handed to leaveWhileTheCodeIsSent.
        ActivityController<ForgetActivity> forget = Robolectric.buildActivity(ForgetActivity.class).setup();
        type(forget.get(), sphone_num, server.addUser("13800000052", "周医生").mobile);
        leaveWhileTheCodeIsSent(forget);
    }
}
