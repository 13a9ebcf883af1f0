/*
 * Requests a real code for the user's own mobile, then types a code certain to differ from it,
 * together with a new password. The refusal toast must show, the server must keep old123, and the
 * screen must stay open.
 */
package com.ez08.module.auth.activity;

import com.ex.app.activity.PersonCenterActivity;
import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.EzAuthHelper;

import org.junit.Test;

import standin.StandInServer;

import static ez08.com.R.id.identify_code;
import static ez08.com.R.id.setpass_next;
import static ez08.com.R.id.sphone_num;
import static ez08.com.R.id.update_password;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ChangePasswordWrongCodeTest extends AuthAppTest {
    @Test
    public void wrongCodeLeavesThePassword() throws Exception {
        StandInServer.User user = cacheUser("13800000062").user;
        user.password = "old123";
        restartApp();
        waitFor("the profile refresh at start", () -> "1".equals(EzAuthHelper.getEZDrupalUser().getSetPassFlag()));
        PersonCenterActivity center = personCenter();
        click(center, update_password);
        UpdateNewActivity update = next(center, UpdateNewActivity.class);
        String code = requestCode(update, user.mobile);
        // Of 000000 and 111111, whichever is not the sent code gets typed, so the entered code
        // never matches.
        type(update, identify_code, code.equals("000000") ? "111111" : "000000");
        type(update, sphone_num, "new789");
        click(update, setpass_next);
        waitToast("验证码/密码不正确");
        assertEquals("old123", user.password);
        assertFalse(update.isFinishing());
    }
}
