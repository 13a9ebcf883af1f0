/*
 * Turns on do-not-disturb from a group's settings screen and checks the result in three places:
 * the server-side member record, the toast and the stored chat's mute flag. It then opens the chat
 * list activity through the class name registered under "ChatActivity" and expects the mute icon
 * on the row at position 1.
 */
package com.ez08.module.chat.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.database.IMDao;
import com.ez08.tools.EZGlobalProperties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MuteTest extends ChatTest {
    @Test
    public void memberMutesTheGroup() throws Exception {
        login("13800001601");
        StandInServer.User doctor = user("13800001602", "王医生");
        final ChatRoutes.Chat group = chat.addChat(true, "护理群", doctor, me);
        GroupSettingActivity settings = openSettings(openTalk(group.id));

        settings.findViewById(R.id.ic_no_disturb_go).performClick();
        // The server update and the toast are awaited separately, and the toast text is compared
        // only once a toast exists.
        waitFor("the server to keep it", () -> group.member(me.uid).mute);
        waitFor("its answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(IMDao.getInstance(app()).getChatInfo(group.id).isMute());

        Intent open = new Intent().setClassName(app(), EZGlobalProperties.activityMap.get("ChatActivity"));
        ChatActivity centre = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        idle();
        // The row at position 1 is taken to be the group's row.
        View row = row((ListView) centre.findViewById(R.id.lv), 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ic_mute).getVisibility());
    }
}
