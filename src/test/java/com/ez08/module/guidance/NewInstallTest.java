/*
 * Checks the first launch of a fresh install: the splash opens GuideActivity, its start button
 * then leads to LoginActivity, and that screen has its container view.
 */
package com.ez08.module.guidance;

import com.ex.app.AppTest;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.tools.SharedPreferencesHelper;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class NewInstallTest extends AppTest {
    @Test
    public void splashGoesThroughGuideToLogin() throws Exception {
        GuideActivity guide = next(launch(), GuideActivity.class);
        // The flag is already false once the guide is shown. Because the default passed is true,
        // this assert also fails if "isFirstIn" was never written.
        assertFalse(SharedPreferencesHelper.getInstance(app()).getBoolean("isFirstIn", true));
        guide.findViewById(ez08.com.R.id.guide_start).performClick();
        LoginActivity login = next(guide, LoginActivity.class);
        assertNotNull(login.findViewById(ez08.com.R.id.container));
    }
}
