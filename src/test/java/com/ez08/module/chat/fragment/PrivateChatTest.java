/*
 * Chooses the private-chat entry in the new-group popup and taps the first of two followed
 * contacts. It expects the picker to close on that single tap, one non-group chat to hold the
 * doctor and me on the server, and both the stored chat name and the talk screen title to be the
 * doctor's nickname.
 */
package com.ez08.module.chat.fragment;

import android.widget.ListView;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.activity.ChatActivity;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.activity.UserListActivity;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;

import org.junit.Test;
import org.robolectric.Robolectric;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PrivateChatTest extends ChatTest {
    @Test
    public void pickedContactGetsAPrivateChat() throws Exception {
        login("13800001101");
        StandInServer.User doctor = user("13800001102", "王医生");
        StandInServer.User nurse = user("13800001103", "张护士");
        chat.follow(me, doctor, nurse);
        ChatActivity centre = Robolectric.buildActivity(ChatActivity.class).setup().get();

        centre.findViewById(R.id.text_new_group_chat).performClick();
        latestPopup().getContentView().findViewById(R.id.rl_private_chat).performClick();
        UserListActivity picker = next(centre, UserListActivity.class);
        final ListView users = (ListView) picker.findViewById(R.id.lv);
        waitFor("the contacts", () -> users.getAdapter().getCount() == 2);
        // 王医生 sorts ahead of 张护士 by pinyin (wang before zhang), so row 0 is the doctor.
        assertEquals("王医生", ((EzDrupalUser) users.getAdapter().getItem(0)).getNickName());
        users.performItemClick(row(users, 0), 0, 0);
        // In private mode one tap finishes the picker, with no complete button.
        assertTrue(picker.isFinishing());
        finishTo(centre, picker);

        // The fully qualified shadowOf is the same Robolectric call that the other tests import
        // statically.
        waitFor("the talk screen", () -> org.robolectric.Shadows.shadowOf(centre).peekNextStartedActivity() != null);
        TalkActivity1 talk = next(centre, TalkActivity1.class);
        assertEquals(1, chat.chats.size());
        ChatRoutes.Chat made = chat.chats.values().iterator().next();
        assertFalse(made.group);
        // A private chat is only checked for containing both parties, not for its exact size.
        assertNotNull(made.member(doctor.uid));
        assertNotNull(made.member(me.uid));
        EzChatInfo stored = IMDao.getInstance(app()).getChatInfo(made.id);
        // The stored name is the other party's nickname, not mine.
        assertEquals("王医生", stored.getChatName());
        assertEquals("王医生", ((TextView) talk.findViewById(R.id.text_name)).getText().toString());
    }
}
