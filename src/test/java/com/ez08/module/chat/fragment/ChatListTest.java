/*
 * Covers the chat centre's conversation list, whose row 0 is a search row. The first test sends a
 * context-menu selection for that row straight to the list fragment and expects the row count to
 * stay the same. The second test pushes one message to a private chat and two to a group chat. It
 * expects the group listed first with an unread count of 2 and its last message, the private chat
 * second with a count of 1, and the group's count cleared once it is opened.
 */
package com.ez08.module.chat.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.activity.ChatActivity;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.database.IMDao;
import com.ez08.tools.EZGlobalProperties;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChatListTest extends ChatTest {
    @Test
    public void deletingTheSearchRowKeepsTheList() throws Exception {
        login("13800000311");
        // The activity class name is looked up in EZGlobalProperties.activityMap instead of naming
        // the class directly.
        Intent open = new Intent().setClassName(app(), EZGlobalProperties.activityMap.get("ChatActivity"));
        ChatActivity centre = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        idle();
        ListView list = (ListView) centre.findViewById(R.id.lv);
        // The count is captured before the selection so any change to the list is caught.
        final int rows = list.getCount();
        final View search = row(list, 0);
        Fragment chats = centre.getSupportFragmentManager().findFragmentById(R.id.fl_chat_center);

        // A menu item with id 0, whose menu info points at the search row at position 0, is handed
        // straight to onContextItemSelected, with no long-press involved.
        chats.onContextItemSelected(new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(search, 0, 0);
            }
        });
        idle();
        assertEquals(rows, list.getCount());
    }

    @Test
    public void conversationsAreListedNewestFirstWithUnreadCounts() throws Exception {
        login("13800000301");
        StandInServer.User doctor = user("13800000302", "王医生");
        StandInServer.User nurse = user("13800000303", "张护士");
        final ChatRoutes.Chat single = chat.addChat(false, null, doctor, me);
        final ChatRoutes.Chat group = chat.addChat(true, "护理群", doctor, me, nurse);
        // The service starts before the posts so each one is pulled and stored.
        messageService();
        chat.post(single, doctor, new JSONObject().put("text", "早上好"));
        // Waiting for each chat's info before the next post fixes the arrival order: the private
        // chat first, then the group.
        waitFor("the first chat", () -> IMDao.getInstance(app()).getChatInfo(single.id) != null);
        chat.post(group, nurse, new JSONObject().put("text", "今天查房"));
        waitFor("the group chat", () -> IMDao.getInstance(app()).getChatInfo(group.id) != null);
        chat.post(group, doctor, new JSONObject().put("text", "十点开会"));
        // Waiting for an unread count of 2 makes sure the third message has been counted before
        // the centre opens.
        waitFor("the third message", () -> IMDao.getInstance(app()).getChatInfo(group.id).getUnreadNum() == 2);

        Intent open = new Intent().setClassName(app(), EZGlobalProperties.activityMap.get("ChatActivity"));
        ChatActivity centre = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        idle();
        ListView list = (ListView) centre.findViewById(R.id.lv);
        // Rows start at 1 because row 0 is the search row. The group comes first since its last
        // message is the newest.
        View first = row(list, 1);
        View second = row(list, 2);
        assertEquals("护理群", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.tv_unread_num)).getText().toString());
        // endsWith is used because the group row's message text may carry something in front of
        // 十点开会, while the private row is compared exactly.
        assertTrue(((TextView) first.findViewById(R.id.message)).getText().toString().endsWith("十点开会"));
        assertEquals("王医生", ((TextView) second.findViewById(R.id.name)).getText().toString());
        assertEquals("1", ((TextView) second.findViewById(R.id.tv_unread_num)).getText().toString());
        assertEquals("早上好", ((TextView) second.findViewById(R.id.message)).getText().toString());

        list.performItemClick(first, 1, 1);
        TalkActivity1 talk = next(centre, TalkActivity1.class);
        assertEquals("护理群", ((TextView) talk.findViewById(R.id.text_name)).getText().toString());
        // Opening the group resets the stored unread count to 0.
        assertEquals(0, IMDao.getInstance(app()).getChatInfo(group.id).getUnreadNum());
    }
}
