/*
 * Checks that a login-by-other push ends the session. The push client asks for the main window
 * again with needlogin set to 0. The single main window handles that intent by opening the login
 * screen and finishing. The stored uid is cleared, and the push server sees the socket go away.
 */
package com.ez08.net;

import android.content.Intent;

import com.ex.app.WindowsActivity;
import com.ez08.CoreTest;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.LoginActivity;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginByOtherTest extends CoreTest {
    @Test
    public void loggedInElsewhereOpensLogin() throws Exception {
        StandInServer.Session session = loggedIn("13800000024");
        WindowsActivity main = mainWindow();
        handshaken(session);
        server.push.push(session.user.uid, EzPushHelper.ACTION_LOGIN_BY_OTHER, "{\"macaddr\":\"AA:BB:CC:DD:EE:FF\"}");
        waitFor("main window asked again", () -> WindowsActivity.class.getName().equals(started(main)));
        Intent again = shadowOf(main).getNextStartedActivity();
        // The default of -1 makes a missing extra fail this check instead of reading as 0.
        assertEquals(0, again.getIntExtra("needlogin", -1));
        // the one main window gets the intent (launchMode singleTask)
        mainController.newIntent(again);
        assertEquals(LoginActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
        assertNull(EzAuthHelper.getUid());
        // The socket closes off the test thread, so this is polled rather than asserted.
        waitFor("socket closed", () -> server.push.client(session.user.uid) == null);
    }
}
