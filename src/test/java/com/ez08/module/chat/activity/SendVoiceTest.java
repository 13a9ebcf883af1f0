package com.ez08.module.chat.activity;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.bean.EzChatMessage;

import org.json.JSONObject;
import org.junit.Test;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendVoiceTest extends ChatTest {
    @Test
    public void heldRecordButtonSendsTheRecording() throws Exception {
        login("13800000501");
        StandInServer.User doctor = user("13800000502", "李医生");
        final ChatRoutes.Chat talk = chat.addChat(false, null, me, doctor);
        TalkActivity1 screen = openTalk(talk.id);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        screen.findViewById(R.id.im_iv_show_record).performClick();
        // The record button is only reached after the toggle click above, so its visibility is
        // asserted before any touch is sent to it.
        View record = screen.findViewById(R.id.btn_record);
        assertEquals(View.VISIBLE, record.getVisibility());
        record.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The hold lasts 2100 ms, yet the expected dur below is "3", so any change in how the held
        // time is rounded into the duration shows up in this test.
        Thread.sleep(2100);
        record.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 12, 12, 0));

        // Index 0 is taken as the newest stored row, and 5 is the contain_pic code this test
        // expects for a voice row; it is checked before sending finishes.
        assertEquals(5, stored(talk.id).get(0).getContain_pic());
        // The state is polled rather than asserted at once because the row reaches state 1 only
        // after sending completes.
        waitFor("the voice message to be sent", () -> stored(talk.id).get(0).getState() == 1);
        JSONObject attachment = new JSONObject(chat.messagesOf(talk.id).get(0).content().getString("attachment"));
        assertEquals("audio", attachment.getString("mime"));
        JSONObject data = attachment.getJSONObject("data");
        assertEquals("3", data.getString("dur"));
        assertEquals(me.uid, data.getString("uid"));
        // The url itself is the failure message, so a wrong url is printed when the check fails.
        assertTrue(data.getString("url"), data.getString("url").startsWith("http") && data.getString("url").endsWith(".mp3"));
        EzChatMessage row = stored(talk.id).get(0);
        assertEquals("audio", row.getMimeType());
    }
}
