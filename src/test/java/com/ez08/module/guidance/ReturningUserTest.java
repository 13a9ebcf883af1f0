/*
 * Checks that with "isFirstIn" already false and no user cached, the splash skips the guide and
 * opens LoginActivity directly.
 */
package com.ez08.module.guidance;

import com.ex.app.AppTest;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.tools.SharedPreferencesHelper;

import org.junit.Test;

public class ReturningUserTest extends AppTest {
    @Test
    public void splashGoesToLoginWithoutCachedUser() throws Exception {
        SharedPreferencesHelper.getInstance(app()).setValue("isFirstIn", false);
        next(launch(), LoginActivity.class);
    }
}
