/*
 * Simulates an XG notification being shown and checks that this starts MessageService.
 */
package com.ez08.thirdpartypush;

import android.content.Intent;

import com.ez08.CoreTest;
import com.ez08.module.chat.service.MessageService;
import com.tencent.android.tpush.StandInXGPush;
import com.tencent.android.tpush.XGPushShowedResult;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class XGPushTest extends CoreTest {
    @Test
    public void shownNotificationStartsTheMessageService() throws Exception {
        handshaken(loggedIn("13800000094"));
        // Drains the services that login and handshake queued, so the next started service can
        // only come from the notification.
        while (shadowOf(app()).getNextStartedService() != null) {
            // services the start asked for
        }
        StandInXGPush.notificationShowed(app(), new XGPushShowedResult("你有一条新消息"));
        // Peeking leaves the intent in the queue for the get below.
        waitFor("service", () -> shadowOf(app()).peekNextStartedService() != null);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(MessageService.class.getName(), service.getComponent().getClassName());
    }
}
