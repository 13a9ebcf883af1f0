/*
 * Types text on the talk screen and sends it. The row is stored right away in state 4, and the
 * test then waits for state 1. The server copy must carry the text with one trailing space and the
 * user's uid, and the local row must take the server's id and the JSON content.
 */
package com.ez08.module.chat.activity;

import android.widget.EditText;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.bean.EzChatMessage;

import org.junit.Test;

import java.util.List;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class SendTextTest extends ChatTest {
    @Test
    public void typedTextIsSentAndMarkedSent() throws Exception {
        login("13800000101");
        StandInServer.User doctor = user("13800000102", "李医生");
        final ChatRoutes.Chat talk = chat.addChat(false, null, me, doctor);
        TalkActivity1 screen = openTalk(talk.id);

        ((EditText) screen.findViewById(R.id.cs_input)).setText("hi");
        screen.findViewById(R.id.cs_send).performClick();

        List<EzChatMessage> rows = stored(talk.id);
        assertEquals(1, rows.size());
        // Checked immediately after the click with no wait, so the row exists in state 4 before
        // sending finishes.
        assertEquals(4, rows.get(0).getState());
        waitFor("the message to be sent", () -> stored(talk.id).get(0).getState() == 1);
        ChatRoutes.Msg sent = chat.messagesOf(talk.id).get(0);
        assertEquals("hi ", sent.content().getString("text"));
        assertEquals(me.uid, sent.uid);
        assertEquals(sent.id, stored(talk.id).get(0).getMsg_id());
        assertEquals("{\"text\":\"hi \"}", stored(talk.id).get(0).getMsg());
    }
}
