/*
 * Checks the unread badge on the "消息" tile. It must show the unread total of the stored chats, and
 * after a pause and resume it must include a chat stored while the window was away.
 */
package com.ex.app;

import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UnreadBadgeTest extends ShellTest {
    @Test
    public void messagesTileShowsTheUnreadCountWhenTheWindowComesBack() throws Exception {
        cacheUser("13800000016", u -> shell().addDoctor(u, "1"));
        // The restart comes before storeChat, so the chat is keyed to the uid of the user just
        // stored.
        restartApp();
        storeChat("c1", "张医生", 2);
        WindowsActivity main = openMain("消息");
        final TextView badge = (TextView) tile(main, "消息").findViewById(R.id.badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        // Another chat gets a message while the user is on another screen.
        storeChat("c2", "李医生", 3);
        // A pause followed by a resume is how the window "comes back" here.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // The expected total is 2 + 3 = 5. It is awaited because the update may go through the
        // main looper.
        waitFor("the badge 5", () -> "5".equals(badge.getText().toString()));
    }
}
