/*
 * Sends a location chosen on the map screen, entered here through its latitude, longitude and
 * address fields. The stored row is typed "location" at once. After the row is confirmed, the
 * server message's attachment JSON must carry mime "location" and data holding the same three
 * values plus an http URL to a .png snapshot.
 */
package com.ez08.module.chat.activity;

import android.Manifest;
import android.widget.EditText;
import android.widget.GridView;

import com.ez08.module.chat.ChatTest;

import org.json.JSONObject;
import org.junit.Test;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendLocationTest extends ChatTest {
    @Test
    public void pickedPlaceIsSentWithItsSnapshot() throws Exception {
        login("13800000601");
        StandInServer.User doctor = user("13800000602", "李医生");
        final ChatRoutes.Chat talk = chat.addChat(false, null, me, doctor);
        TalkActivity1 screen = openTalk(talk.id);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        screen.findViewById(R.id.im_talk_iv_add_more).performClick();
        GridView plus = (GridView) screen.findViewById(R.id.plus_layout);
        // Position 1 of the plus grid is expected to open the map screen.
        plus.performItemClick(row(plus, 1), 1, 1);
        MapActivity map = next(screen, MapActivity.class);
        ((EditText) map.findViewById(R.id.et_lat)).setText("39.9042");
        ((EditText) map.findViewById(R.id.et_lng)).setText("116.4074");
        ((EditText) map.findViewById(R.id.et_address)).setText("北京市东城区");
        map.findViewById(R.id.txt_send).performClick();
        finishTo(screen, map);

        assertEquals("location", stored(talk.id).get(0).getMimeType());
        waitFor("the location to be sent", () -> stored(talk.id).get(0).getState() == 1);
        // The attachment is stored as a JSON string inside the content, so it is parsed a second
        // time.
        JSONObject attachment = new JSONObject(chat.messagesOf(talk.id).get(0).content().getString("attachment"));
        assertEquals("location", attachment.getString("mime"));
        JSONObject data = attachment.getJSONObject("data");
        assertEquals("39.9042", data.getString("lat"));
        assertEquals("116.4074", data.getString("lng"));
        assertEquals("北京市东城区", data.getString("address"));
        // The URL is passed as the failure message so that a mismatch shows the actual value.
        assertTrue(data.getString("url"), data.getString("url").startsWith("http") && data.getString("url").endsWith(".png"));
    }
}
