/*
 * A message sent while the doctor blocks the user is refused. Storage gains the failed message in
 * state 0 plus a notice row that mentions blocking, nothing reaches the server, and the failed row
 * shows its failure icon. After unblocking, tapping that row sends it again. The server then has
 * one message, and local storage still has two rows, with the resent row second and linked by id
 * to the server copy.
 */
package com.ez08.module.chat.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.bean.EzChatMessage;

import org.junit.Test;

import java.util.List;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ResendFailedTest extends ChatTest {
    @Test
    public void refusedMessageIsMarkedFailedAndATapSendsItAgain() throws Exception {
        login("13800000701");
        StandInServer.User doctor = user("13800000702", "李医生");
        final ChatRoutes.Chat talk = chat.addChat(false, null, me, doctor);
        chat.block(doctor, me);
        TalkActivity1 screen = openTalk(talk.id);

        ((EditText) screen.findViewById(R.id.cs_input)).setText("复诊时间");
        screen.findViewById(R.id.cs_send).performClick();
        waitFor("the refusal", () -> stored(talk.id).size() == 2);
        List<EzChatMessage> rows = stored(talk.id);
        assertEquals(0, rows.get(0).getState());
        assertTrue(rows.get(1).getEzMsg().getNotify().contains("屏蔽"));
        assertTrue(chat.messagesOf(talk.id).isEmpty());
        ListView list = (ListView) screen.findViewById(R.id.im_talk_lv);
        // The expected text has one trailing space added by sending; resending adds another, as
        // the two-space assertion below shows.
        int failed = positionOf(list, "复诊时间 ");
        View failedRow = row(list, failed);
        assertEquals(View.VISIBLE, failedRow.findViewById(R.id.img_send_failed).getVisibility());

        chat.unblock(doctor, me);
        list.performItemClick(failedRow, failed, failed);
        waitFor("the message to be sent again", () -> chat.messagesOf(talk.id).size() == 1
                && stored(talk.id).get(stored(talk.id).size() - 1).getState() == 1);
        assertEquals("复诊时间  ", chat.messagesOf(talk.id).get(0).content().getString("text"));
        rows = stored(talk.id);
        assertEquals(2, rows.size());
        // After the resend the message row sits behind the notice, so index 1 carries the server's
        // message id.
        assertEquals(chat.messagesOf(talk.id).get(0).id, rows.get(1).getMsg_id());
    }

    /**
     * Unlike DeleteSeveralTest.positionOf, this matches only rows whose mode is 0.
     */
    private int positionOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            EzChatMessage m = (EzChatMessage) list.getAdapter().getItem(i);
            if (m.getMode() == 0 && text.equals(m.getEzMsg().getText())) return i;
        }
        throw new AssertionError("no row with " + text);
    }
}
