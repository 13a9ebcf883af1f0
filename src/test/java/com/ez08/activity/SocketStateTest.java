/*
 * Checks that the socket-state screen, opened from system settings after the push socket has
 * handshaken, shows the push address, the handshaken state and the user id.
 */
package com.ez08.activity;

import android.content.Intent;
import android.widget.TextView;

import com.ex.app.activity.SystemSettingActivity;
import com.ez08.CoreTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;

public class SocketStateTest extends CoreTest {
    @Test
    public void settingsShowTheHandshakenSocket() throws Exception {
        StandInServer.Session session = loggedIn("13800000031");
        handshaken(session);
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class,
                new Intent(app(), SystemSettingActivity.class)).setup().get();
        settings.findViewById(ez08.com.R.id.socket_status).performClick();
        SocketState state = next(settings, SocketState.class);
        String text = ((TextView) state.findViewById(ez08.com.R.id.text_state)).getText().toString();
        assertTrue(text, text.contains("当前地址:127.0.0.1:" + StandInServer.PUSH_PORT));
        assertTrue(text, text.contains("当前网络状态:握手成功"));
        assertTrue(text, text.contains("当前用户id:" + session.user.uid));
    }
}
