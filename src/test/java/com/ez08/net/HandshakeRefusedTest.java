/*
 * Checks that a refused signature on reconnect sends a logged-in user to login. The stored secret
 * key is replaced and all push connections are dropped. The main window then starts itself again
 * with needlogin 0. Handling that intent opens LoginActivity, while the socket stays down and the
 * server holds no push client for the user.
 */
package com.ez08.net;

import android.content.Intent;

import com.ex.app.WindowsActivity;
import com.ez08.CoreTest;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.net.socket.SocketAddrManager;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HandshakeRefusedTest extends CoreTest {
    @Test
    public void wrongSignatureSendsTheUserToLogin() throws Exception {
        StandInServer.Session session = loggedIn("13800000026");
        WindowsActivity main = mainWindow();
        handshaken(session);
        // the key kept for this login no longer matches the server's; the connection drops and comes back
        SharedPreferencesHelper.getInstance(app()).setValue(EZGlobalProperties.appid + "_secretkey", "not-the-key");
        server.push.dropAll();
        // The main window first restarts itself, and the test then feeds that intent back through
        // the controller.
        waitFor("main window asked again", () -> WindowsActivity.class.getName().equals(started(main)));
        Intent again = shadowOf(main).getNextStartedActivity();
        // The default of -1 tells a missing extra apart from the expected 0.
        assertEquals(0, again.getIntExtra("needlogin", -1));
        mainController.newIntent(again);
        assertEquals(LoginActivity.class.getName(), started(main));
        // After the refusal the socket is not connected, and the server holds no push client for
        // the user.
        assertFalse(SocketAddrManager.getInstance(app()).isConnSuccess());
        assertNull(server.push.client(session.user.uid));
    }
}
