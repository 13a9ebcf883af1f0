/*
 * Checks that a chat message push reaches the message service and makes it fetch the message list
 * exactly once, while a push with another action causes no fetch.
 */
package com.ez08.net;

import android.content.Intent;

import com.ez08.CoreTest;
import com.ez08.module.chat.service.MessageService;

import org.junit.Test;

import java.util.Collections;
import org.robolectric.Robolectric;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushToListenerTest extends CoreTest {
    @Test
    public void chatMessagePushMakesMessageServiceFetch() throws Exception {
        StandInServer.Session session = loggedIn("13800000023");
        handshaken(session);
        // the handshake started the message service; the system runs it
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services, so the test builds MessageService from the
        // captured intent and delivers one start command.
        Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
        waitFor("first fetch", () -> server.log.contains("GET /chat_message_list"));
        // Clearing the log lets the later count see only the fetches caused by the two pushes.
        server.log.clear();
        server.push.push(session.user.uid, "ez08.chat.other", "{}");
        server.push.push(session.user.uid, "ez08.chat.message", "{\"chatid\":\"9\"}");
        waitFor("message fetch", () -> server.log.contains("GET /chat_message_list"));
        // The pause gives a second, unwanted fetch time to show up before the count must be
        // exactly one.
        Thread.sleep(300);
        assertEquals(1, Collections.frequency(server.log, "GET /chat_message_list"));
    }
}
