/*
 * Opens a post's detail page from the poster's wall and checks that a stored comment shows there.
 * It then sends a new comment through the comment popup and checks the stored entity. Comments are
 * "comment" entities tied to their post by "nid".
 */
package com.ez08.module.newzone;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ex.app.WindowsActivity;
import com.ez08.tools.ActionManager;
import com.ez08.tools.MapItem;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class PostDetailTest extends FeedTest {

    @Test
    public void showsCommentsAndSendsAComment() throws Exception {
        StandInServer.Session me = loggedIn("13800000121");
        StandInServer.User other = server.addUser("13800000122", "老李");
        CoreRoutes.Entity post = post(other, "周末去爬山", "0", other.uid);
        // The form uses the nested key comment_body[und][0][value], yet the stored comment is read
        // back below with first("comment_body").
        Map<String, String> form = new HashMap<>();
        form.put("nid", post.id);
        form.put("comment_body[und][0][value]", "带上我");
        core().put("comment", other.uid, form);
        // Gives the post one like by its poster; nothing below checks it.
        core().flags.add("dianzan/" + post.id + "/" + other.uid);

        WindowsActivity main = mainWindow();
        MapItem action = new MapItem();
        action.getMap().put("target", "topicuser");
        action.getMap().put("uid", other.uid);
        action.getMap().put("name", other.nickname);
        ActionManager.execute(main, action);
        EzQzMyMainActivity wall = next(main, EzQzMyMainActivity.class);
        waitFor("the wall's post", () -> text(wall.getWindow().getDecorView(), "周末去爬山") != null);
        // A tap on the post's text opens EzQzItemDetailActivity.
        text(wall.getWindow().getDecorView(), "周末去爬山").performClick();
        EzQzItemDetailActivity detail = next(wall, EzQzItemDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        waitFor("the comment", () -> text(root, "带上我") != null);

        detail.findViewById(ez08.com.R.id.send_comment1).performClick();
        // The comment box is a PopupWindow, found through the application's Robolectric shadow.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow();
        assertNotNull(popup);
        ((EditText) popup.getContentView().findViewById(ez08.com.R.id.comment)).setText("好啊");
        popup.getContentView().findViewById(ez08.com.R.id.send).performClick();
        waitFor("the new comment", () -> text(root, "好啊") != null);
        CoreRoutes.Entity sent = null;
        // Scans every stored comment for the new text. If none matches, sent stays null and the
        // asserts below throw a NullPointerException.
        for (CoreRoutes.Entity c : core().entities.get("comment").values()) {
            if ("好啊".equals(c.first("comment_body"))) sent = c;
        }
        assertEquals(post.id, sent.first("nid"));
        assertEquals(me.user.uid, sent.uid());
    }
}
