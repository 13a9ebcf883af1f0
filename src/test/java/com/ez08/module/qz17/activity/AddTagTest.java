/*
 * Adds a tag through the picker. The add icon in the picker's first group starts the add-tag
 * screen for result. The typed name is stored as a new term of vocabulary 11 with parent 0.
 * Handing the add screen's result code back to the picker makes the new tag appear beside the
 * seeded one.
 */
package com.ez08.module.qz17.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ez08.module.qz17.Qz17Test;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import ez08.com.R;
import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddTagTest extends Qz17Test {

    @Test
    public void aTagAddedInThePickerIsStoredAndOffered() throws Exception {
        doctor("13800001708");
        StandInServer.User friend = server.addUser("13800001709", "老吴");
        CoreRoutes core = server.part(CoreRoutes.class);
        core.term("11", "兴趣", "读书", "0");
        final EzTagActivity picker = openTagPicker(friend, "读书");

        RecyclerView groups = (RecyclerView) picker.findViewById(R.id.recyclerview);
        ViewGroup tags = (ViewGroup) groups.getChildAt(0).findViewById(R.id.qz17_tag);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (tags.getChildAt(i) instanceof ImageView) tags.getChildAt(i).performClick();
        }
        ShadowActivity.IntentForResult asked = shadowOf(picker).getNextStartedActivityForResult();
        // The picker asks with request code 263. receiveResult later matches the answer to this
        // request by the same intent.
        assertEquals(263, asked.requestCode);
        final AddTagActivity add = Robolectric.buildActivity(AddTagActivity.class, asked.intent).setup().get();
        ((EditText) add.findViewById(R.id.feed_back_editetext)).setText("游泳");
        tap(add, R.id.feed_back_btn);
        // Finishing is the sign of success here, the opposite of the refused case, where the
        // screen stays open.
        waitFor("the tag added", add::isFinishing);

        // The new term sits at index 1, after the seeded term at index 0.
        JSONObject added = core.terms.get("11").get(1);
        assertEquals("游泳", added.getString("termName"));
        assertEquals("0", added.getString("parentTermID"));
        // Only the result code is handed back, with no data intent. So the new tag can only show
        // if the picker fetches its list again.
        shadowOf(picker).receiveResult(asked.intent, shadowOf(add).getResultCode(), null);
        final View root = picker.getWindow().getDecorView();
        waitFor("the new tag in the picker", () -> find(root, "游泳") != null);
        // The seeded tag must still be listed after the picker refreshes.
        assertTrue(find(root, "读书") != null);
    }
}
