/*
 * Tries a group name of ten characters, one more than the nine allowed, and expects a toast, the
 * editor left open, the server title unchanged and no PUT to /entity_ezchat_dialog in the request
 * log.
 */
package com.ez08.module.chat.activity;

import android.widget.EditText;

import com.ez08.module.chat.ChatTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RenameTooLongTest extends ChatTest {
    @Test
    public void nameOfMoreThanNineCharactersIsRefused() throws Exception {
        login("13800001311");
        StandInServer.User nurse = user("13800001312", "张护士");
        ChatRoutes.Chat group = chat.addChat(true, "护理群", me, nurse);
        GroupSettingActivity settings = openSettings(openTalk(group.id));

        settings.findViewById(R.id.text_group_name).performClick();
        EditQNameActivity edit = next(settings, EditQNameActivity.class);
        ((EditText) edit.findViewById(R.id.feed_back_editetext)).setText("心内科护理第一小组群");
        edit.findViewById(R.id.feed_back_btn).performClick();
        // Pending main-looper work is run so that a toast posted there is seen.
        idle();

        assertEquals("最多支持9个字符", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("护理群", group.title);
        assertFalse(server.log.toString().contains("PUT /entity_ezchat_dialog"));
    }
}
