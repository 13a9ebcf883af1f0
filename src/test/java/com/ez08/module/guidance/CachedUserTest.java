/*
 * Checks that when a user is already cached, a restart and launch go from the splash straight to
 * WindowsActivity, with no guide or login.
 */
package com.ez08.module.guidance;

import com.ex.app.AppTest;
import com.ex.app.WindowsActivity;

import org.junit.Test;

public class CachedUserTest extends AppTest {
    @Test
    public void splashGoesToMainPage() throws Exception {
        cacheUser("13800000002");
        restartApp();
        next(launch(), WindowsActivity.class);
    }
}
