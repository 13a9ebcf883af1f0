/*
 * Reports another user's post from its cell. The cell menu shows report but hides delete. An empty
 * report is refused with a toast and nothing is stored. A filled report is stored as a node of
 * type "report" that points to the post and its author and is owned by the reporter.
 */
package com.ez08.module.newzone;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.ex.app.WindowsActivity;
import com.ez08.module.newzone.view.EzQzItemNewCell;
import com.ez08.module.zone.activity.ReportActivity;
import com.ez08.tools.ActionManager;
import com.ez08.tools.MapItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ReportPostTest extends FeedTest {

    /**
     * Returns the first stored node of type "report", or null. The "node" map exists here because
     * the test stores a post first.
     */
    private CoreRoutes.Entity report() {
        for (CoreRoutes.Entity e : core().entities.get("node").values()) {
            if ("report".equals(e.first("type"))) return e;
        }
        return null;
    }

    @Test
    public void reportsAnotherUsersPostFromItsCell() throws Exception {
        StandInServer.Session me = loggedIn("13800000161");
        StandInServer.User other = server.addUser("13800000162", "小吴");
        CoreRoutes.Entity post = post(other, "卖保健品", "0", other.uid);
        WindowsActivity main = mainWindow();
        MapItem action = new MapItem();
        action.getMap().put("target", "topicuser");
        action.getMap().put("uid", other.uid);
        action.getMap().put("name", other.nickname);
        ActionManager.execute(main, action);
        EzQzMyMainActivity wall = next(main, EzQzMyMainActivity.class);
        waitFor("the wall's post", () -> text(wall.getWindow().getDecorView(), "卖保健品") != null);
        View cell = text(wall.getWindow().getDecorView(), "卖保健品");
        while (!(cell instanceof EzQzItemNewCell)) cell = (View) cell.getParent();
        cell.findViewById(ez08.com.R.id.more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // On someone else's post the delete entry is hidden.
        assertEquals(View.GONE, menu.findViewById(ez08.com.R.id.delete).getVisibility());
        menu.findViewById(ez08.com.R.id.report).performClick();
        ReportActivity report = next(wall, ReportActivity.class);

        // btn_new_chat submits the report. With an empty body it only shows the toast.
        report.findViewById(ez08.com.R.id.btn_new_chat).performClick();
        assertEquals("举报内容不能为空!", ShadowToast.getTextOfLatestToast());
        assertNull(report());

        ((EditText) report.findViewById(ez08.com.R.id.body)).setText("虚假广告");
        report.findViewById(ez08.com.R.id.btn_new_chat).performClick();
        waitFor("the report sent", () -> "举报成功!".equals(ShadowToast.getTextOfLatestToast()));
        CoreRoutes.Entity sent = report();
        assertEquals("虚假广告", sent.first("field_body"));
        // Reference fields are read with all(field, key): the reported post by "nid" and the
        // reported user by "uid".
        assertEquals(post.id, sent.all("field_reportedblogid", "nid").get(0));
        assertEquals(other.uid, sent.all("field_reporteduserid", "uid").get(0));
        assertEquals(me.user.uid, sent.uid());
        assertTrue(report.isFinishing());
    }
}
