/*
 * Opens the demo contacts picker from row 1 of the test menu and taps five contacts. The test
 * expects a "最多只能选4个" toast and only four picked entries in the checked strip.
 */
package com.ez08.module.chat.view;

import android.view.ViewGroup;
import android.widget.ListView;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.activity.EzContactsListTestActivity;
import com.ez08.module.chat.activity.EzContactsTestListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ez08.com.R;

import static org.junit.Assert.assertEquals;

public class ContactsLimitTest extends ChatTest {
    @Test
    public void noMoreThanTheLimitCanBePicked() throws Exception {
        EzContactsTestListActivity menu = Robolectric.buildActivity(EzContactsTestListActivity.class).setup().get();
        ListView rows = (ListView) menu.findViewById(R.id.main_list);
        // Row 1 of the test menu starts the contacts picker.
        rows.performItemClick(row(rows, 1), 1, 1);
        EzContactsListTestActivity screen = next(menu, EzContactsListTestActivity.class);
        ListView contacts = (ListView) screen.findViewById(R.id.lv);

        for (String name : new String[]{"联系人01", "联系人02", "联系人03", "联系人04", "联系人05"}) {
            // Reuses the package-private name lookup from ContactsWidgetTest.
            ContactsWidgetTest.click(contacts, name);
        }
        // Idling lets the toast from the fifth tap post before it is read.
        idle();

        assertEquals("最多只能选4个", ShadowToast.getTextOfLatestToast());
        assertEquals(4, ((ViewGroup) screen.findViewById(R.id.ll_checked_contacts)).getChildCount());
    }
}
