/*
 * Likes and unlikes another user's post from its cell on that user's wall. The server keeps each
 * like in core().flags as "dianzan/" + post id + "/" + uid. The test seeds one like by a third
 * user, then checks both the shown count and the user's flag after each click.
 */
package com.ez08.module.newzone;

import android.view.View;
import android.widget.TextView;

import com.ex.app.WindowsActivity;
import com.ez08.module.newzone.view.EzQzItemNewCell;
import com.ez08.tools.ActionManager;
import com.ez08.tools.MapItem;

import org.junit.Test;

import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LikeToggleTest extends FeedTest {

    @Test
    public void likesAndUnlikesAPostFromItsCell() throws Exception {
        StandInServer.Session me = loggedIn("13800000151");
        StandInServer.User other = server.addUser("13800000152", "小孙");
        StandInServer.User third = server.addUser("13800000153", "小周");
        CoreRoutes.Entity post = post(other, "新开的面馆", "0", other.uid);
        // The seeded like makes the expected counts 1, then 2, then 1 again, so the count must
        // include other users' likes.
        core().flags.add("dianzan/" + post.id + "/" + third.uid);
        WindowsActivity main = mainWindow();
        MapItem action = new MapItem();
        action.getMap().put("target", "topicuser");
        action.getMap().put("uid", other.uid);
        action.getMap().put("name", other.nickname);
        ActionManager.execute(main, action);
        EzQzMyMainActivity wall = next(main, EzQzMyMainActivity.class);
        waitFor("the wall's post", () -> text(wall.getWindow().getDecorView(), "新开的面馆") != null);
        View cell = text(wall.getWindow().getDecorView(), "新开的面馆");
        while (!(cell instanceof EzQzItemNewCell)) cell = (View) cell.getParent();
        // The zan TextView only shows the count; the click goes to the enclosing zan_group.
        TextView count = (TextView) cell.findViewById(ez08.com.R.id.zan);
        waitFor("the like count", () -> "1".equals(count.getText().toString()));
        // The flag the user's own like should add and the unlike should remove.
        String key = "dianzan/" + post.id + "/" + me.user.uid;

        cell.findViewById(ez08.com.R.id.zan_group).performClick();
        waitFor("liked", () -> "2".equals(count.getText().toString()));
        assertTrue(core().flags.contains(key));
        cell.findViewById(ez08.com.R.id.zan_group).performClick();
        waitFor("unliked", () -> "1".equals(count.getText().toString()));
        assertFalse(core().flags.contains(key));
    }
}
