/*
 * Covers two flows of the code-based password change. In the first, the user's bound mobile
 * differs from the login number, so the code is requested for the bound number and typed in with a
 * new password. The server's password must change once the screen finishes. The second flow leaves
 * the screen while the code request is still in flight. Both first wait for the start-up profile
 * refresh to report the set-password flag as 1.
 */
package com.ez08.module.auth.activity;

import com.ex.app.activity.PersonCenterActivity;
import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.EzAuthHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

import static ez08.com.R.id.identify_code;
import static ez08.com.R.id.setpass_next;
import static ez08.com.R.id.sphone_num;
import static ez08.com.R.id.update_password;
import static org.junit.Assert.assertEquals;

/** Change password with an SMS code (UpdateNewActivity + UpdatePassFragment1), from the personal centre. */
public class ChangePasswordTest extends AuthAppTest {
    @Test
    public void codeAndNewPasswordReplaceThePassword() throws Exception {
        StandInServer.User user = cacheUser("13800000061").user;
        user.password = "old123";
        user.fields.put("field_mobile", StandInServer.und("13900000061")); // bound to another number
        restartApp();
        waitFor("the profile refresh at start", () -> "1".equals(EzAuthHelper.getEZDrupalUser().getSetPassFlag()));
        PersonCenterActivity center = personCenter();
        click(center, update_password);
        UpdateNewActivity update = next(center, UpdateNewActivity.class);
        // requestCode waits for a code recorded under 13900000061, the bound mobile. A request the
        // screen sent for the login number would leave that wait unmet.
        type(update, identify_code, requestCode(update, "13900000061"));
        type(update, sphone_num, "new789");
        click(update, setpass_next);
        waitFor("the change", update::isFinishing);
        assertEquals("new789", user.password);
    }

    @Test
    public void leavingWhileTheCodeIsSentKeepsTheAppRunning() throws Exception {
        cacheUser("13800000062").user.password = "old123";
        restartApp();
        waitFor("the profile refresh at start", () -> "1".equals(EzAuthHelper.getEZDrupalUser().getSetPassFlag()));
        // This screen is built directly rather than from the personal centre. The shared step
        // requires the sent-code toast to appear after the screen is destroyed.
        leaveWhileTheCodeIsSent(Robolectric.buildActivity(UpdateNewActivity.class).setup());
    }
}
