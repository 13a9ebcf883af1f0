/*
 * Opens another user's wall with a hand-built MapItem, goes on to that user's data screen, flips
 * the black-list switch and confirms the dialog. It then waits for ChatRoutes on the server to
 * record the block and for the label to change.
 */
package com.ez08.module.auth.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ez08.module.newzone.EzDataActivity;
import com.ez08.module.newzone.EzQzMyMainActivity;
import com.ez08.module.auth.AuthAppTest;
import com.ez08.tools.MapItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import standin.ChatRoutes;
import standin.StandInServer;

import static ez08.com.R.id.black_name;
import static ez08.com.R.id.more;
import static ez08.com.R.id.switch_view;

/** Black list add: a user's profile switch, confirmed, puts the user on the black list (defriend). */
public class BlackListAddTest extends AuthAppTest {
    @Test
    public void confirmedSwitchPutsUserOnBlackList() throws Exception {
        StandInServer.User me = cacheUser("13800000091").user;
        StandInServer.User other = server.addUser("13800000092", "孙医生");
        restartApp();
        Activity main = next(launch(), com.ex.app.WindowsActivity.class);
        // Only the name and uid entries are put in the MapItem given to newIntent.
        MapItem user = new MapItem();
        user.getMap().put("name", other.nickname);
        user.getMap().put("uid", other.uid);
        main.startActivity(EzQzMyMainActivity.newIntent(main, user));
        EzQzMyMainActivity wall = next(main, EzQzMyMainActivity.class);
        click(wall, more);
        final EzDataActivity data = next(wall, EzDataActivity.class);
        // Clicking before the defriend_list fetch is logged could act on a state not yet loaded,
        // so the test waits for both the label and the log.
        waitFor("the state", () -> "加入黑名单".equals(((TextView) data.findViewById(black_name)).getText().toString())
                && server.log.contains("GET /defriend_list"));
        click(data, switch_view);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The test goes ahead through the dialog's negative button, and the block awaited next
        // follows from that click.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the user on the list", () -> {
            // blocks maps a user's uid to the uids that user blocked, and it may have no entry for
            // this user yet.
            Set<String> blocked = server.part(ChatRoutes.class).blocks.get(me.uid);
            return blocked != null && blocked.contains(other.uid);
        });
        waitFor("the label", () -> "移出黑名单".equals(((TextView) data.findViewById(black_name)).getText().toString()));
    }
}
