/*
 * Picks a tag for a new post. The picker is opened from a friend's wall, and a tag is chosen and
 * confirmed. Its result is handed back to the compose screen, which must show the tag. The post
 * then sent must carry that tag's term id in field_qz_tags.
 */
package com.ez08.module.qz17.activity;

import android.widget.EditText;

import com.ez08.module.qz17.Qz17Test;

import org.junit.Test;

import ez08.com.R;
import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class TagPickerTest extends Qz17Test {

    @Test
    public void aTagPickedForAPostIsShownAndSentWithIt() throws Exception {
        doctor("13800001706");
        StandInServer.User friend = server.addUser("13800001707", "老周");
        CoreRoutes core = server.part(CoreRoutes.class);
        core.term("11", "兴趣", "读书", "0");
        // Keeps the term id of the tag to be picked; the sent post is later matched against it.
        String run = core.term("11", "兴趣", "跑步", "0").getString("termID");
        EzTagActivity picker = openTagPicker(friend, "跑步");

        click(picker.getWindow().getDecorView(), "跑步");
        tap(picker, R.id.btn_new_chat);
        // The picker answers with result code 49. The test hands that code and the picker's result
        // intent to the compose screen.
        assertEquals(49, shadowOf(picker).getResultCode());
        shadowOf(compose).receiveResult(pickerRequest, 49, shadowOf(picker).getResultIntent());
        assertNotNull(find(compose.findViewById(R.id.add_branch), "跑步"));

        ((EditText) compose.findViewById(R.id.comment)).setText("晨跑五公里");
        tap(compose, R.id.btn_new_chat);
        waitFor("the post with its tag", () -> {
            // getOrDefault covers the time before any node exists. The post is found by its text,
            // and only then is its tag compared.
            for (CoreRoutes.Entity e : core.entities.getOrDefault("node", new java.util.HashMap<>()).values()) {
                if ("晨跑五公里".equals(e.first("field_qz_text"))) return run.equals(e.first("field_qz_tags"));
            }
            return false;
        });
    }
}
