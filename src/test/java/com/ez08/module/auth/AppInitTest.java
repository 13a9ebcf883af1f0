/*
 * Changes the cached user's nickname only on the server and restarts the app. It waits until the
 * start-up refresh brings the new name into both the auth helper and the user JSON stored under
 * the appid key, while the uid stays the same.
 */
package com.ez08.module.auth;

import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** At start the app refreshes the cached user's own profile from the server (AppInit). */
public class AppInitTest extends AuthAppTest {
    @Test
    public void startRefreshesTheOwnProfile() throws Exception {
        StandInServer.User user = cacheUser("13800000081").user;
        user.nickname = "新昵称";
        restartApp();
        waitFor("the refreshed profile", () -> "新昵称".equals(EzAuthHelper.getNickName()));
        assertTrue(SharedPreferencesHelper.getInstance(app()).getValue(EZGlobalProperties.appid + "_user_json").contains("新昵称"));
        assertEquals(user.uid, EzAuthHelper.getUid());
    }
}
