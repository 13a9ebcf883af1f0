/*
 * Checks that the add-tag screen refuses two names. It is reached from the tag picker's add icon.
 * Sending with no text only raises the empty-tag toast. Sending the name of the one seeded term of
 * vocabulary 11 reaches the server, but the screen stays open and the vocabulary still holds one
 * term.
 */
package com.ez08.module.qz17.activity;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ez08.module.qz17.Qz17Test;

import org.junit.Test;
import org.robolectric.Robolectric;

import ez08.com.R;
import standin.CoreRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AddTagRefusedTest extends Qz17Test {

    @Test
    public void anEmptyOrExistingTagIsNotAdded() throws Exception {
        doctor("13800001711");
        CoreRoutes core = server.part(CoreRoutes.class);
        core.term("11", "兴趣", "读书", "0");
        EzTagActivity picker = openTagPicker(server.addUser("13800001712", "老郑"), "读书");
        // The first row of the picker's list holds the tag group. Each ImageView among its
        // children is clicked, which starts the add screen for result.
        ViewGroup tags = (ViewGroup) ((RecyclerView) picker.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.qz17_tag);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (tags.getChildAt(i) instanceof ImageView) tags.getChildAt(i).performClick();
        }
        AddTagActivity add = Robolectric.buildActivity(AddTagActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();

        tap(add, R.id.feed_back_btn);
        assertToast("标签内容不能为空!");
        ((EditText) add.findViewById(R.id.feed_back_editetext)).setText("读书");
        tap(add, R.id.feed_back_btn);
        // The dialog is captured right after the second tap so the wait can watch that same dialog
        // close. The server log alone could show the POST before its reply is handled.
        final android.app.Dialog busy = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        waitFor("the refusal", () -> server.log.contains("POST /entity_taxonomy_term") && !busy.isShowing());
        assertFalse(add.isFinishing());
        // The repeated name was not stored, so the vocabulary still counts one term.
        assertEquals(1, core.terms.get("11").size());
    }
}
