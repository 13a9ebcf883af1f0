package com.ez08.module.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ex.app.view.AttachementScaleView;
import com.ex.app.view.AttachementXiyaoView;
import com.ez08.attachemen.EzLinkAttachement;
import com.ez08.attachemen.EzVerifyAttachment;
import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.bean.EzChatMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertTrue;

public class AttachmentsRenderTest extends ChatTest {
    @Test
    public void attachmentsOfOtherModulesRenderInTheirViews() throws Exception {
        login("13800002201");
        StandInServer.User doctor = user("13800002202", "王医生");
        final ChatRoutes.Chat talk = chat.addChat(false, null, doctor, me);
        // The message service is started before posting so the four posts are pulled and stored.
        messageService();
        JSONObject drug = new JSONObject().put("name", "阿司匹林").put("dose", "100mg").put("single_dose", "1片")
                .put("operating_frequency", "每日一次");
        send(talk, doctor, "medicine_west", new JSONObject().put("doctor", "王医生").put("date", "2024-05-01")
                .put("items", new JSONArray().put(drug)), "处方");
        send(talk, doctor, "medscale", new JSONObject().put("name", "焦虑自评量表").put("score", "42").put("date", "2024-05-02")
                .put("items", new JSONArray().put(new JSONObject().put("title", "睡眠").put("answer", "差"))), null);
        send(talk, doctor, "ezlink", new JSONObject().put("title", "术后护理须知").put("description", "出院前请阅读")
                .put("url", "http://127.0.0.1:18080/article/1"), null);
        // Unlike send, this attachment is a nested JSONObject and not a string.
        chat.post(talk, doctor, new JSONObject().put("attachment", new JSONObject().put("mime", "verify")
                .put("data", new JSONObject().put("text", "张三申请加入群聊").put("id", "9").put("chatid", "77").put("uid", doctor.uid))));
        // The talk screen is opened only once all four rows are stored.
        waitFor("the messages", () -> stored(talk.id).size() == 4);
        TalkActivity1 screen = openTalk(talk.id);
        ListView list = (ListView) screen.findViewById(R.id.im_talk_lv);

        assertCard(list, "medicine_west", AttachementXiyaoView.class, "阿司匹林");
        assertCard(list, "medscale", AttachementScaleView.class, "焦虑自评量表");
        assertCard(list, "ezlink", EzLinkAttachement.class, "术后护理须知");
        assertCard(list, "verify", EzVerifyAttachment.class, "张三申请加入群聊");
    }

    /** An attachment as other modules send it: the attachment is JSON text inside the message. */
    private void send(ChatRoutes.Chat talk, StandInServer.User from, String mime, JSONObject data, String text) throws Exception {
        // The attachment is turned into a string with toString, so the message body holds it as
        // text inside the JSON.
        JSONObject body = new JSONObject().put("attachment", new JSONObject().put("mime", mime).put("data", data).toString());
        // The text key is optional, and null leaves it out.
        if (text != null) body.put("text", text);
        chat.post(talk, from, body);
    }

    /**
     * Finds the first adapter row whose mime type matches. It then requires the holder's first
     * child to be of the expected class, and the holder's collected texts to contain the shown
     * string. If no row has that mime, it throws.
     */
    private void assertCard(ListView list, String mime, Class<?> view, String shown) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (mime.equals(((EzChatMessage) list.getAdapter().getItem(i)).getMimeType())) {
                ViewGroup holder = (ViewGroup) row(list, i).findViewById(R.id.attachement);
                // The actual child is put into the message so a failure names what was shown
                // instead.
                assertTrue(mime + " shows " + holder.getChildAt(0), view.isInstance(holder.getChildAt(0)));
                assertTrue(mime + " shows " + texts(holder), texts(holder).contains(shown));
                return;
            }
        }
        throw new AssertionError("no " + mime + " message listed");
    }

    /**
     * Walks the tree depth-first. Each TextView adds its text plus "|", and the walk stops at it.
     * Other non-group views add nothing. For example, a holder with TextViews "a" and "b" gives
     * "a|b|".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
