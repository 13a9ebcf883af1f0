/*
 * Covers login by SMS code. With the right code, the login screen opens the main window, keeps the
 * session, finishes itself and lets the push client shake hands. A second case leaves the screen
 * while the code request is still running.
 */
package com.ez08.module.auth.fragment;

import com.ex.app.WindowsActivity;
import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

import static ez08.com.R.id.identify_code;
import static ez08.com.R.id.load_btn_new;
import static ez08.com.R.id.sphone_num;
import static org.junit.Assert.assertTrue;

public class SmsLoginTest extends AuthAppTest {
    @Test
    public void rightCodeLogsInAndOpensTheMainPage() throws Exception {
        final StandInServer.User user = server.addUser("13800000011", "王医生");
        user.password = "abc123";
        LoginActivity login = loginScreen();
        type(login, sphone_num, user.mobile);
        type(login, identify_code, requestCode(login, user.mobile));
        click(login, load_btn_new);
        waitStarted(login, WindowsActivity.class);
        keptSession(user);
        assertTrue(login.isFinishing());
        // client(uid) is checked for null first, so handshaked is read only once a push client
        // exists for this uid.
        waitFor("push handshake", () -> server.push.client(user.uid) != null && server.push.client(user.uid).handshaked);
    }

    @Test
    public void leavingWhileTheCodeIsSentKeepsTheAppRunning() throws Exception {
        // The activity is built through a controller rather than loginScreen, so
        // leaveWhileTheCodeIsSent can move it through its life cycle.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), sphone_num, server.addUser("13800000012", "吴医生").mobile);
        leaveWhileTheCodeIsSent(login);
    }
}
