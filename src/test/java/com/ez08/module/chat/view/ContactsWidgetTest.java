/*
 * Checks the demo contacts picker that row 1 of the test menu opens. Picks appear in a checked
 * strip and come back in the result intent's "list" extra in the order they were picked. A pick
 * made while a filter is active returns that filtered contact. Opening a second picker does not
 * alter the first picker's checks. click finds a row by its words and taps it by position, and
 * ContactsLimitTest shares this helper.
 */
package com.ez08.module.chat.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.EZContactsInterface;
import com.ez08.module.chat.activity.EzContactsListTestActivity;
import com.ez08.module.chat.activity.EzContactsTestListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import ez08.com.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ContactsWidgetTest extends ChatTest {
    @Test
    public void pickedContactsAreShownAndReturned() throws Exception {
        EzContactsTestListActivity menu = Robolectric.buildActivity(EzContactsTestListActivity.class).setup().get();
        ListView rows = (ListView) menu.findViewById(R.id.main_list);
        rows.performItemClick(row(rows, 1), 1, 1);
        EzContactsListTestActivity screen = next(menu, EzContactsListTestActivity.class);
        ListView contacts = (ListView) screen.findViewById(R.id.lv);
        // The demo list holds 15 contacts.
        assertEquals(15, contacts.getAdapter().getCount());

        click(contacts, "联系人02");
        click(contacts, "联系人05");
        // Each pick adds one child to ll_checked_contacts.
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.ll_checked_contacts)).getChildCount());
        screen.findViewById(R.id.txt_complete).performClick();

        Intent result = shadowOf(screen).getResultIntent();
        @SuppressWarnings("unchecked")
        List<EZContactsInterface> picked = (List<EZContactsInterface>) result.getSerializableExtra("list");
        assertEquals(2, picked.size());
        // The result keeps pick order, so 联系人02 comes before 联系人05.
        assertEquals("联系人02", picked.get(0).getWords());
        assertEquals("联系人05", picked.get(1).getWords());
    }

    @Test
    public void aContactPickedFromASearchIsTheOneReturned() throws Exception {
        EzContactsTestListActivity menu = Robolectric.buildActivity(EzContactsTestListActivity.class).setup().get();
        ListView rows = (ListView) menu.findViewById(R.id.main_list);
        rows.performItemClick(row(rows, 1), 1, 1);
        EzContactsListTestActivity screen = next(menu, EzContactsListTestActivity.class);
        ListView contacts = (ListView) screen.findViewById(R.id.lv);

        ((EditText) screen.findViewById(R.id.filter_edit)).setText("05");
        assertEquals(1, contacts.getAdapter().getCount());
        click(contacts, "联系人05");
        screen.findViewById(R.id.txt_complete).performClick();

        @SuppressWarnings("unchecked")
        List<EZContactsInterface> picked = (List<EZContactsInterface>) shadowOf(screen).getResultIntent().getSerializableExtra("list");
        assertEquals(1, picked.size());
        assertEquals("联系人05", picked.get(0).getWords());
    }

    @Test
    public void aSecondPickerLeavesTheFirstOnesChecksAlone() throws Exception {
        EzContactsTestListActivity menu = Robolectric.buildActivity(EzContactsTestListActivity.class).setup().get();
        ListView rows = (ListView) menu.findViewById(R.id.main_list);
        rows.performItemClick(row(rows, 1), 1, 1);
        ListView first = (ListView) next(menu, EzContactsListTestActivity.class).findViewById(R.id.lv);
        click(first, "联系人02");
        // A second picker is opened from the same menu row while the first picker's list is still
        // held.
        rows.performItemClick(row(rows, 1), 1, 1);
        next(menu, EzContactsListTestActivity.class);

        for (int i = 0; i < first.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the checkbox reflects the
            // adapter's state and not a recycled view.
            View row = first.getAdapter().getView(i, null, first);
            boolean picked = "联系人02".equals(((EZContactsInterface) first.getAdapter().getItem(i)).getWords());
            assertEquals(picked, ((CheckBox) row.findViewById(R.id.cb)).isChecked());
        }
    }

    /**
     * Finds the first row whose words equal the name and taps it with the row's position as both
     * position and id, or throws if no row matches.
     */
    static void click(ListView contacts, String name) {
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            if (name.equals(((EZContactsInterface) contacts.getAdapter().getItem(i)).getWords())) {
                // No row view is passed, so the tap relies on the list handling it by position
                // alone.
                contacts.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no contact " + name);
    }
}
