/*
 * Packs a video call into a floating window and comes back from it. The user enters a group call
 * from the chat tips row, waits for their own tile in the grid, then taps pack-up. The call screen
 * must finish without stopping the call service, and exactly one overlay window must appear. A tap
 * on that window must start the call screen again for the same chat and remove the overlay.
 * Overlay drawing is allowed first so the window can be added.
 */
package com.ez08.module.agore.view;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ez08.module.agore.CallTest;
import com.ez08.module.chat.activity.TalkActivity1;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatWindowTest extends CallTest {
    @Test
    public void packedUpCallShowsAFloatingWindowThatLeadsBack() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        login("13800001021");
        StandInServer.User doctor = user("13800001022", "王医生");
        ChatRoutes.Chat group = groupInCall(doctor, "video");
        TalkActivity1 talk = openTalk(group.id);
        // This registers the service for the bind the call screen makes when it opens, so it has
        // to come before enterCall.
        bindableService(group.id);
        enterCall(talk);
        AgeroGridActivity call = next(talk, AgeroGridActivity.class);
        final RecyclerView grid = (RecyclerView) call.findViewById(R.id.gridview);
        waitFor("my own tile", () -> {
            // Each check moves the main looper on by 200 ms so the call screen's delayed posts run
            // before the tile count is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return grid.getAdapter().getItemCount() == 1;
        });

        call.findViewById(R.id.packup).performClick();
        assertTrue(call.isFinishing());
        // No stopped service means packing up leaves the call service running.
        assertNull(shadowOf(app()).getNextStoppedService());
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = overlays(wm);
        assertEquals(1, windows.size());
        View floating = windows.get(0);

        // The down and the up share one point and one downTime, 50 ms apart, so the window gets a
        // tap with no movement.
        long now = SystemClock.uptimeMillis();
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        Intent back = shadowOf(app()).getNextStartedActivity();
        assertEquals(AgeroGridActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(group.id, back.getStringExtra("chatid"));
        assertTrue(overlays(wm).isEmpty());
    }

    /** The windows shown over other apps. */
    private List<View> overlays(WindowManager wm) {
        List<View> found = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // Only views added with the overlay window type count, which leaves out the activity
            // windows the window manager also holds.
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) found.add(v);
        }
        return found;
    }
}
