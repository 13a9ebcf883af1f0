/*
 * Both tests reach EzDataActivity through a wall's more button. The black list test seeds a block
 * in ChatRoutes, toggles the switch twice and checks the blocked set each time. The intro test
 * caches a user, stores a personal_space profile and restarts so the user loads with "pids". It
 * then edits the intro in EditIntroActivity and checks the profile field and the wall.
 */
package com.ez08.module.newzone;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import standin.ChatRoutes;
import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Profile settings opened from a wall's "资料": the black list switch on another user, the intro on one's own. */
public class ProfileSettingsTest extends FeedTest {

    /**
     * The wall's "more" button opens EzDataActivity.
     */
    private EzDataActivity settings(EzQzMyMainActivity wall) {
        wall.findViewById(ez08.com.R.id.more).performClick();
        return next(wall, EzDataActivity.class);
    }

    @Test
    public void freesAndBlacklistsAnotherUser() throws Exception {
        StandInServer.Session me = loggedIn("13800000161");
        StandInServer.User other = server.addUser("13800000162", "小吴");
        server.part(ChatRoutes.class).block(me.user, other);
        // This same set object is read after each toggle, so the checks rely on the server
        // changing it in place.
        Set<String> blocked = server.part(ChatRoutes.class).blocks.get(me.user.uid);
        EzDataActivity settings = settings(wall(other));
        TextView label = (TextView) settings.findViewById(ez08.com.R.id.black_name);
        // The other user starts blocked, so the label offers "移出黑名单".
        waitFor("the black list state", () -> "移出黑名单".equals(label.getText().toString()));
        // On another user's settings the intro entry is hidden.
        assertEquals(View.GONE, settings.findViewById(ez08.com.R.id.introduction).getVisibility());
        View toggle = settings.findViewById(ez08.com.R.id.switch_view);

        // Removing from the black list needs no dialog. Adding back asks through an AlertDialog
        // whose negative button confirms.
        toggle.performClick();
        waitFor("taken off the list", () -> "加入黑名单".equals(label.getText().toString()));
        assertFalse(blocked.contains(other.uid));

        toggle.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("put on the list", () -> "移出黑名单".equals(label.getText().toString()));
        assertTrue(blocked.contains(other.uid));
    }

    @Test
    public void editsOwnIntro() throws Exception {
        // cacheUser followed by restartApp starts the app logged in as this user, so the wall
        // opened below is the user's own.
        StandInServer.Session me = cacheUser("13800000163");
        // The personal_space profile is stored before the restart, and its field is checked after
        // the save.
        CoreRoutes.Entity space = space(me.user);
        restartApp();
        // Waits until the logged-in user is loaded and its "pids" field is a JSONObject before any
        // screen is opened.
        waitFor("own user", () -> EzAuthHelper.getEZDrupalUser() != null
                && EzAuthHelper.getEZDrupalUser().getFiledValue("pids") instanceof org.json.JSONObject);
        EzQzMyMainActivity wall = wall(me.user);
        EzDataActivity settings = settings(wall);
        assertEquals(View.GONE, settings.findViewById(ez08.com.R.id.ll_black_table).getVisibility());
        settings.findViewById(ez08.com.R.id.introduction).performClick();
        EditIntroActivity edit = next(settings, EditIntroActivity.class);
        // Sending with empty text shows the toast and leaves the screen open.
        edit.findViewById(ez08.com.R.id.feed_back_btn).performClick();
        assertEquals("反馈内容不能为空!", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(ez08.com.R.id.feed_back_editetext)).setText("喜欢爬山和摄影");
        edit.findViewById(ez08.com.R.id.feed_back_btn).performClick();
        waitFor("saved", edit::isFinishing);
        // The save writes into the same profile entity seeded above, under
        // field_pps_personal_profile.
        assertEquals("喜欢爬山和摄影", space.first("field_pps_personal_profile"));
        waitFor("the wall's intro", () -> text(wall.getWindow().getDecorView(), "喜欢爬山和摄影") != null);
    }
}
