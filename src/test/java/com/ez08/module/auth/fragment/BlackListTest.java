/*
 * Seeds a block on the server and opens the black list through the personal centre and person
 * info. It then checks that the first row carries the blocked user's uid and nickname and that the
 * row's view lies wholly inside the screen.
 */
package com.ez08.module.auth.fragment;


import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.activity.BlackTableListActivity;
import com.ez08.module.auth.activity.PersonCenterActivity;
import com.ez08.module.auth.activity.PersonInfoActivity;
import com.ez08.module.auth.model.BlackTable;
import com.ez08.module.chat.view.EzContactsListView;

import org.junit.Test;

import standin.ChatRoutes;
import standin.StandInServer;

import static ez08.com.R.id.center_header;
import static ez08.com.R.id.ez_contacts_view;
import static ez08.com.R.id.lv;
import static ez08.com.R.id.user_info_black_table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Black list: the users blocked on the server, from the personal centre through person info. */
public class BlackListTest extends AuthAppTest {
    @Test
    public void blockedUsersAreListed() throws Exception {
        StandInServer.User me = cacheUser("13800000085").user;
        StandInServer.User other = server.addUser("13800000086", "赵医生");
        server.part(ChatRoutes.class).block(me, other);
        restartApp();
        PersonCenterActivity center = accountCentre();
        click(center, center_header);
        PersonInfoActivity info = next(center, PersonInfoActivity.class);
        click(info, user_info_black_table);
        BlackTableListActivity black = next(info, BlackTableListActivity.class);
        final EzContactsListView list = (EzContactsListView) black.findViewById(ez_contacts_view);
        // getItemData can throw while the list is still empty, so an exception counts as not
        // loaded yet.
        waitFor("the black list", () -> {
            try {
                return list.getItemData(0) != null;
            } catch (RuntimeException e) {
                return false;
            }
        });
        BlackTable row = (BlackTable) list.getItemData(0);
        assertEquals(other.uid, row.uid);
        assertEquals("赵医生", row.field_nickname);
        // The row is laid out on the screen, below the search bar rather than beside it.
        final ListView rows = (ListView) list.findViewById(lv);
        // Data in the adapter does not mean the rows are laid out yet, so the test waits for child
        // views separately.
        waitFor("the row laid out", () -> rows.getChildCount() > 0);
        View shown = rows.getChildAt(0);
        int[] at = new int[2];
        // Fills at with the view's x and y on the screen.
        shown.getLocationOnScreen(at);
        android.util.DisplayMetrics screen = black.getResources().getDisplayMetrics();
        // The rectangle comes from the screen position plus the size: a row at (0, 300) that is
        // 1080 by 120 gives (0, 300, 1080, 420), which fits a 1080 by 1920 screen.
        Rect rect = new Rect(at[0], at[1], at[0] + shown.getWidth(), at[1] + shown.getHeight());
        // An empty rectangle also fails, so a row with zero width or height does not pass as on
        // screen.
        assertTrue(rect.toString(), !rect.isEmpty() && new Rect(0, 0, screen.widthPixels, screen.heightPixels).contains(rect));
    }
}
