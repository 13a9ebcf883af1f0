/*
 * Sends feedback from the person centre's feedback screen, after a cached login and an app
 * restart. An empty send shows only the empty-content toast, stores nothing and leaves the screen
 * open. Typed text is stored as a feedback node owned by the user, the screen closes, and a
 * receipt toast shows.
 */
package com.ez08.module.zone.activity;

import android.widget.EditText;

import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.activity.PersonCenterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends AuthAppTest {

    /**
     * Returns the first node of type feedback. It returns null when no node store exists yet or no
     * node matches, which is how the checks tell whether anything was sent.
     */
    private CoreRoutes.Entity feedback() {
        CoreRoutes core = server.part(CoreRoutes.class);
        if (!core.entities.containsKey("node")) return null;
        for (CoreRoutes.Entity e : core.entities.get("node").values()) {
            if ("feedback".equals(e.first("type"))) return e;
        }
        return null;
    }

    @Test
    public void sendsFeedbackFromThePersonCentre() throws Exception {
        // The user is cached and the app restarted, so the centre opens as that logged-in user.
        StandInServer.Session me = cacheUser("13800000191");
        restartApp();
        PersonCenterActivity center = accountCentre();
        center.findViewById(ez08.com.R.id.feedback).performClick();
        FeedBackActivity screen = next(center, FeedBackActivity.class);

        screen.findViewById(ez08.com.R.id.feed_back_btn).performClick();
        assertEquals("反馈内容不能为空!", ShadowToast.getTextOfLatestToast());
        assertNull(feedback());
        // Empty input leaves the screen open.
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(ez08.com.R.id.feed_back_editetext)).setText("希望能发视频");
        screen.findViewById(ez08.com.R.id.feed_back_btn).performClick();
        // Closing the screen is the sign that the send finished; the node and the toast are
        // checked after it.
        waitFor("the screen to close", screen::isFinishing);
        CoreRoutes.Entity sent = feedback();
        assertNotNull(sent);
        // The stored body is the typed text, and the node's owner is the logged-in user.
        assertEquals("希望能发视频", sent.first("body"));
        assertEquals(me.user.uid, sent.uid());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("已收到"));
    }
}
