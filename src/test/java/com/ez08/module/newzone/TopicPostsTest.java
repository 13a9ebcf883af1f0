/*
 * Checks that a post turned into a topic shows "#早餐#" in its cell and opens
 * QzNodeRecipientsActivity. That page lists only posts sent to the topic. Posts to a user use
 * recipient type "0" with a uid; posts to a topic use type "1" with the topic's node id.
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TopicPostsTest extends FeedTest {

    @Test
    public void opensTheTopicsPostsFromACell() throws Exception {
        loggedIn("13800000181");
        StandInServer.User other = server.addUser("13800000182", "小郑");
        // Eight lines long, long enough that the cell collapses it behind the shrink control.
        String longText = "晒晒早餐\n一\n二\n三\n四\n五\n六\n七";
        CoreRoutes.Entity topic = post(other, longText, "0", other.uid);
        // The stored entity's fields are changed right after post(), before any screen reads them,
        // which makes it a topic node titled 早餐.
        topic.fields.put("field_qz_recipient_action", "topicnode");
        topic.fields.put("title", "早餐");
        // Sent to the topic by its node id, so this post must show on the topic page.
        post(other, "豆浆油条", "1", topic.id);
        // Sent to another topic id, "999", so it must not show on the topic page.
        post(other, "别的话题", "1", "999");
        WindowsActivity main = mainWindow();
        MapItem action = new MapItem();
        action.getMap().put("target", "topicuser");
        action.getMap().put("uid", other.uid);
        action.getMap().put("name", other.nickname);
        ActionManager.execute(main, action);
        EzQzMyMainActivity wall = next(main, EzQzMyMainActivity.class);
        waitFor("the wall's post", () -> text(wall.getWindow().getDecorView(), longText) != null);
        View cell = text(wall.getWindow().getDecorView(), longText);
        while (!(cell instanceof EzQzItemNewCell)) cell = (View) cell.getParent();
        assertEquals("#早餐#", ((TextView) cell.findViewById(ez08.com.R.id.topic)).getText().toString());
        // The topic opens once the long text is expanded.
        cell.findViewById(ez08.com.R.id.shrink).performClick();
        cell.findViewById(ez08.com.R.id.topic).performClick();
        QzNodeRecipientsActivity page = next(wall, QzNodeRecipientsActivity.class);
        View root = page.getWindow().getDecorView();
        waitFor("the topic's posts", () -> text(root, "豆浆油条") != null);
        assertNull(text(root, "别的话题"));
    }
}
