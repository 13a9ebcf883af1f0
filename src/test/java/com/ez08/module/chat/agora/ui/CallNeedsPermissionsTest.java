/*
 * Denies the microphone, then enters a group's ongoing voice call from the talk screen. It expects
 * the only started activity to be the system permission request, and that request must include
 * RECORD_AUDIO.
 */
package com.ez08.module.chat.agora.ui;

import android.Manifest;

import com.ez08.module.agore.CallTest;
import com.ez08.module.chat.activity.TalkActivity1;

import org.junit.Test;

import java.util.Arrays;

import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallNeedsPermissionsTest extends CallTest {
    @Test
    public void withoutTheMicrophoneTheCallAsksInsteadOfOpening() throws Exception {
        login("13800001031");
        StandInServer.User doctor = user("13800001032", "王医生");
        ChatRoutes.Chat group = groupInCall(doctor, "voice");
        // The denial is set before the talk screen opens, so the call entry sees it from the
        // start.
        shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        TalkActivity1 talk = openTalk(group.id);

        enterCall(talk);
        // The only screen started is the system's permission request, not the call.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(talk).getNextStartedActivity().getAction());
        // Each getNextStartedActivity call consumes one started intent, so null here proves the
        // queue held the request alone.
        assertNull(shadowOf(talk).getNextStartedActivity());
        assertTrue(Arrays.asList(shadowOf(talk).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
    }
}
