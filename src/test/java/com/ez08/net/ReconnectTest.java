/*
 * Drops every push connection on the server and checks that the client notices, connects again as
 * a new client, handshakes, and can receive a push.
 */
package com.ez08.net;

import com.ez08.CoreTest;

import org.junit.Test;

import standin.PushServer;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class ReconnectTest extends CoreTest {
    @Test
    public void droppedConnectionIsMadeAgainAndHandshaken() throws Exception {
        StandInServer.Session session = loggedIn("13800000025");
        handshaken(session);
        PushServer.Client first = server.push.client(session.user.uid);
        server.push.dropAll();
        // Waiting for STATE_NONE first proves the loss was seen, so the handshake awaited next
        // belongs to a new connection.
        waitFor("connection lost", () -> EzPushHelper.getEzNetHelper().getState() == EzNetHelper.STATE_NONE);
        waitFor("new handshake", () -> server.push.client(session.user.uid) != null);
        // assertNotSame compares identity, so the server must hold a fresh Client object, not the
        // first one.
        assertNotSame(first, server.push.client(session.user.uid));
        waitFor("state", () -> EzPushHelper.getEzNetHelper().getState() == EzNetHelper.STATE_HANDSHAKEED);
        assertEquals(1, server.push.push(session.user.uid, "ez08.notify.nothing", "{}"));
    }
}
