/*
 * Covers heartbeats in both directions on an idle push link. A server heartbeat must get exactly
 * one reply, and after a quiet period the client sends its own and stays connected.
 */
package com.ez08.net;

import com.ez08.CoreTest;

import org.junit.Test;

import standin.PushServer;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class PushHeartbeatTest extends CoreTest {
    @Test
    public void idleClientSendsHeartbeatAndAnswersTheServers() throws Exception {
        StandInServer.Session session = loggedIn("13800000021");
        handshaken(session);
        PushServer.Client client = server.push.client(session.user.uid);
        client.sendHeartbeat();
        // The check is equality, not at least one, so a doubled reply fails it.
        waitFor("heartbeat reply", () -> client.heartbeatReplies.get() == 1);
        // 30 s without a byte from the server: the client sends its own heartbeat and stays connected.
        waitLong("client heartbeat", 45, () -> client.heartbeats.get() >= 1);
        assertEquals(EzNetHelper.STATE_HANDSHAKEED, EzPushHelper.getEzNetHelper().getState());
        // The same Client object still being registered shows no reconnect happened during the
        // long wait.
        assertEquals(client, server.push.client(session.user.uid));
    }
}
