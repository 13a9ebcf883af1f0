/*
 * Checks the "logged in on another device" push. The test waits for the app's push connection and
 * then sends ACTION_LOGIN_BY_OTHER. The main window must restart itself with needlogin 0, and on
 * the new intent it must open LoginActivity, finish, and clear the stored user.
 */
package com.ex.app;

import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.net.EzPushHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoggedInElsewhereTest extends ShellTest {
    @Test
    public void loginOnAnotherDeviceSendsTheMainWindowToLogin() throws Exception {
        final StandInServer.Session session = cacheUser("13800000019", u -> shell().addDoctor(u, "1"));
        WindowsActivity main = startMain("消息");
        // A push sent before the client connects would reach no one.
        waitFor("the push connection", () -> server.push.client(session.user.uid) != null);

        // The same account logs in on another phone: the push server tells this one.
        server.push.push(session.user.uid, EzPushHelper.ACTION_LOGIN_BY_OTHER, "{}");
        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity on the
        // next line still returns it.
        waitFor("the main window to be asked for login", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(WindowsActivity.class.getName(), again.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from the expected 0.
        assertEquals(0, again.getIntExtra("needlogin", -1));

        // The main window is the task's root: the system hands it the intent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, again);
        // Handling the new intent must start the login screen and also finish the main window.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // This phone's session is dropped.
        assertEquals("", SharedPreferencesHelper.getInstance(app()).getValue(EZGlobalProperties.appid + "_user_json"));
    }
}
