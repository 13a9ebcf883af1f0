/*
 * Sends a case record whose upload fails because the user's session was removed on the server. The
 * test registers itself on the default EventBus, taps send, and runs the SendNodeService started
 * by that tap. It waits for a SendNodeFailure event, then checks the event's body and the failure
 * toast. It also checks that no node holds the text, and that a draft with the text and uid was
 * written to node.text in external storage.
 */
package com.ez08.module.qz17.service;

import android.content.Intent;
import android.os.Environment;

import com.ex.app.R;
import com.ex.app.activity.PublishCaseActivity;
import com.ez08.module.qz17.Qz17Test;
import com.ez08.module.zone.model.SendNodeFailure;
import com.ez08.tools.MapItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendNodeFailureTest extends Qz17Test {
    /**
     * Collects SendNodeFailure events from the default EventBus. That EventBus finds the public
     * onEvent method below as the handler.
     */
    public final List<SendNodeFailure> failures = new ArrayList<>();

    public void onEvent(SendNodeFailure failure) {
        failures.add(failure);
    }

    @Test
    public void aRefusedRecordKeepsItsDraftAndTellsTheUser() throws Exception {
        StandInServer.Session me = manager("13800001701");
        PublishCaseActivity publish = publishCase("柳青", "夜间盗汗");
        EventBus.getDefault().register(this);
        // Removing the session behind the cookie makes the server refuse the upload.
        server.sessions.remove(me.cookie);

        tap(publish, R.id.send);
        Intent send = shadowOf(app()).getNextStartedService();
        // The tap may start other services first, so started services are taken in turn until the
        // SendNodeService intent comes up.
        while (!SendNodeService.class.getName().equals(send.getComponent().getClassName())) {
            send = shadowOf(app()).getNextStartedService();
        }
        // Robolectric does not run started services by itself. The service is therefore built and
        // its command run by hand with that intent.
        Robolectric.buildService(SendNodeService.class, send).create().startCommand(0, 1);
        waitFor("the failure", () -> !failures.isEmpty());

        // The failure's body prints as the bracketed list of the one text.
        assertEquals("[夜间盗汗]", failures.get(0).body);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("发送失败"));
        for (standin.CoreRoutes.Entity e : server.part(standin.CoreRoutes.class).entities.getOrDefault("node", new java.util.HashMap<>()).values()) {
            assertTrue(!"夜间盗汗".equals(e.first("field_qz_text")));
        }
        // The draft is read back with Java serialization as a MapItem holding the text and the
        // sender's uid.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(
                new File(Environment.getExternalStorageDirectory(), "node.text")))) {
            MapItem draft = (MapItem) in.readObject();
            assertEquals("夜间盗汗", draft.getMap().get("field_qz_text"));
            assertEquals(me.user.uid, draft.getMap().get("uid"));
        }
    }
}
