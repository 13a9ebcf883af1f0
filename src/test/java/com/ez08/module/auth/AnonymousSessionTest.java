/*
 * With login not required and the intro marked as already seen, launching the app must reach the
 * main window and register exactly one anonymous device on the server. The session the app keeps
 * must belong to that device's user and come from a start_connect POST. The auth helper must
 * report that user's secret key.
 */
package com.ez08.module.auth;

import android.app.Activity;

import com.ex.app.WindowsActivity;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AnonymousSessionTest extends AuthAppTest {
    /** A build that does not require login: the splash opens an anonymous session (start_connect). */
    @Test
    public void splashStartsAnAnonymousSessionAndOpensTheMainPage() throws Exception {
        EZGlobalProperties.mustLogin = false;
        SharedPreferencesHelper.getInstance(app()).setValue("isFirstIn", false);
        Activity splash = launch();
        waitStarted(splash, WindowsActivity.class);
        assertEquals(1, server.devices.size());
        StandInServer.User anonymous = server.devices.values().iterator().next();
        keptSession(anonymous);
        assertTrue(server.log.contains("POST /mobile/start_connect"));
        assertEquals(anonymous.secretkey, EzAuthHelper.getSecretKey());
    }
}
