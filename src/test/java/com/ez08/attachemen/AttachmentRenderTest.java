/*
 * Each test builds an EzAttachement in a logged-in user's main window and gives it a JSON envelope
 * of mime and data. The attachment chooses its first child view by mime and fills it from the
 * data. The tests read that child's texts, and some click into it to check the activity or intent
 * started from the main window.
 */
package com.ez08.attachemen;

import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ex.app.WindowsActivity;
import com.ez08.CoreTest;
import com.ez08.activity.EzHtmlTextActivity;
import com.ez08.activity.ImageScanActivity2;
import com.ez08.module.chat.view.ChatAudioAttachement;
import com.ez08.module.chat.view.ChatLocaAttachement;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The attachment view with each mime the app registers at start, given the data a message carries. */
public class AttachmentRenderTest extends CoreTest {
    /**
     * Set by render, and by the reply test itself, so started() and the shadows read the window
     * the attachment lives in.
     */
    private WindowsActivity main;

    /**
     * data is spliced into the envelope unquoted, so callers pass a JSON object literal, not a
     * string.
     */
    private EzAttachement render(String mime, String data) throws Exception {
        loggedIn("13800000051");
        main = mainWindow();
        EzAttachement attachment = new EzAttachement(main);
        attachment.setContentData("{\"mime\":\"" + mime + "\",\"data\":" + data + "}");
        return attachment;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void actionShowsTextAndRunsItsAction() throws Exception {
        EzAttachement a = render("dialogaction", "{\"action_text\":\"医生邀请你查看检查单\",\"action_button\":\"查看\","
                + "\"target\":\"htmlPage\",\"nid\":\"7\"}");
        // The first child is the view chosen for the mime.
        assertTrue(a.getChildAt(0) instanceof EzActionAttachment);
        assertEquals("医生邀请你查看检查单", text(a, ez08.com.R.id.action_text));
        assertEquals("查看", text(a, ez08.com.R.id.action_button));
        a.findViewById(ez08.com.R.id.action_button).performClick();
        // The button runs the data's htmlPage target, so the started activity is
        // EzHtmlTextActivity, as for any htmlPage action.
        assertEquals(EzHtmlTextActivity.class.getName(), started(main));
    }

    @Test
    public void linkShowsCardAndOpensBrowser() throws Exception {
        EzAttachement a = render("ezlink", "{\"title\":\"合理用药\",\"description\":\"用药前请阅读说明书\","
                + "\"url\":\"127.0.0.1\",\"linkUrl\":\"http://127.0.0.1:18080/article/drug\"}");
        assertEquals("合理用药", text(a, ez08.com.R.id.title));
        assertEquals("用药前请阅读说明书", text(a, ez08.com.R.id.delite));
        // The click goes to the card, the first child. The browser intent carries linkUrl, not the
        // url field.
        a.getChildAt(0).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:18080/article/drug", view.getDataString());
    }

    @Test
    public void circlePostShowsTextAndImagesThatOpenTheViewer() throws Exception {
        EzAttachement a = render("interact", "{\"nid\":\"12\",\"uid\":\"3\",\"field_nickname\":\"李医生\","
                + "\"time\":\"1700000000\",\"field_qz_text\":\"今日门诊记录\","
                + "\"field_qz_image\":[\"http://127.0.0.1:18080/a.jpg\",\"http://127.0.0.1:18080/b.jpg\"],"
                + "\"field_qz_image_medium\":[\"http://127.0.0.1:18080/a_m.jpg\",\"http://127.0.0.1:18080/b_m.jpg\"]}");
        assertEquals("李医生", text(a, ez08.com.R.id.name));
        assertEquals("今日门诊记录", text(a, ez08.com.R.id.content));
        GridLayout images = (GridLayout) a.findViewById(ez08.com.R.id.gridlayout);
        // Two image URLs give two grid cells, and clicking the second opens the image viewer.
        assertEquals(2, images.getChildCount());
        images.getChildAt(1).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageScanActivity2.class.getName(), viewer.getComponent().getClassName());
    }

    @Test
    public void circlePostOffersToExpandOnlyLongText() throws Exception {
        EzAttachement a = render("interact", "{\"nid\":\"12\",\"uid\":\"3\",\"field_nickname\":\"李医生\","
                + "\"time\":\"1700000000\",\"field_qz_text\":\"今日门诊记录\"}");
        // A single short line leaves the expand control hidden.
        assertEquals(View.GONE, a.findViewById(ez08.com.R.id.shrink).getVisibility());
        // The same attachment is reused with five lines split by \n, so the control must be worked
        // out again for the new content.
        a.setContentData("{\"mime\":\"interact\",\"data\":{\"nid\":\"13\",\"uid\":\"3\",\"field_nickname\":\"李医生\","
                + "\"time\":\"1700000000\",\"field_qz_text\":\"一\\n二\\n三\\n四\\n五\"}}");
        assertEquals(View.VISIBLE, a.findViewById(ez08.com.R.id.shrink).getVisibility());
    }

    @Test
    public void audioShowsDuration() throws Exception {
        EzAttachement a = render("audio", "{\"dur\":\"75\",\"url\":\"http://127.0.0.1:18080/v.mp3\"}");
        assertTrue(a.getChildAt(0) instanceof ChatAudioAttachement);
        // dur is in seconds, shown as minutes and seconds: 75 = 1 × 60 + 15, which gives 1:15.
        assertEquals("1:15", text(a, ez08.com.R.id.txt_duration));
    }

    @Test
    public void locationShowsAddress() throws Exception {
        EzAttachement a = render("location", "{\"address\":\"北京市东城区\",\"lat\":\"39.9\",\"lng\":\"116.4\"}");
        assertTrue(a.getChildAt(0) instanceof ChatLocaAttachement);
        assertEquals("北京市东城区", text(a, ez08.com.R.id.address));
    }

    @Test
    public void replyShowsTheRepliedUsersName() throws Exception {
        loggedIn("13800000052");
        StandInServer.User other = server.addUser("13800000053", "赵护士");
        main = mainWindow();
        EzAttachement a = new EzAttachement(main);
        // The name field holds a uid, not a display name. The shown name appears only once that
        // uid is resolved, hence the wait.
        a.setContentData("{\"mime\":\"reply\",\"data\":{\"name\":\"" + other.uid + "\",\"type\":\"text\"}}");
        waitFor("name", () -> "赵护士".equals(text(a, ez08.com.R.id.reply_name)));
    }

    @Test
    public void unknownMimeSaysSo() throws Exception {
        EzAttachement a = render("vote", "{\"q\":\"?\"}");
        // An unknown mime gets a single TextView that names it, here vote.
        assertEquals("没有找到此mime类型(vote)你可能需要更新客户端!", ((TextView) a.getChildAt(0)).getText().toString());
    }
}
