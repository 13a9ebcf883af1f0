/*
 * Follows one patient record through its detail screen. The record, a nurse's comment and her like
 * are seeded on the server, and the record is opened from the patient's time line. The author then
 * comments through the popup box, deletes that comment from a dialog, likes the post and deletes
 * it. Each step waits on the screen and then checks the server's comment, flag or node store.
 * Later steps rely on earlier ones, so the order matters.
 */
package com.ez08.module.qz17.activity;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ez08.module.qz17.Qz17Test;
import com.ez08.module.qz17.fragment.PraiseFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ez08.com.R;
import standin.CoreRoutes;
import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArticleDetailTest extends Qz17Test {

    @Test
    public void aRecordFromTheTimeLineShowsItsCommentsAndLikesAndItsAuthorCommentsDeletesTheCommentLikesAndDeletesIt() throws Exception {
        StandInServer.Session me = manager("13800001702");
        StandInServer.User nurse = server.addUser("13800001703", "护士小王");
        PatientRoutes.Entity p = patients().addPatient("1", "苏木", "0", null);
        patients().addReport(p, "1");
        CoreRoutes.Entity post = record(me.user, p, "右膝肿痛");
        comment(nurse, post, "已冰敷");
        CoreRoutes core = server.part(CoreRoutes.class);
        // A like is stored as a flag key of the form dianzan/post id/user id. This one makes the
        // nurse appear among the likers.
        core.flags.add("dianzan/" + post.id + "/" + nurse.uid);
        final ArticleDetailActivity detail = openDetail("苏木", "右膝肿痛");
        // The time line counts the one seeded comment.
        assertEquals("1", ((TextView) timeLine.findViewById(R.id.comment_count)).getText().toString());
        final View root = detail.getWindow().getDecorView();
        // Likers are listed in the PraiseFragment's scrollable view, so the like checks search
        // only that view.
        final View likers = likers(detail);
        waitFor("the comment and the like", () -> find(root, "已冰敷") != null && find(likers, "护士小王") != null);

        tap(detail, R.id.send_comment1);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.comment)).setText("明日复诊");
        popup.getContentView().findViewById(R.id.send).performClick();
        waitFor("the new comment", () -> find(root, "明日复诊") != null);
        // The new comment is found in the comment store by its body, to prove it is tied to the
        // post and to the author.
        CoreRoutes.Entity sent = null;
        for (CoreRoutes.Entity c : core.entities.get("comment").values()) {
            if ("明日复诊".equals(c.first("comment_body"))) sent = c;
        }
        assertEquals(post.id, sent.first("nid"));
        assertEquals(me.user.uid, sent.uid());

        click(root, "明日复诊");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Only the author's own comment goes; the nurse's must stay.
        waitFor("my comment deleted", () -> find(root, "明日复诊") == null && find(root, "已冰敷") != null);
        assertNull(core.entity("comment", sent.id));

        // Tapping the like group stores the author's flag, and the author's nickname joins the
        // like list.
        tap(detail, R.id.zan_group);
        waitFor("my like in the list", () -> find(likers, me.user.nickname) != null);
        assertTrue(core.flags.contains("dianzan/" + post.id + "/" + me.user.uid));

        tap(detail, R.id.more);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        // Deleting removes the node on the server and closes the detail screen.
        waitFor("the record deleted", () -> core.entity("node", post.id) == null && detail.isFinishing());
    }

    /**
     * Searches the detail screen's fragments for the like list and fails the test when no
     * PraiseFragment is attached.
     */
    private static View likers(ArticleDetailActivity detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof PraiseFragment) return ((PraiseFragment) f).getScrollableView();
        }
        throw new AssertionError("no like list");
    }
}
