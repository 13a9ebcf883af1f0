/*
 * Starts the message service and has a doctor post two messages to a private chat. Each message
 * must be stored with its server id, mode 1 and state 2. The chat's unread count must reach 2, and
 * the last fetched id for me must be reported back to the server. A notification per chat, keyed
 * by the chat id, shows the latest text. A notification from another chat must not change which
 * chat the first one opens.
 */
package com.ez08.module.chat.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.database.IMDao;

import org.json.JSONObject;
import org.junit.Test;

import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MessagePushTest extends ChatTest {
    @Test
    public void pushedMessageIsPulledStoredCountedAndNotified() throws Exception {
        login("13800000201");
        StandInServer.User doctor = user("13800000202", "王医生");
        final ChatRoutes.Chat talk = chat.addChat(false, null, doctor, me);
        messageService();

        final ChatRoutes.Msg first = chat.post(talk, doctor, new JSONObject().put("text", "你好"));
        waitFor("the pushed message to be stored", () -> stored(talk.id).size() == 1
                && IMDao.getInstance(app()).getChatInfo(talk.id) != null);
        EzChatMessage row = stored(talk.id).get(0);
        assertEquals(first.id, row.getMsg_id());
        // Mode 1 and state 2 are the values expected for an incoming message in this flow.
        assertEquals(1, row.getMode());
        assertEquals(2, row.getState());
        // The posted id is parsed and compared as an Integer, so the server's record for me must
        // hold the same numeric id.
        waitFor("the last fetched id to reach the server", () -> Integer.valueOf(Integer.parseInt(first.id)).equals(chat.lastFetched.get(me.uid)));

        final ChatRoutes.Msg second = chat.post(talk, doctor, new JSONObject().put("text", "请按时服药"));
        waitFor("the second message to be stored", () -> stored(talk.id).size() == 2);
        EzChatInfo info = IMDao.getInstance(app()).getChatInfo(talk.id);
        assertEquals(2, info.getUnreadNum());
        assertEquals("王医生", info.getChatName());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the chat id parsed as an int, so each chat keeps one notification
        // that is updated in place.
        Notification n = shadowOf(nm).getNotification(Integer.parseInt(talk.id));
        assertEquals("请按时服药", shadowOf(n).getContentText().toString());
        assertEquals("新消息", shadowOf(n).getContentTitle().toString());
        waitFor("the second id to reach the server", () -> Integer.valueOf(Integer.parseInt(second.id)).equals(chat.lastFetched.get(me.uid)));

        // A second chat's notification leaves the first one opening its own chat.
        StandInServer.User nurse = user("13800000203", "李护士");
        final ChatRoutes.Chat other = chat.addChat(false, null, nurse, me);
        chat.post(other, nurse, new JSONObject().put("text", "明天复查"));
        waitFor("the other chat's notification", () -> shadowOf(nm).getNotification(Integer.parseInt(other.id)) != null);
        // Fires the first chat's stored content intent after the second chat has notified. The
        // started activity must still carry the first chat's id as chatId.
        n.contentIntent.send();
        assertEquals(talk.id, shadowOf(app()).getNextStartedActivity().getStringExtra("chatId"));
    }
}
