/*
 * Verifies that the client confirms each data frame the push server sends, with consecutive
 * numbers.
 */
package com.ez08.net;

import com.ez08.CoreTest;

import org.junit.Test;

import standin.PushServer;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class PushAckTest extends CoreTest {
    @Test
    public void clientConfirmsEveryDataFrame() throws Exception {
        StandInServer.Session session = loggedIn("13800000022");
        handshaken(session);
        PushServer.Client client = server.push.client(session.user.uid);
        // The handshake answer is itself a confirmed frame, so one confirmation is present before
        // any push.
        waitFor("handshake answer confirmed", () -> client.confirmed.size() == 1);
        assertEquals(1, server.push.push(session.user.uid, "ez08.notify.nothing", "{}"));
        assertEquals(1, server.push.push(session.user.uid, "ez08.notify.nothing", "{}"));
        waitFor("two confirms", () -> client.confirmed.size() == 3);
        // The two pushes add confirmations 1 and 2, and their numbers must follow each other, e.g.
        // 7 then 8.
        assertEquals(client.confirmed.get(1) + 1, (int) client.confirmed.get(2));
    }
}
