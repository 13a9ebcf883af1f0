/*
 * Tests EzGroupView's grouping of disease nodes by category. Each row is one category header with
 * its own inner list, and groups come two to a page. Scrolling loads a third group and then
 * nothing more. Pull-down reloads the first page with a newly added category first.
 */
package com.ez08.view;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ez08.CoreTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class GroupViewTest extends CoreTest {
    /**
     * Stores a disease node owned by the given user, with its category in the field the group URL
     * groups by.
     */
    private void disease(StandInServer.Session owner, String title, String category) {
        Map<String, String> form = new HashMap<>();
        form.put("type", "disease");
        form.put("title", title);
        form.put("field_category[und][0][value]", category);
        core().put("node", owner.user.uid, form);
    }

    /** The header text of the group in a row. */
    private static String header(EzGroupView groups, int row) {
        // The row must be laid out, otherwise the view holder is null and this throws.
        ViewGroup cell = (ViewGroup) groups.findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) cell.findViewWithTag("title")).getText().toString();
    }

    @Test
    public void groupsPageAndRefresh() throws Exception {
        StandInServer.Session session = loggedIn("13800000075");
        disease(session, "糖尿病", "内分泌科");
        disease(session, "甲亢", "内分泌科");
        disease(session, "冠心病", "心内科");
        disease(session, "胃炎", "消化科");
        mainWindow();
        EzGroupView groups = show(new EzGroupView(mainController.get(), Robolectric.buildAttributeSet()
                .addAttribute(ez08.com.R.attr.ezUrl, listUrl("node_groups?type=disease&group=field_category"
                        + "&header=item_group_header&pagesize=2"))
                .addAttribute(ez08.com.R.attr.config, "ez_table.plist")
                .addAttribute(ez08.com.R.attr.ezRefreshType, "1").build()), 120);
        // With pagesize=2, the first page holds two of the three categories.
        waitFor("first page", () -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 2);
        // The first header is the category of the last stored disease, as the refresh check later
        // expects for 骨科.
        assertEquals("消化科", header(groups, 0));
        ViewGroup cell = (ViewGroup) groups.findViewHolderForAdapterPosition(0).itemView;
        EzRecyclerview items = (EzRecyclerview) cell.findViewById(ez08.com.R.id.ezlistview);
        // 消化科 has a single disease, so its inner list shows one item.
        assertEquals(1, items.getAdapter().getItemCount());

        groups.scrollBy(0, 100000);
        // There are three categories in all, so the second page adds one row.
        waitFor("next page", () -> groups.getAdapter().getItemCount() == 3);
        // A further scroll past the end must not add rows; the pause and idle let any extra load
        // finish before the count is checked.
        groups.scrollBy(0, 100000);
        Thread.sleep(300);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, groups.getAdapter().getItemCount());

        // A new category added after paging may appear only once the list is refreshed.
        disease(session, "骨折", "骨科");
        groups.scrollBy(0, -100000);
        pullDown(groups);
        waitFor("refreshed", () -> groups.getAdapter().getItemCount() == 2
                && groups.findViewHolderForAdapterPosition(0) != null && "骨科".equals(header(groups, 0)));
    }
}
