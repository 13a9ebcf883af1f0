/*
 * Renames a group from its settings screen through the name editor. After the editor closes and
 * control returns, the server title, the settings label and the stored chat name must all show the
 * new name. The group's first message must be a notice containing it.
 */
package com.ez08.module.chat.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.database.IMDao;

import org.junit.Test;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RenameGroupTest extends ChatTest {
    @Test
    public void ownerRenamesTheGroup() throws Exception {
        login("13800001301");
        StandInServer.User nurse = user("13800001302", "张护士");
        final ChatRoutes.Chat group = chat.addChat(true, "护理群", me, nurse);
        GroupSettingActivity settings = openSettings(openTalk(group.id));

        settings.findViewById(R.id.text_group_name).performClick();
        EditQNameActivity edit = next(settings, EditQNameActivity.class);
        ((EditText) edit.findViewById(R.id.feed_back_editetext)).setText("护理一组");
        edit.findViewById(R.id.feed_back_btn).performClick();
        waitFor("the new name to be saved", edit::isFinishing);
        finishTo(settings, edit);

        assertEquals("护理一组", group.title);
        assertEquals("护理一组", ((TextView) settings.findViewById(R.id.text_group_name)).getText().toString());
        // The stored name is awaited rather than asserted at once, since it may change after the
        // screens do.
        waitFor("the stored chat", () -> "护理一组".equals(IMDao.getInstance(app()).getChatInfo(group.id).getChatName()));
        assertTrue(chat.messagesOf(group.id).get(0).content().getString("notify").contains("护理一组"));
    }
}
