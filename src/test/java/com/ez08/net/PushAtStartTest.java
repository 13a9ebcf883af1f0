/*
 * Starts the app with a user already cached and checks that the push link comes up on its own. The
 * address manager and EzPushHelper's net helper both report the handshaken state, the server marks
 * the client handshaked, and the app fetched that user's record.
 */
package com.ez08.net;

import com.ex.app.AppTest;
import com.ez08.net.socket.SocketAddrManager;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PushAtStartTest extends AppTest {
    @Test
    public void cachedUserConnectsAndHandshakes() throws Exception {
        final StandInServer.Session session = cacheUser("13800000001");
        restartApp();
        waitFor("handshake", () -> SocketAddrManager.getInstance(app()).getState() == 2);
        assertEquals(EzNetHelper.STATE_HANDSHAKEED, EzPushHelper.mEzNetHelper.getState());
        assertTrue(server.push.client(session.user.uid).handshaked);
        assertTrue(server.log.contains("GET /user/" + session.user.uid));
    }
}
