/*
 * Opens the new-group contact picker from the chat list with two followed contacts, taps complete
 * without picking anyone, and expects a refusal toast, the picker still open and no chat created.
 */
package com.ez08.module.chat.activity;

import android.widget.ListView;

import com.ez08.module.chat.ChatTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ez08.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PickerNeedsSelectionTest extends ChatTest {
    @Test
    public void completingWithNobodyPickedIsRefused() throws Exception {
        login("13800002401");
        chat.follow(me, user("13800002402", "王医生"), user("13800002403", "张护士"));
        ChatActivity centre = Robolectric.buildActivity(ChatActivity.class).setup().get();
        centre.findViewById(R.id.text_new_group_chat).performClick();
        latestPopup().getContentView().findViewById(R.id.rl_group_chat).performClick();
        UserListActivity picker = next(centre, UserListActivity.class);
        final ListView users = (ListView) picker.findViewById(R.id.lv);
        // Waiting for both contacts to load makes the refusal come from the empty selection rather
        // than from an empty list.
        waitFor("the contacts", () -> users.getAdapter().getCount() == 2);

        picker.findViewById(R.id.txt_complete).performClick();
        idle();

        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        // An empty chat collection shows that no group was created on the server.
        assertTrue(chat.chats.isEmpty());
    }
}
