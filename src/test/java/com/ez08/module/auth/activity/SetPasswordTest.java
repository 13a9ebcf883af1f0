/*
 * Gives a cached user who has no password a first one from the personal centre. It then checks
 * that the server stores the password and that the profile's set-password flag becomes "1".
 */
package com.ez08.module.auth.activity;

import com.ex.app.activity.PersonCenterActivity;
import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.EzAuthHelper;

import org.junit.Test;

import standin.StandInServer;

import static ez08.com.R.id.setpass_next;
import static ez08.com.R.id.sphone_num;
import static ez08.com.R.id.update_password;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A user who logged in by code sets a first password (UpdateNewActivity + UpdatePassFragment2). */
public class SetPasswordTest extends AuthAppTest {
    @Test
    public void firstPasswordIsSet() throws Exception {
        StandInServer.User user = cacheUser("13800000063").user;
        restartApp();
        assertNull(user.password);
        PersonCenterActivity center = personCenter();
        click(center, update_password);
        UpdateNewActivity update = next(center, UpdateNewActivity.class);
        // On this screen the new password is typed into the view with id sphone_num.
        type(update, sphone_num, "first123");
        click(update, setpass_next);
        // The flag turning "1" marks the end of the flow, and the password check below relies on
        // this wait.
        waitFor("the profile with its password flag", () -> "1".equals(EzAuthHelper.getEZDrupalUser().getSetPassFlag()));
        assertEquals("first123", user.password);
    }
}
