/*
 * The owner removes one member of a three-member group. The settings screen waits for three member
 * views, the member manager lists three users, the nurse is found by nickname and picked, and
 * completing returns to settings. The nurse must then be gone from the server, the member views,
 * the stored member list and the view tags, while the doctor stays. A notice naming the nurse must
 * be posted as the group's first message.
 */
package com.ez08.module.chat.activity;

import android.widget.LinearLayout;
import android.widget.ListView;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.database.IMDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RemoveMembersTest extends ChatTest {
    @Test
    public void ownerRemovesAMember() throws Exception {
        login("13800001501");
        StandInServer.User doctor = user("13800001502", "王医生");
        StandInServer.User nurse = user("13800001503", "张护士");
        // The logged-in user is passed first to addChat and is treated as the owner here.
        final ChatRoutes.Chat group = chat.addChat(true, "护理群", me, doctor, nurse);
        final GroupSettingActivity settings = openSettings(openTalk(group.id));
        waitFor("the members", () -> ((LinearLayout) settings.findViewById(R.id.ll_user_container)).getChildCount() == 3);

        settings.findViewById(R.id.rl_remove_member).performClick();
        GroupMemberManager manager = next(settings, GroupMemberManager.class);
        final ListView members = (ListView) manager.findViewById(R.id.lv);
        waitFor("the members to pick from", () -> members.getAdapter().getCount() == 3);
        int position = 0;
        while (!"张护士".equals(((EzDrupalUser) members.getAdapter().getItem(position)).getNickName())) position++;
        members.performItemClick(row(members, position), position, position);
        manager.findViewById(R.id.txt_complete).performClick();
        finishTo(settings, manager);

        waitFor("the member to be removed", () -> group.member(nurse.uid) == null
                && ((LinearLayout) settings.findViewById(R.id.ll_user_container)).getChildCount() == 2);
        assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(group.member(doctor.uid));
        // The stored chat keeps its members as a comma-separated uid string, so the string is
        // split before the check.
        assertFalse(Arrays.asList(IMDao.getInstance(app()).getChatInfo(group.id).getMembers().split(",")).contains(nurse.uid));
        // Member views are tagged with their uid, so a null lookup shows the nurse's view was
        // removed.
        assertNull(settings.findViewById(R.id.ll_user_container).findViewWithTag(nurse.uid));
        assertTrue(chat.messagesOf(group.id).get(0).content().getString("notify").contains("张护士"));
    }
}
