/*
 * Checks a stored login that the server has already dropped. After a restart, the main window must
 * restart itself with needlogin 0 and clear the stored token.
 */
package com.ex.app;

import android.content.Intent;

import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SessionRefusedTest extends ShellTest {
    @Test
    public void aSessionTheServerNoLongerAcceptsSendsTheMainWindowToLogin() throws Exception {
        StandInServer.Session session = cacheUser("13800000020", u -> shell().addDoctor(u, "1"));
        // The server has dropped the session the phone still keeps.
        server.sessions.remove(session.cookie);
        // The restart makes the app start over from the stored credentials, which the server now
        // refuses.
        restartApp();
        // The launcher activity must go on to WindowsActivity, which then reaches the server with
        // the dropped session.
        WindowsActivity main = next(launch(), WindowsActivity.class);
        waitFor("the main window to be asked for login", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(WindowsActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(0, again.getIntExtra("needlogin", -1));
        // An empty token shows that the kept login was cleared.
        assertEquals("", SharedPreferencesHelper.getInstance(app()).getValue(EZGlobalProperties.appid + "_token"));
    }
}
