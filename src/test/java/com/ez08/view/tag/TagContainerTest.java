/*
 * Tests the interest tags of a personal space end to end. openSpace builds a two-level term tree
 * in vocabulary 13 and stores a personal_space profile with one interest. It then restarts the app
 * so the user loads, opens TagTestActivity and taps the container to show its popup. One test
 * picks a second tag and submits, expecting the server field to hold both term ids. The other
 * picks a tag and then cancels, expecting nothing to change.
 */
package com.ez08.view.tag;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ez08.CoreTest;
import com.ez08.module.auth.EzAuthHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The interest tags of one's personal space: the container shows them, its popup chooses them. */
public class TagContainerTest extends CoreTest {
    private CoreRoutes.Entity space;
    private String heart, bone;
    private EzTagContainer container;

    /** The view in a tag list whose text (or whose "tag" child's text) is the name. */
    static View tagNamed(ViewGroup tags, String name) {
        // Returns the first child whose own text, or the text of its R.id.tag child, equals the
        // name, or null if none matches. Callers click the result directly, so a missing name ends
        // in a NullPointerException.
        for (int i = 0; i < tags.getChildCount(); i++) {
            View v = tags.getChildAt(i);
            TextView text = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(ez08.com.R.id.tag);
            if (text != null && name.equals(text.getText().toString())) return v;
        }
        return null;
    }

    private void openSpace() throws Exception {
        StandInServer.Session session = cacheUser("13800000081");
        // Each term call returns JSON carrying the new termID; children name their parent's id,
        // while the top terms here pass "0".
        String inner = core().term("13", "兴趣", "内科", "0").getString("termID");
        heart = core().term("13", "兴趣", "心内科", inner).getString("termID");
        String surgery = core().term("13", "兴趣", "外科", "0").getString("termID");
        bone = core().term("13", "兴趣", "骨科", surgery).getString("termID");
        Map<String, String> form = new HashMap<>();
        form.put("type", "personal_space");
        form.put("field_pps_interest[und][0][tid]", heart);
        // Only heart is chosen at first, so the container starts with one chosen term.
        space = core().put("profile2", session.user.uid, form);
        // The restart comes after the data is stored, so the app loads the user together with this
        // profile.
        restartApp();
        // The user alone is not enough: the wait also needs the pids field parsed as a JSONObject.
        waitFor("own user", () -> EzAuthHelper.getEZDrupalUser() != null
                && EzAuthHelper.getEZDrupalUser().getFiledValue("pids") instanceof JSONObject);
        TagTestActivity screen = Robolectric.buildActivity(TagTestActivity.class,
                new Intent(app(), TagTestActivity.class)).setup().get();
        container = (EzTagContainer) screen.findViewById(ez08.com.R.id.ez_container);
        waitFor("chosen tags shown", () -> container.findViewById(ez08.com.R.id.two_tag_view) != null);
        assertTrue(container.isEnabled());
        // The click opens the popup that both tests then work in.
        container.performClick();
    }

    @Test
    public void chooseAnotherTagAndSave() throws Exception {
        openSpace();
        View popup = container.popupWindow.getContentView();
        ViewGroup tags = (ViewGroup) popup.findViewById(ez08.com.R.id.tag_view);
        tagNamed(tags, "骨科").performClick();
        popup.findViewById(ez08.com.R.id.submit).performClick();
        waitFor("saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The kept choice, heart, comes first and the new one, bone, after it.
        assertEquals(java.util.Arrays.asList(heart, bone), space.all("field_pps_interest", "tid"));
        assertEquals(2, container.backChildTerms.size());
    }

    @Test
    public void cancelKeepsTheChoice() throws Exception {
        openSpace();
        View popup = container.popupWindow.getContentView();
        tagNamed((ViewGroup) popup.findViewById(ez08.com.R.id.tag_view), "骨科").performClick();
        popup.findViewById(ez08.com.R.id.cancel).performClick();
        assertTrue(!container.popupWindow.isShowing());
        // The pause gives any unwanted save time to run before checking that the server still
        // holds only heart.
        Thread.sleep(200);
        assertEquals(java.util.Collections.singletonList(heart), space.all("field_pps_interest", "tid"));
        assertEquals(1, container.backChildTerms.size());
    }
}
