/*
 * Has a group owner add a followed contact through the group settings. The picker lists the two
 * followed users; the first is picked and confirmed, and its result is handed back to the settings
 * screen. The test waits until the server has the new member and three member views show. It then
 * checks the toast, the members in the local chat info, the new member's view tag and a notify
 * message that names the contact.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AddMembersTest extends ChatTest {
    @Test
    public void ownerAddsAContactToTheGroup() throws Exception {
        login("13800001401");
        StandInServer.User doctor = user("13800001402", "王医生");
        StandInServer.User nurse = user("13800001403", "张护士");
        chat.follow(me, doctor, nurse);
        final ChatRoutes.Chat group = chat.addChat(true, "护理群", me, nurse);
        final GroupSettingActivity settings = openSettings(openTalk(group.id));
        // Two member views are expected at first: the owner and the nurse.
        waitFor("the members", () -> ((LinearLayout) settings.findViewById(R.id.ll_user_container)).getChildCount() == 2);

        settings.findViewById(R.id.rl_add_member).performClick();
        UserListActivity picker = next(settings, UserListActivity.class);
        final ListView users = (ListView) picker.findViewById(R.id.lv);
        // Both followed users are listed, and the doctor must come first, since row 0 is the one
        // picked.
        waitFor("the contacts", () -> users.getAdapter().getCount() == 2);
        assertEquals("王医生", ((EzDrupalUser) users.getAdapter().getItem(0)).getNickName());
        // performItemClick marks row 0 as picked, and txt_complete then finishes the picker so
        // finishTo can return its result.
        users.performItemClick(row(users, 0), 0, 0);
        picker.findViewById(R.id.txt_complete).performClick();
        finishTo(settings, picker);

        waitFor("the member to be added", () -> group.member(doctor.uid) != null
                && ((LinearLayout) settings.findViewById(R.id.ll_user_container)).getChildCount() == 3);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The local chat info keeps members as a comma-separated uid string, so it is split before
        // the lookup.
        assertTrue(Arrays.asList(IMDao.getInstance(app()).getChatInfo(group.id).getMembers().split(",")).contains(doctor.uid));
        assertNotNull(settings.findViewById(R.id.ll_user_container).findViewWithTag(doctor.uid));
        // The first server message of the group is taken as the addition notice, and it must name
        // the added contact.
        assertTrue(chat.messagesOf(group.id).get(0).content().getString("notify").contains("王医生"));
    }
}
