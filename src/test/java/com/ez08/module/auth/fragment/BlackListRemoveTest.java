/*
 * Seeds a block on the server, then walks from the personal centre through person info and the
 * black list to the blocked user's wall and data screen, and flips the switch. The server's block
 * set must lose the user and the label must change back.
 */
package com.ez08.module.auth.fragment;

import android.widget.ListView;

import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.activity.BlackTableListActivity;
import com.ez08.module.auth.activity.PersonCenterActivity;
import com.ez08.module.auth.activity.PersonInfoActivity;
import com.ez08.module.chat.view.EzContactsListView;
import com.ez08.module.newzone.EzDataActivity;
import com.ez08.module.newzone.EzQzMyMainActivity;

import org.junit.Test;

import java.util.Set;

import standin.ChatRoutes;
import standin.StandInServer;

import static ez08.com.R.id.black_name;
import static ez08.com.R.id.center_header;
import static ez08.com.R.id.ez_contacts_view;
import static ez08.com.R.id.lv;
import static ez08.com.R.id.more;
import static ez08.com.R.id.switch_view;
import static ez08.com.R.id.user_info_black_table;
import static org.junit.Assert.assertEquals;

/** Black list remove: a blocked user opened from the black list is taken off it by the switch (friend). */
public class BlackListRemoveTest extends AuthAppTest {
    @Test
    public void switchOffTakesUserOffBlackList() throws Exception {
        StandInServer.User me = cacheUser("13800000087").user;
        StandInServer.User other = server.addUser("13800000088", "钱医生");
        // The block is made on the server before the restart, so the app has to load it.
        server.part(ChatRoutes.class).block(me, other);
        restartApp();
        PersonCenterActivity center = accountCentre();
        click(center, center_header);
        PersonInfoActivity info = next(center, PersonInfoActivity.class);
        click(info, user_info_black_table);
        BlackTableListActivity black = next(info, BlackTableListActivity.class);
        // The rows live in the ListView with id lv inside the EzContactsListView.
        final ListView rows = (ListView) ((EzContactsListView) black.findViewById(ez_contacts_view)).findViewById(lv);
        // Exactly one row, the seeded block, must be loaded before it is clicked.
        waitFor("the black list", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // Builds the row's view from the adapter and clicks position 0 with it, the same path a
        // tap on the row takes.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        EzQzMyMainActivity wall = next(black, EzQzMyMainActivity.class);
        click(wall, more);
        final EzDataActivity data = next(wall, EzDataActivity.class);
        waitFor("the blocked state", () -> "移出黑名单".equals(((android.widget.TextView) data.findViewById(black_name)).getText().toString()));
        // No dialog is answered here; the switch alone must remove the user.
        click(data, switch_view);
        waitFor("the user off the list", () -> {
            Set<String> blocked = server.part(ChatRoutes.class).blocks.get(me.uid);
            // No set for this user, and a set without the other uid, both count as removed.
            return blocked == null || !blocked.contains(other.uid);
        });
        waitFor("the label", () -> "加入黑名单".equals(((android.widget.TextView) data.findViewById(black_name)).getText().toString()));
    }
}
