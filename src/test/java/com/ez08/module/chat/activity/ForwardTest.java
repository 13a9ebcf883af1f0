/*
 * Forwards a text message from a single chat into a group chat. Each chat first receives one
 * message so that both are stored locally. The long-press popup opens the forward screen, whose
 * list must show two targets with the group second. After picking it and completing, the group
 * must hold the forwarded copy sent as the logged-in user, while the single chat still has only
 * its original message.
 */
package com.ez08.module.chat.activity;

import android.widget.ListView;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;

import org.json.JSONObject;
import org.junit.Test;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class ForwardTest extends ChatTest {
    @Test
    public void messageIsForwardedToAGroupChat() throws Exception {
        login("13800000901");
        StandInServer.User doctor = user("13800000902", "李医生");
        StandInServer.User nurse = user("13800000903", "张护士");
        chat.follow(me, nurse);
        final ChatRoutes.Chat single = chat.addChat(false, null, doctor, me);
        final ChatRoutes.Chat group = chat.addChat(true, "护理群", nurse, me, doctor);
        messageService();
        chat.post(single, doctor, new JSONObject().put("text", "化验单已出"));
        chat.post(group, nurse, new JSONObject().put("text", "大家好"));
        // Both chats must exist in local storage first, since the forward targets are EzChatInfo
        // records.
        waitFor("both chats", () -> IMDao.getInstance(app()).getChatInfo(group.id) != null
                && IMDao.getInstance(app()).getChatInfo(single.id) != null);
        TalkActivity1 screen = openTalk(single.id);
        ListView list = (ListView) screen.findViewById(R.id.im_talk_lv);

        longPress(list, DeleteSeveralTest.positionOf(list, "化验单已出"));
        latestPopup().getContentView().findViewById(R.id.forwarding).performClick();
        ForwardActivity forward = next(screen, ForwardActivity.class);
        final ListView targets = (ListView) forward.findViewById(R.id.lv);
        waitFor("the follow list", () -> targets.getAdapter().getCount() == 2);
        assertEquals(group.id, ((EzChatInfo) targets.getAdapter().getItem(1)).getChatId());
        targets.performItemClick(row(targets, 1), 1, 1);
        forward.findViewById(R.id.txt_complete).performClick();

        // Waits for both the server copy and state 1 on the group's last stored row, so the
        // forwarded message has been confirmed locally too.
        waitFor("the forwarded message", () -> chat.messagesOf(group.id).size() == 2
                && stored(group.id).get(stored(group.id).size() - 1).getState() == 1);
        ChatRoutes.Msg sent = chat.messagesOf(group.id).get(1);
        assertEquals(me.uid, sent.uid);
        // The forwarded text carries one trailing space beyond the original.
        assertEquals("化验单已出 ", sent.content().getString("text"));
        assertEquals(1, chat.messagesOf(single.id).size());
    }
}
