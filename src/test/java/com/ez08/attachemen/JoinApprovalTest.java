/*
 * Drives a group join request end to end on one simulated phone: a user outside the group applies
 * from its talk screen, then the app restarts as the group's owner, who opens and answers the
 * verify message it received. Each test must call openRequest first, because it fills the shared
 * fields request, group, talkId and message that the assertions read. An answer is checked three
 * ways: the toast, the server's recorded decision and membership, and the message JSON stored on
 * the phone. closeTalk runs after every test and leaves the phone logged out with no chat history.
 */
package com.ez08.attachemen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ex.app.WindowsActivity;
import com.ex.app.activity.PersonCenterActivity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.database.IMDao;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.ChatRoutes;
import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group owner's verify message: agree or refuse a user's request to join the group. */
public class JoinApprovalTest extends ChatTest {
    /**
     * The server's record of the one join request; its decision is read after a tap, and one test
     * overwrites it before the tap.
     */
    private CoreRoutes.JoinRequest request;
    /**
     * The first child of the newest row's attachment container, that is, the rendered verify card
     * with its text and its two buttons.
     */
    private View message;
    /**
     * The group as the server keeps it; member(uid) returns null for a non-member, which is how a
     * refusal is checked.
     */
    private ChatRoutes.Chat group;
    /**
     * Id of the owner's talk that received the verify message; stored(talkId) reads that talk's
     * messages from the phone database.
     */
    private String talkId;

    /** A user no longer in the group taps 申请加入; on the same phone the group's owner then opens the message it sent them. */
    private void openRequest() throws Exception {
        StandInServer.Session owner = cacheUser("13800000054");
        group = chat.addChat(true, "糖尿病随访群", owner.user);
        // Only the owner was passed to addChat, so this applicant is not a member, which is why
        // the apply button shows.
        login("13800000055");
        TalkActivity1 applying = openTalk(group.id);
        assertEquals(View.VISIBLE, applying.findViewById(ez08.com.R.id.apply).getVisibility());
        applying.findViewById(ez08.com.R.id.apply).performClick();
        // Applying closes the talk screen; its controller is then taken through destroy so it does
        // not stay alive into the owner's session.
        assertTrue(applying.isFinishing());
        talkScreen.pause().stop().destroy();
        CoreRoutes core = server.part(CoreRoutes.class);
        // The request reaches the server in the background, so the test polls until it holds
        // exactly one.
        waitFor("the request", () -> core.joinRequests.size() == 1);
        request = core.joinRequests.values().iterator().next();

        // The applicant must be logged out and the owner's session kept before the restart, so the
        // app comes up as the owner.
        logOut();
        keep(owner);
        restartApp();
        me = owner.user;
        messageService();
        // The verify message is the last one the server's chat routes recorded; its chatId names
        // the owner's talk.
        talkId = chat.messages.get(chat.messages.size() - 1).chatId;
        waitFor("the verify message", () -> stored(talkId).size() == 1);
        ListView list = (ListView) openTalk(talkId).findViewById(ez08.com.R.id.im_talk_lv);
        // Position count - 1 picks the newest row; with one stored message that is row 0.
        message = ((ViewGroup) row(list, list.getAdapter().getCount() - 1).findViewById(ez08.com.R.id.attachement)).getChildAt(0);
        // The applicant's nickname is 用户 followed by the last four digits of their phone, here
        // 0055, and the group's name follows 申请加入.
        assertEquals("用户0055申请加入糖尿病随访群", ((TextView) message.findViewById(ez08.com.R.id.text)).getText().toString());
    }

    /** The owner's talk screen closes, their chats are cleared and they log out: the next test's users start afresh. */
    @After
    public void closeTalk() throws Exception {
        talkScreen.pause().stop().destroy();
        // Clears the phone's chat database so that messages stored here do not carry into the next
        // test.
        IMDao.getInstance(app()).clearChatHistory();
        logOut();
    }

    /** The user logs out from the personal centre of the main window. */
    private void logOut() throws Exception {
        // The main window is built from the intent that launching the app starts, not from a blank
        // intent.
        WindowsActivity main = Robolectric.buildActivity(WindowsActivity.class, shadowOf(launch()).getNextStartedActivity()).setup().get();
        main.findViewById(com.ex.app.R.id.img_setting).performClick();
        next(main, PersonCenterActivity.class).findViewById(ez08.com.R.id.exit).performClick();
        // Logging out finishes in the background; a null uid marks it as done.
        waitFor("logged out", () -> EzAuthHelper.getUid() == null);
    }

    /**
     * Raw JSON of the verify message as the phone stores it; the card's state is read from its
     * flagl field.
     */
    private String storedMessage() {
        return stored(talkId).get(0).getMsg();
    }

    @Test
    public void ownerAgrees() throws Exception {
        openRequest();
        message.findViewById(ez08.com.R.id.btn1).performClick();
        waitFor("agreed", () -> "已同意".equals(ShadowToast.getTextOfLatestToast()));
        // Decision 1 on the server means agreed, and the applicant is now a member with role 0.
        assertEquals("1", request.decision);
        assertEquals("0", group.member(request.uid).role);
        // After agreeing, the stored card has flagl 1 and the agreed text; the stored JSON doubles
        // as the failure message.
        assertTrue(storedMessage(), storedMessage().contains("\"flagl\":\"1\"") && storedMessage().contains("已同意"));
    }

    @Test
    public void ownerRefuses() throws Exception {
        openRequest();
        message.findViewById(ez08.com.R.id.btn2).performClick();
        waitFor("refused", () -> "已拒绝".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal records decision 2 and adds no member.
        assertEquals("2", request.decision);
        assertNull(group.member(request.uid));
        assertTrue(storedMessage().contains("已拒绝"));
    }

    @Test
    public void requestDecidedElsewhereStaysOpenHere() throws Exception {
        openRequest();
        // The server now says the request was refused, as if it had been decided on another
        // device, before this phone taps agree.
        request.decision = "2";
        message.findViewById(ez08.com.R.id.btn1).performClick();
        // Polling covers only the request reaching the server; the sleep then lets the reply
        // arrive and idle runs the main-thread work it posted.
        waitFor("answer", () -> server.log.contains("POST /ezchat/agree_refuse_flag"));
        Thread.sleep(300);
        idle();
        // No agree toast, the refuse button still showing and flagl still 0 together show that the
        // card stays undecided on this phone.
        assertNotEquals("已同意", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, message.findViewById(ez08.com.R.id.btn2).getVisibility());
        assertTrue(storedMessage(), storedMessage().contains("\"flagl\":\"0\""));
    }
}
