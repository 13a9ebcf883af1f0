/*
 * Marks one of two messages in a one-to-one chat and follows it to the collection page. Once both
 * posted messages are stored, a long press on the first opens a popup, and its collection item
 * marks the message. The test checks the toast, the stored annotation flags and the star on the
 * row's time. It also checks that the collection page reached from settings lists only that
 * message.
 */
package com.ez08.module.chat.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.bean.EzChatMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AnnotationTest extends ChatTest {
    @Test
    public void annotatedMessageIsMarkedAndCollected() throws Exception {
        login("13800001001");
        StandInServer.User doctor = user("13800001002", "李医生");
        final ChatRoutes.Chat talk = chat.addChat(false, null, doctor, me);
        // The message service is started before the posts, and the wait below counts the messages
        // stored locally.
        messageService();
        chat.post(talk, doctor, new JSONObject().put("text", "早饭后服药"));
        chat.post(talk, doctor, new JSONObject().put("text", "好的"));
        waitFor("the messages", () -> stored(talk.id).size() == 2);
        TalkActivity1 screen = openTalk(talk.id);
        ListView list = (ListView) screen.findViewById(R.id.im_talk_lv);

        // positionOf finds the list row that shows this text.
        int position = DeleteSeveralTest.positionOf(list, "早饭后服药");
        longPress(list, position);
        latestPopup().getContentView().findViewById(R.id.collection).performClick();
        assertEquals("标注成功!", ShadowToast.getTextOfLatestToast());
        // stored keeps talk-screen order, so index 0 is the first posted message and only it has
        // annotation 1.
        assertEquals(1, stored(talk.id).get(0).getAnnotation());
        assertEquals(0, stored(talk.id).get(1).getAnnotation());
        // row lays the list out again, so the marked row's time text, which now starts with a
        // star, is read fresh.
        assertTrue(((TextView) row(list, position).findViewById(R.id.create_time)).getText().toString().startsWith("★"));

        screen.findViewById(R.id.talk_img_setting).performClick();
        GroupSettingActivity settings = next(screen, GroupSettingActivity.class);
        idle();
        settings.findViewById(R.id.rl_collection).performClick();
        AnnotationActivity collected = next(settings, AnnotationActivity.class);
        idle();
        ListView kept = (ListView) collected.findViewById(R.id.im_talk_lv);
        assertEquals("收藏信息", ((TextView) collected.findViewById(R.id.text_name)).getText().toString());
        // Exactly one entry shows that the collection holds only the annotated message.
        assertEquals(1, kept.getAdapter().getCount());
        assertEquals("早饭后服药", ((EzChatMessage) kept.getAdapter().getItem(0)).getEzMsg().getText());
    }
}
