/*
 * Quits a three-member group from its settings screen. The settings screen must close with a
 * toast, the user must be gone from the member list leaving two, and the local chat record must be
 * deleted. The group's first message must be the quit notice, and the talk screen must finish once
 * control returns to it.
 */
package com.ez08.module.chat.activity;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.database.IMDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class QuitGroupTest extends ChatTest {
    @Test
    public void memberQuitsTheGroup() throws Exception {
        login("13800001701");
        StandInServer.User doctor = user("13800001702", "王医生");
        StandInServer.User nurse = user("13800001703", "张护士");
        final ChatRoutes.Chat group = chat.addChat(true, "护理群", doctor, me, nurse);
        TalkActivity1 talk = openTalk(group.id);
        final GroupSettingActivity settings = openSettings(talk);

        settings.findViewById(R.id.text_quit).performClick();
        waitFor("the settings to close", settings::isFinishing);
        assertEquals("已退出群聊", ShadowToast.getTextOfLatestToast());
        assertNull(group.member(me.uid));
        assertEquals(2, group.members.size());
        assertNull(IMDao.getInstance(app()).getChatInfo(group.id));
        assertTrue(chat.messagesOf(group.id).get(0).content().getString("notify").contains("退出了群聊"));
        // Once the settings screen has finished back to the talk screen, the talk screen must
        // finish as well.
        finishTo(talk, settings);
        assertTrue(talk.isFinishing());
    }
}
