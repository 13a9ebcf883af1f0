/*
 * Drives the chat-background flow end to end: a single chat is opened, its settings screen leads
 * to the background picker, and a gallery result carrying one file path is fed back by hand. The
 * test then reads the stored chat record and checks that the kept background path differs from the
 * picked file yet holds the same bytes. It also checks that the talk screen shows its background
 * view only after a pause and resume.
 */
package com.ez08.module.chat.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.database.IMDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundTest extends ChatTest {
    @Test
    public void pickedImageBecomesTheChatBackground() throws Exception {
        login("13800001801");
        StandInServer.User doctor = user("13800001802", "王医生");
        ChatRoutes.Chat talk = chat.addChat(false, null, me, doctor);
        TalkActivity1 screen = openTalk(talk.id);
        // Baseline: before any background is chosen the background view is hidden, so the later
        // VISIBLE check shows the change came from the pick.
        assertEquals(View.GONE, screen.findViewById(R.id.ic_background).getVisibility());
        GroupSettingActivity settings = openSettings(screen);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        settings.findViewById(R.id.rl_chat_background).performClick();
        ChatBackgroundActivity background = next(settings, ChatBackgroundActivity.class);
        background.findViewById(R.id.im_plus_icon).performClick();
        idle();
        latestPopup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(background).getNextStartedActivityForResult();
        assertEquals(33, gallery.requestCode);
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 7, 7, 7};
        File chosen = file("sea.png", picture);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(chosen.getAbsolutePath());
        shadowOf(background).receiveResult(gallery.intent, 0x88, new Intent().putStringArrayListExtra("paths", paths));

        // The stored record is read straight after the result is delivered, with no wait, so
        // saving the background must finish within that call.
        String kept = IMDao.getInstance(app()).getChatInfo(talk.id).getBackgroundImagePath();
        // A different path holding identical bytes shows the picked file is copied to a place of
        // its own rather than referenced where it lies.
        assertNotEquals(chosen.getAbsolutePath(), kept);
        assertArrayEquals(picture, Files.readAllBytes(new File(kept).toPath()));
        // Visibility is only rechecked after pausing and resuming the talk screen, so the view is
        // expected to refresh on resume.
        talkScreen.pause().resume();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ic_background).getVisibility());
    }
}
