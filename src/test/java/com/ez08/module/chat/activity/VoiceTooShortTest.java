package com.ez08.module.chat.activity;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ez08.module.chat.ChatTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoiceTooShortTest extends ChatTest {
    @Test
    public void releaseWithinASecondSendsNothing() throws Exception {
        login("13800000511");
        StandInServer.User doctor = user("13800000512", "李医生");
        ChatRoutes.Chat talk = chat.addChat(false, null, me, doctor);
        TalkActivity1 screen = openTalk(talk.id);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        screen.findViewById(R.id.im_iv_show_record).performClick();
        View record = screen.findViewById(R.id.btn_record);
        record.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down and up carry the same uptime and follow each other directly, so the held time is
        // effectively zero.
        record.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // Idling lets the toast post before it is read.
        idle();

        assertEquals("录音太短", ShadowToast.getTextOfLatestToast());
        // Advancing 61 s of main-looper time lets any delayed work run, so the two emptiness
        // checks also cover sends that would happen late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(stored(talk.id).isEmpty());
        assertTrue(chat.messagesOf(talk.id).isEmpty());
    }
}
