/*
 * Logs out a cached user and follows the hand-over to login. The exit row of the personal centre
 * starts the main window with needlogin 0, and every stored credential is cleared. Delivering that
 * intent to the main window, which is still running, makes it start login and finish. The main
 * window is built by hand from the splash's intent so that its controller can receive the new
 * intent.
 */
package com.ez08.module.auth;

import android.content.Intent;

import com.ex.app.WindowsActivity;
import com.ex.app.activity.PersonCenterActivity;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logout from the personal centre: the session is cleared and the main window hands over to login. */
public class LogoutTest extends AuthAppTest {
    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        cacheUser("13800000101");
        restartApp();
        // The splash's first started intent is used directly as the main window's launch intent,
        // which keeps its controller in hand for newIntent below.
        Intent toMain = shadowOf(launch()).getNextStartedActivity();
        ActivityController<WindowsActivity> main = Robolectric.buildActivity(WindowsActivity.class, toMain).setup();
        main.get().findViewById(com.ex.app.R.id.img_setting).performClick();
        PersonCenterActivity center = next(main.get(), PersonCenterActivity.class);
        click(center, ez08.com.R.id.exit);
        Intent back = waitStarted(center, WindowsActivity.class);
        // The default of -1 tells a missing extra apart from the expected 0.
        assertEquals(0, back.getIntExtra("needlogin", -1));
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(app());
        String appid = EZGlobalProperties.appid;
        assertNull(EzAuthHelper.getUid());
        assertNull(EzAuthHelper.getCookie());
        assertNull(EzAuthHelper.getToken());
        // A user JSON that is null or empty counts as cleared.
        assertEquals("", prefs.getValue(appid + "_user_json") == null ? "" : prefs.getValue(appid + "_user_json"));
        assertNull(EZGlobalProperties.cookie);
        main.newIntent(back);
        waitStarted(main.get(), LoginActivity.class);
        assertTrue(main.get().isFinishing());
    }
}
