/*
 * Covers a qz17 post that disappears from the server. One test opens a record from the time line
 * and removes its node straight from the server's store. The like and delete requests then fail
 * with toasts, and the screen stays open. The other test opens the post by its nid, sees it load,
 * removes it, and opens it again in both detail screens, the qz17 one and the zone one, expecting
 * the failure toast. Last, it stops the server and expects some toast on the failed connection.
 */
package com.ez08.module.qz17.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ez08.module.qz17.Qz17Test;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ez08.com.R;
import standin.CoreRoutes;
import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ArticleGoneTest extends Qz17Test {

    @Test
    public void aPostDeletedElsewhereCanNeitherBeLikedNorDeleted() throws Exception {
        StandInServer.Session me = manager("13800001710");
        PatientRoutes.Entity p = patients().addPatient("1", "白芷", "0", null);
        patients().addReport(p, "1");
        CoreRoutes.Entity post = record(me.user, p, "头晕乏力");
        ArticleDetailActivity detail = openDetail("白芷", "头晕乏力");
        CoreRoutes core = server.part(CoreRoutes.class);
        // The node is removed behind the open screen, which still shows the post it loaded.
        core.entities.get("node").remove(post.id);

        tap(detail, R.id.zan_group);
        waitFor("the like refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("点赞失败"));
        tap(detail, R.id.more);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        waitFor("the delete refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("删除失败"));
        // Neither request took effect: the screen stays open and no like flag was stored.
        assertFalse(detail.isFinishing());
        assertFalse(core.flags.contains("dianzan/" + post.id + "/" + me.user.uid));
    }

    @Test
    public void aPostOpenedByItsNidShowsAndOnceGoneOrOutOfReachSaysSoAndStillOpensTheCommentBox() throws Exception {
        StandInServer.Session me = manager("13800001711");
        PatientRoutes.Entity p = patients().addPatient("1", "紫苏", "0", null);
        CoreRoutes.Entity post = record(me.user, p, "咳嗽三天");
        startMain("患者管理");
        final View shown = byNid(ArticleDetailActivity.class, post.id).getWindow().getDecorView();
        waitFor("the post", () -> find(shown, "咳嗽三天") != null);

        server.part(CoreRoutes.class).entities.get("node").remove(post.id);
        for (Class<? extends Activity> screen : Arrays.asList(ArticleDetailActivity.class, com.ez08.module.zone.activity.ArticleDetailActivity.class)) {
            // The toast count is read before each screen opens, so the wait needs a new toast
            // rather than one left by the previous screen.
            final int said = ShadowToast.shownToastCount();
            Activity detail = byNid(screen, post.id);
            waitFor("the failure said", () -> ShadowToast.shownToastCount() > said
                    && "获取帖子详情失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            // With no post loaded, tapping like and the comment button must not throw, and the
            // comment box still opens as a popup. It is dismissed before the next screen is tried.
            tap(detail, R.id.zan_group);
            tap(detail, R.id.send_comment1);
            assertNotNull(shadowOf(app()).getLatestPopupWindow());
            shadowOf(app()).getLatestPopupWindow().dismiss();
        }

        // Once the server stops, the request cannot connect at all; any new toast is enough,
        // whatever its text.
        server.stop();
        final int said = ShadowToast.shownToastCount();
        byNid(ArticleDetailActivity.class, post.id);
        waitFor("the failure said with no server", () -> ShadowToast.shownToastCount() > said);
    }

    /**
     * Builds and sets up the given screen with only a nid extra, skipping the time line.
     */
    private <T extends Activity> T byNid(Class<T> screen, String nid) {
        return Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra("nid", nid)).setup().get();
    }
}
