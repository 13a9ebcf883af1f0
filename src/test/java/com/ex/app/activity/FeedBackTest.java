package com.ex.app.activity;

import android.widget.EditText;

import com.ex.app.R;
import com.ex.app.ShellTest;
import com.ex.app.WindowsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.CoreRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedBackTest extends ShellTest {
    @Test
    public void sendsTheTextAsAFeedbackNodeAndCloses() throws Exception {
        cacheUser("13800000801", u -> shell().addDoctor(u, "1"));
        FeedBackActivity feedback = open();
        ((EditText) feedback.findViewById(R.id.feed_back_editetext)).setText("看不到随访");
        click(feedback.findViewById(R.id.feed_back_btn));

        // Waits for the screen to close so the node is stored before the server is searched.
        waitFor("the screen to close", feedback::isFinishing);
        List<CoreRoutes.Entity> sent = feedbacks();
        // Exactly one feedback node is expected, so the text is not sent twice.
        assertEquals(1, sent.size());
        assertEquals("看不到随访", sent.get(0).first("body"));
        // The title is set by the app itself, not typed by the user.
        assertEquals("意见反馈", sent.get(0).fields.get("title"));
    }

    @Test
    public void refusesEmptyText() throws Exception {
        cacheUser("13800000802", u -> shell().addDoctor(u, "1"));
        FeedBackActivity feedback = open();
        // The button is pressed while the field is still empty.
        click(feedback.findViewById(R.id.feed_back_btn));

        assertEquals("反馈内容不能为空!", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        // The refusal must also keep anything from reaching the server.
        assertTrue(feedbacks().isEmpty());
    }

    /** From the main window's settings button to the person center's feedback row. */
    private FeedBackActivity open() throws Exception {
        WindowsActivity main = startMain("消息");
        click(main.findViewById(R.id.img_setting));
        PersonCenterActivity center = next(main, PersonCenterActivity.class);
        click(center.findViewById(R.id.feedback));
        return next(center, FeedBackActivity.class);
    }

    private List<CoreRoutes.Entity> feedbacks() {
        List<CoreRoutes.Entity> found = new ArrayList<>();
        // The store may have no node map at all; in that case the null check leaves the result
        // empty.
        Map<String, CoreRoutes.Entity> nodes = server.part(CoreRoutes.class).entities.get("node");
        if (nodes != null) {
            for (CoreRoutes.Entity e : nodes.values()) {
                if ("feedback".equals(e.fields.get("type"))) found.add(e);
            }
        }
        return found;
    }
}
