/*
 * Rates a customer-service user from the talk screen. The talk is started with
 * EzChatHelper.startTalkWithUser, and the started intent must have video disabled. The plus grid
 * must have three entries with the rating entry at position 2. Picking a rank, entering a comment
 * and submitting must close the rating screen and save one rating with its target, rank, comment
 * and author.
 */
package com.ez08.module.chat.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.EzChatHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import ez08.com.R;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RateTest extends ChatTest {
    @Test
    public void customerServiceIsRatedFromTheTalkScreen() throws Exception {
        login("13800002001");
        StandInServer.User service = user("13800002002", "客服小李");
        final ChatActivity centre = Robolectric.buildActivity(ChatActivity.class).setup().get();

        EzChatHelper.startTalkWithUser(centre, service.uid, null, "客服小李", false, false, true, null);
        waitFor("the talk screen", () -> shadowOf(centre).peekNextStartedActivity() != null);
        Intent open = shadowOf(centre).peekNextStartedActivity();
        // The default of true makes this check fail if the extra is missing, so the intent must
        // carry an explicit false.
        assertFalse(open.getBooleanExtra(TalkActivity1.KEY_VIDEO_ENABLE, true));
        TalkActivity1 talk = next(centre, TalkActivity1.class);
        idle();
        talk.findViewById(R.id.im_talk_iv_add_more).performClick();
        GridView plus = (GridView) talk.findViewById(R.id.plus_layout);
        assertEquals(3, plus.getAdapter().getCount());
        assertTrue(((String) plus.getAdapter().getItem(2)).contains("评价"));
        plus.performItemClick(row(plus, 2), 2, 2);

        RateActivity rate = next(talk, RateActivity.class);
        // This rank button is expected to store the rank "中评" checked below.
        rate.findViewById(R.id.kefu_rate2).performClick();
        ((EditText) rate.findViewById(R.id.et_content)).setText("回复很及时");
        rate.findViewById(R.id.txt_submit).performClick();
        // Finishing the rating screen is the signal that the rating was saved.
        waitFor("the rating to be saved", rate::isFinishing);

        assertEquals(1, chat.ratings.size());
        Map<String, String> rating = chat.ratings.get(0);
        assertEquals(service.uid, rating.get("target"));
        assertEquals("中评", rating.get("rank"));
        assertEquals("回复很及时", rating.get("detail"));
        assertEquals(me.uid, rating.get("uid"));
    }
}
