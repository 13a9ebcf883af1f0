/*
 * Runs a whole video call in a group. The user enters from the chat and sees their own tile, a
 * doctor joins and leaves through the peer channel, the timer text fills in, the camera is
 * switched and the call is hung up. Each step waits on what the screen shows, and the camera
 * switch is checked through the engine's log file on external storage. Hanging up must both finish
 * the call screen and stop the call service.
 */
package com.ez08.module.agore.view;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ez08.module.agore.AgeroService;
import com.ez08.module.agore.CallTest;
import com.ez08.module.chat.activity.TalkActivity1;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import ez08.com.R;
import io.agora.rtc.StandInPeers;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoCallTest extends CallTest {
    @Test
    public void memberJoinsTheVideoCallAndHangsUp() throws Exception {
        login("13800001011");
        StandInServer.User doctor = user("13800001012", "王医生");
        ChatRoutes.Chat group = groupInCall(doctor, "video");
        TalkActivity1 talk = openTalk(group.id);
        bindableService(group.id);

        enterCall(talk);
        final AgeroGridActivity call = next(talk, AgeroGridActivity.class);
        final RecyclerView grid = (RecyclerView) call.findViewById(R.id.gridview);
        waitFor("my own tile", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return grid.getAdapter().getItemCount() == 1;
        });

        // The doctor's uid is parsed to an int because peers are identified by numeric ids, like
        // the uid extra of the service bind.
        StandInPeers.join(group.id, Integer.parseInt(doctor.uid));
        waitFor("the doctor's tile", () -> grid.getAdapter().getItemCount() == 2);
        StandInPeers.leave(group.id, Integer.parseInt(doctor.uid), 0);
        waitFor("the doctor's tile to go", () -> grid.getAdapter().getItemCount() == 1);

        // The duration text only has to be non-empty, not any particular value.
        waitFor("the call's time", () -> ((TextView) call.findViewById(R.id.voice_last)).length() > 0);

        call.findViewById(R.id.turn_camera_layout).performClick();
        File log = new File(Environment.getExternalStorageDirectory(), app().getPackageName() + "/log/agora-rtc.log");
        // The log is read whole as UTF-8 on each check. A missing file only means the engine has
        // not written it yet.
        waitFor("the engine to use the back camera", () -> log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("camera back"));
        call.findViewById(R.id.cutoff).performClick();
        assertTrue(call.isFinishing());
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals(AgeroService.class.getName(), stopped.getComponent().getClassName());
    }
}
