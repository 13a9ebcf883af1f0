/*
 * Lists and deletes chat pictures: three messages are posted, two with an image and one with text
 * only, and the media grid must show exactly the two images. Entering selection through the state
 * view, selecting the first picture and deleting it leaves one grid entry. Storage then holds two
 * messages with one picture left, and that picture is not the deleted one.
 */
package com.ez08.module.chat.activity;

import android.view.View;
import android.widget.GridView;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.fragment.ImageMediaFragment;

import org.json.JSONObject;
import org.junit.Test;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class MediaTest extends ChatTest {
    @Test
    public void chatPicturesAreListedAndSelectedOnesDeleted() throws Exception {
        login("13800001901");
        StandInServer.User doctor = user("13800001902", "王医生");
        final ChatRoutes.Chat talk = chat.addChat(false, null, doctor, me);
        messageService();
        String base = "http://127.0.0.1:18080/sites/default/files/";
        chat.post(talk, doctor, new JSONObject().put("image", base + "ct1.png"));
        chat.post(talk, doctor, new JSONObject().put("text", "请看片子"));
        // This message has both an image and text, so it still counts as a picture.
        chat.post(talk, doctor, new JSONObject().put("image", base + "ct2.png").put("text", "第二张"));
        waitFor("the messages", () -> stored(talk.id).size() == 3);
        GroupSettingActivity settings = openSettings(openTalk(talk.id));

        settings.findViewById(R.id.rl_media).performClick();
        MediaActivity media = next(settings, MediaActivity.class);
        idle();
        GridView grid = (GridView) media.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Selection is entered through the state view first; the tap that follows must show the
        // isselected marker.
        media.findViewById(R.id.state).performClick();
        idle();
        View first = row(grid, 0);
        // The path is read from the tag before deleting so it can be compared afterwards with the
        // pictures that remain stored.
        String chosen = ((ImageMediaFragment.Media) first.findViewById(R.id.image).getTag()).getPath();
        first.findViewById(R.id.image).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.isselected).getVisibility());
        media.findViewById(R.id.delete).performClick();
        idle();

        assertEquals(1, grid.getAdapter().getCount());
        int pictures = 0;
        for (EzChatMessage m : stored(talk.id)) {
            if (m.getContain_pic() == 1) {
                pictures++;
                assertNotEquals(chosen, m.getImageIfExist());
            }
        }
        assertEquals(1, pictures);
        // Two of three messages remain, so deleting a picture removes its whole message, text
        // included.
        assertEquals(2, stored(talk.id).size());
    }
}
