/*
 * Checks the contact picker that is reached through the chat centre's new-group popup. The tests
 * cover ordering by pinyin, filtering by pinyin or by Chinese text, listing a name that starts
 * with digits, and which request an already open picker serves after it receives a new intent.
 * openPicker repeats the click path the first two tests share, and names flattens the adapter's
 * nicknames into one comma-joined string for exact comparison.
 */
package com.ez08.module.chat.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.chat.ChatTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ez08.com.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UserPickerTest extends ChatTest {
    @Test
    public void contactsAreSortedByPinyinAndFiltered() throws Exception {
        login("13800002301");
        chat.follow(me, user("13800002302", "赵医生"), user("13800002303", "王医生"), user("13800002304", "李护士"));
        UserListActivity picker = openPicker();
        final ListView users = (ListView) picker.findViewById(R.id.lv);
        // Contacts arrive asynchronously, so the count is awaited before any row is read.
        waitFor("the contacts", () -> users.getAdapter().getCount() == 3);

        // The expected order is li, wang, zhao, which is pinyin order of the first character
        // rather than the order of the characters' code points.
        assertEquals("李护士,王医生,赵医生", names(users));
        ((EditText) picker.findViewById(R.id.filter_edit)).setText("zhao");
        assertEquals("赵医生", names(users));
        ((EditText) picker.findViewById(R.id.filter_edit)).setText("护士");
        assertEquals("李护士", names(users));
        ((EditText) picker.findViewById(R.id.filter_edit)).setText("");
        assertEquals("李护士,王医生,赵医生", names(users));
    }

    @Test
    public void aContactWhoseNameStartsWithADigitIsListed() throws Exception {
        login("13800002311");
        chat.follow(me, user("13800002312", "120急救"), user("13800002313", "王医生"));
        final ListView users = (ListView) openPicker().findViewById(R.id.lv);
        waitFor("the contacts", () -> users.getAdapter().getCount() == 2);

        // The digit-led name is expected at row 0, ahead of 王医生.
        assertEquals("120急救", ((TextView) row(users, 0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aNewRequestToTheOpenPickerIsTheOneServed() throws Exception {
        login("13800002321");
        chat.follow(me, user("13800002322", "赵医生"));
        ChatActivity centre = Robolectric.buildActivity(ChatActivity.class).setup().get();
        centre.findViewById(R.id.text_new_group_chat).performClick();
        latestPopup().getContentView().findViewById(R.id.rl_group_chat).performClick();
        ActivityController<UserListActivity> picker = Robolectric.buildActivity(UserListActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup();
        // On the group-chat path the complete button is shown.
        assertEquals(View.VISIBLE, picker.get().findViewById(R.id.txt_complete).getVisibility());

        // A chat-mode intent is delivered to the picker that already exists. The button then hides
        // and the title becomes 联系人, so the picker reconfigures itself from the newest intent.
        picker.newIntent(UserListActivity.getChatIntent(centre));
        assertEquals(View.GONE, picker.get().findViewById(R.id.txt_complete).getVisibility());
        assertEquals("联系人", ((TextView) picker.get().findViewById(R.id.toolbar_title)).getText().toString());
    }

    /**
     * Opens the chat centre, opens the popup from the new-group button, picks the group-chat
     * entry, and returns the picker activity that the centre started.
     */
    private UserListActivity openPicker() {
        ChatActivity centre = Robolectric.buildActivity(ChatActivity.class).setup().get();
        centre.findViewById(R.id.text_new_group_chat).performClick();
        latestPopup().getContentView().findViewById(R.id.rl_group_chat).performClick();
        return next(centre, UserListActivity.class);
    }

    /**
     * Joins the nicknames in adapter order with commas and no trailing comma. For example, three
     * rows give "a,b,c", and an empty adapter gives "".
     */
    private static String names(ListView users) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            if (i > 0) sb.append(',');
            sb.append(((EzDrupalUser) users.getAdapter().getItem(i)).getNickName());
        }
        return sb.toString();
    }
}
