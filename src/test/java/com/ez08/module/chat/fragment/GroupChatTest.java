/*
 * Picks the first two of three followed contacts in the group picker and presses complete. It then
 * checks that the server made exactly one group chat holding me and the two picks, that my role is
 * "1", and that the title lists the names. It also checks that the local chat info stores the same
 * members as a comma-joined string, and that the talk screen shows the title.
 */
package com.ez08.module.chat.fragment;

import android.widget.ListView;
import android.widget.TextView;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.activity.ChatActivity;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.activity.UserListActivity;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupChatTest extends ChatTest {
    @Test
    public void pickedContactsGetAGroupChat() throws Exception {
        login("13800001201");
        StandInServer.User doctor = user("13800001202", "王医生");
        StandInServer.User nurse = user("13800001203", "张护士");
        StandInServer.User other = user("13800001204", "赵医生");
        chat.follow(me, doctor, nurse, other);
        ChatActivity centre = Robolectric.buildActivity(ChatActivity.class).setup().get();

        centre.findViewById(R.id.text_new_group_chat).performClick();
        latestPopup().getContentView().findViewById(R.id.rl_group_chat).performClick();
        UserListActivity picker = next(centre, UserListActivity.class);
        final ListView users = (ListView) picker.findViewById(R.id.lv);
        waitFor("the contacts", () -> users.getAdapter().getCount() == 3);
        // Rows 0 and 1 are 王医生 and 张护士 under the pinyin order that UserPickerTest checks (wang,
        // zhang, zhao), so 赵医生 is left out.
        users.performItemClick(row(users, 0), 0, 0);
        users.performItemClick(row(users, 1), 1, 1);
        picker.findViewById(R.id.txt_complete).performClick();
        finishTo(centre, picker);

        // peekNextStartedActivity does not consume the intent, so next can still take it on the
        // following line.
        waitFor("the talk screen", () -> shadowOf(centre).peekNextStartedActivity() != null);
        TalkActivity1 talk = next(centre, TalkActivity1.class);
        assertEquals(1, chat.chats.size());
        ChatRoutes.Chat made = chat.chats.values().iterator().next();
        assertTrue(made.group);
        assertEquals(new HashSet<>(Arrays.asList(me.uid, doctor.uid, nurse.uid)), new HashSet<>(made.uids()));
        assertEquals("1", made.member(me.uid).role);
        // My own part of the title is 用户1201, which shares the last four digits of the login
        // number, and it comes after the picked names.
        assertEquals("王医生,张护士,用户1201", made.title);
        EzChatInfo stored = IMDao.getInstance(app()).getChatInfo(made.id);
        assertEquals(1, stored.isGroup());
        // Members are stored comma-joined, so they are split and compared as sets to ignore order.
        assertEquals(new HashSet<>(made.uids()), new HashSet<>(Arrays.asList(stored.getMembers().split(","))));
        assertEquals("王医生,张护士,用户1201", ((TextView) talk.findViewById(R.id.text_name)).getText().toString());
    }
}
