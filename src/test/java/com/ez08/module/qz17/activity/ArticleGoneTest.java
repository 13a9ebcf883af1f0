package com.ez08.module.qz17.activity;

import com.ez08.module.qz17.Qz17Test;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ez08.com.R;
import standin.CoreRoutes;
import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertFalse;

public class ArticleGoneTest extends Qz17Test {

    @Test
    public void aPostDeletedElsewhereCanNeitherBeLikedNorDeleted() throws Exception {
        StandInServer.Session me = manager("13800001710");
        PatientRoutes.Entity p = patients().addPatient("1", "白芷", "0", null);
        patients().addReport(p, "1");
        CoreRoutes.Entity post = record(me.user, p, "头晕乏力");
        ArticleDetailActivity detail = openDetail("白芷", "头晕乏力");
        CoreRoutes core = server.part(CoreRoutes.class);
        core.entities.get("node").remove(post.id);

        tap(detail, R.id.zan_group);
        waitFor("the like refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("点赞失败"));
        tap(detail, R.id.more);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        waitFor("the delete refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("删除失败"));
        assertFalse(detail.isFinishing());
        assertFalse(core.flags.contains("dianzan/" + post.id + "/" + me.user.uid));
    }
}
