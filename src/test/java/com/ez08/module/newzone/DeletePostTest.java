/*
 * Checks deleting one's own post from its cell. Two posts by the user are stored, and the user's
 * own wall is opened. The cell's "more" menu shows delete but hides report. After the delete, only
 * the chosen post is gone, both from the server and from the wall.
 */
package com.ez08.module.newzone;

import android.app.Dialog;
import android.view.View;

import com.ex.app.WindowsActivity;
import com.ez08.module.newzone.view.EzQzItemNewCell;
import com.ez08.tools.ActionManager;
import com.ez08.tools.MapItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class DeletePostTest extends FeedTest {

    @Test
    public void deletesOwnPostFromItsCell() throws Exception {
        StandInServer.Session me = loggedIn("13800000171");
        // A second post is kept to prove that delete removes only the chosen node.
        CoreRoutes.Entity kept = post(me.user, "留着这条", "0", me.user.uid);
        CoreRoutes.Entity post = post(me.user, "发错了", "0", me.user.uid);
        WindowsActivity main = mainWindow();
        MapItem action = new MapItem();
        action.getMap().put("target", "topicuser");
        action.getMap().put("uid", me.user.uid);
        action.getMap().put("name", me.user.nickname);
        ActionManager.execute(main, action);
        EzQzMyMainActivity wall = next(main, EzQzMyMainActivity.class);
        View root = wall.getWindow().getDecorView();
        waitFor("the wall's posts", () -> text(root, "发错了") != null && text(root, "留着这条") != null);
        // text() returns only the TextView, so its parents are walked up to the EzQzItemNewCell
        // that holds the cell's own buttons.
        View cell = text(root, "发错了");
        while (!(cell instanceof EzQzItemNewCell)) cell = (View) cell.getParent();
        cell.findViewById(ez08.com.R.id.more).performClick();
        // The click shows the menu as a Dialog, and getLatestDialog returns that dialog.
        Dialog menu = ShadowDialog.getLatestDialog();
        // On one's own post the report entry is hidden.
        assertEquals(View.GONE, menu.findViewById(ez08.com.R.id.report).getVisibility());
        menu.findViewById(ez08.com.R.id.delete).performClick();

        waitFor("the post gone from the wall", () -> text(root, "发错了") == null);
        assertNull(core().entity("node", post.id));
        assertNotNull(core().entity("node", kept.id));
        assertNotNull(text(root, "留着这条"));
    }
}
