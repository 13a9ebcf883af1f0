/*
 * Follows and then unfollows another user from the follow button on their wall. After each step it
 * checks both the button label and the follows set that ChatRoutes keeps per user uid.
 */
package com.ez08.module.newzone;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.ex.app.WindowsActivity;
import com.ez08.tools.ActionManager;
import com.ez08.tools.MapItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FollowButtonTest extends FeedTest {

    @Test
    public void followsAndUnfollowsFromTheWall() throws Exception {
        StandInServer.Session me = loggedIn("13800000141");
        StandInServer.User other = server.addUser("13800000142", "小赵");
        WindowsActivity main = mainWindow();
        MapItem action = new MapItem();
        action.getMap().put("target", "topicuser");
        action.getMap().put("uid", other.uid);
        action.getMap().put("name", other.nickname);
        ActionManager.execute(main, action);
        EzQzMyMainActivity wall = next(main, EzQzMyMainActivity.class);
        TextView label = (TextView) wall.findViewById(ez08.com.R.id.follow).findViewById(ez08.com.R.id.text);
        // Once the follow state has loaded, the label is "+关注", since nothing has been followed
        // yet.
        waitFor("the follow state", () -> "+关注".equals(label.getText().toString()));

        label.performClick();
        // A click follows at once, with no dialog, and the server then lists the other uid under
        // the user's follows.
        waitFor("followed", () -> "已关注".equals(label.getText().toString()));
        assertTrue(server.part(ChatRoutes.class).follows.get(me.user.uid).contains(other.uid));

        // While followed, a click first asks for confirmation. In this dialog the negative button
        // confirms the unfollow, as the label turning back to "+关注" shows.
        label.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("unfollowed", () -> "+关注".equals(label.getText().toString()));
        assertFalse(server.part(ChatRoutes.class).follows.get(me.user.uid).contains(other.uid));
    }
}
