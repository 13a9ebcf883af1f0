/*
 * Sends an image picked from the gallery. The plus grid's first item opens a popup, picking a
 * photo starts an activity for result with request code 34, and the test delivers a result listing
 * one local file. The stored row first holds the local path. Once it reaches state 1, the server
 * message has an http URL ending in the file name, and the stored row has switched to that URL
 * with its picture flag set.
 */
package com.ez08.module.chat.activity;

import android.Manifest;
import android.content.Intent;
import android.widget.GridView;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.bean.EzChatMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendImageTest extends ChatTest {
    @Test
    public void pickedImageIsUploadedAndSent() throws Exception {
        login("13800000401");
        StandInServer.User doctor = user("13800000402", "李医生");
        final ChatRoutes.Chat talk = chat.addChat(false, null, me, doctor);
        TalkActivity1 screen = openTalk(talk.id);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        screen.findViewById(R.id.im_talk_iv_add_more).performClick();
        GridView plus = (GridView) screen.findViewById(R.id.plus_layout);
        row(plus, 0).findViewById(R.id.im_plus_icon).performClick();
        idle();
        latestPopup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(34, gallery.requestCode);

        File photo = file("xray.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3});
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        shadowOf(screen).receiveResult(gallery.intent, 0x88, new Intent().putStringArrayListExtra("paths", paths));

        // This is asserted before any wait, so the row must be stored with the local path as soon
        // as the result is handled.
        assertEquals(photo.getAbsolutePath(), stored(talk.id).get(0).getImageIfExist());
        waitFor("the image to be sent", () -> stored(talk.id).get(0).getState() == 1);
        String url = chat.messagesOf(talk.id).get(0).content().getString("image");
        // The URL is passed as the failure message so that a mismatch shows the actual value.
        assertTrue(url, url.startsWith("http") && url.endsWith("xray.png"));
        EzChatMessage row = stored(talk.id).get(0);
        assertEquals(url, row.getImageIfExist());
        assertEquals(1, row.getContain_pic());
    }
}
