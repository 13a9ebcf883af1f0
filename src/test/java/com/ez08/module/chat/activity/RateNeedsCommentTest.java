/*
 * Opens a customer-service talk through EzChatHelper.startTalkWithUser, reaches the rating screen
 * through the third item of the plus grid, picks a rank and submits with the comment left empty.
 * The rating screen must refuse with a toast and stay open. No rating may be saved, checked both
 * in the stored ratings and by the request log holding no POST to /entity_node.
 */
package com.ez08.module.chat.activity;

import android.widget.GridView;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.EzChatHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ez08.com.R;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RateNeedsCommentTest extends ChatTest {
    @Test
    public void ratingWithoutCommentIsRefused() throws Exception {
        login("13800002011");
        StandInServer.User service = user("13800002012", "客服小李");
        final ChatActivity centre = Robolectric.buildActivity(ChatActivity.class).setup().get();
        EzChatHelper.startTalkWithUser(centre, service.uid, null, "客服小李", false, false, true, null);
        // The talk screen is taken only after a started activity is queued, so startTalkWithUser
        // may start it later than the call returns.
        waitFor("the talk screen", () -> shadowOf(centre).peekNextStartedActivity() != null);
        TalkActivity1 talk = next(centre, TalkActivity1.class);
        idle();
        talk.findViewById(R.id.im_talk_iv_add_more).performClick();
        GridView plus = (GridView) talk.findViewById(R.id.plus_layout);
        plus.performItemClick(row(plus, 2), 2, 2);
        RateActivity rate = next(talk, RateActivity.class);

        rate.findViewById(R.id.kefu_rate3).performClick();
        rate.findViewById(R.id.txt_submit).performClick();
        // idle() runs pending main-looper work so that a toast posted there is seen.
        idle();

        assertEquals("请输入评价", ShadowToast.getTextOfLatestToast());
        assertFalse(rate.isFinishing());
        assertTrue(chat.ratings.isEmpty());
        assertFalse(server.log.toString().contains("POST /entity_node"));
    }
}
