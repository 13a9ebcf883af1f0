/*
 * Exercises three Xiaomi push entry points through StandInMiPush. The registration id must reach
 * the server under the logged-in uid. A pass-through message must reload the user's own info. A
 * tapped notification must open WindowsActivity in a new task.
 */
package com.ez08.thirdpartypush;

import android.content.Intent;

import com.ex.app.WindowsActivity;
import com.ez08.CoreTest;
import com.ez08.module.auth.EzAuthHelper;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.StandInMiPush;

import org.junit.Test;

import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class XiaoMiPushTest extends CoreTest {
    @Test
    public void registrationIdReachesTheServer() throws Exception {
        // the test's first start registers too, before anyone is logged in: let it answer then
        shadowOf(android.os.Looper.getMainLooper()).idle();
        StandInServer.Session session = loggedIn("13800000091");
        waitFor("push id reported", () -> ChatRoutes.of(server).miRegIds.get(session.user.uid) != null);
        // The reported id must equal the one the SDK side handed out, and it begins with the app's
        // mipush_id string.
        assertEquals(StandInMiPush.regId, ChatRoutes.of(server).miRegIds.get(session.user.uid));
        assertTrue(StandInMiPush.regId.startsWith(app().getString(ez08.com.R.string.mipush_id)));
    }

    @Test
    public void passThroughMessageRefreshesOwnInfo() throws Exception {
        StandInServer.Session session = loggedIn("13800000092");
        waitFor("own info", () -> EzAuthHelper.getEZDrupalUser() != null);
        // The nickname changes on the server after the first load, so only a refetch can show the
        // new name.
        session.user.nickname = "新名字";
        StandInMiPush.passThrough(app(), new MiPushMessage("notice", null));
        waitFor("own info refreshed", () -> "新名字".equals(EzAuthHelper.getEZDrupalUser().getNickName()));
    }

    @Test
    public void tappedNotificationOpensTheMainPage() throws Exception {
        loggedIn("13800000093");
        // Empties the started-activity queue so the check below sees only what the tap opened.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // what the start opened before
        }
        StandInMiPush.notificationClicked(app(), new MiPushMessage(null, "13800000093"));
        waitFor("main page", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(WindowsActivity.class.getName(), main.getComponent().getClassName());
        // The activity is started from the application context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
