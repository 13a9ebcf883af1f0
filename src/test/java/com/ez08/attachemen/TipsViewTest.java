/*
 * Builds the pinned tips row that a group chat shows during a voice call, straight on the main
 * window rather than inside a talk screen. showTips writes the chat's rel JSON on the server,
 * saves the chat to the phone database through EzChatInfo, and then feeds the stored rel into a
 * new TipsView, so each test reads the tip as the app stored it. The owner sees a close button
 * that clears the tip on the server. A member does not see it; tapping the tip opens the voice
 * screen and posts a join notice into the chat.
 */
package com.ez08.attachemen;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.ex.app.WindowsActivity;
import com.ez08.CoreTest;
import com.ez08.module.chat.agora.ui.ChatVoiceActivity;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pinned tips row of a group chat (voice call going on), as the talk screen shows it. */
public class TipsViewTest extends CoreTest {
    /**
     * The chat as the server keeps it; its rel string holds the tip data and is emptied when the
     * owner closes the tip.
     */
    private ChatRoutes.Chat chat;
    private WindowsActivity main;
    private TipsView tips;

    /**
     * owner chooses which phone logs in and whether that user is passed to addChat first; a null
     * button leaves rel_button out of the JSON.
     */
    private void showTips(boolean owner, String button) throws Exception {
        StandInServer.Session me = loggedIn(owner ? "13800000056" : "13800000057");
        StandInServer.User other = server.addUser(owner ? "13800000058" : "13800000059", "赵医生");
        chat = owner ? ChatRoutes.of(server).addChat(true, "高血压管理群", me.user, other)
                : ChatRoutes.of(server).addChat(true, "高血压管理群", other, me.user);
        // With button 加入 the JSON holds rel_text, rel_button, top and a rel_action with target
        // voice and this chat's id; with null the rel_button pair is dropped together with its
        // comma, so the JSON stays well formed.
        chat.rel = "[{\"rel_text\":\"赵医生发起了语音聊天\"," + (button == null ? "" : "\"rel_button\":\"" + button + "\",") + "\"top\":\"99\","
                + "\"rel_action\":{\"target\":\"voice\",\"chatid\":\"" + chat.id + "\"}}]";
        main = mainWindow();
        final AtomicReference<Object> saved = new AtomicReference<>();
        // The save runs in the background and reports through the callback; waiting on saved keeps
        // the database read below from racing it.
        new EzChatInfo(chat.id, main).saveChatInfo(main, into(saved));
        waitFor("chat saved", () -> saved.get() != null);
        tips = new TipsView(main);
        tips.setTopShow();
        // rel is read back from the phone database, not from chat.rel, so the test covers what the
        // save stored.
        tips.setContentData(IMDao.getInstance(main).getChatInfo(chat.id).rel);
        assertEquals("赵医生发起了语音聊天", ((TextView) tips.findViewById(ez08.com.R.id.rel_text)).getText().toString());
        if (button != null) assertEquals(button, ((TextView) tips.findViewById(ez08.com.R.id.rel_button)).getText().toString());
    }

    @Test
    public void ownerClosesTheTip() throws Exception {
        showTips(true, "加入");
        View close = tips.findViewById(ez08.com.R.id.rel_close);
        // The close button's visibility is settled later, not at construction, so the test polls
        // for it.
        waitFor("close shown to the owner", () -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        // Closing empties rel on the server, and afterwards the row, which is the view's first
        // child, is hidden.
        waitFor("tip removed", () -> "".equals(chat.rel));
        waitFor("row hidden", () -> tips.getChildAt(0).getVisibility() == View.GONE);
    }

    @Test
    public void memberJoinsTheCall() throws Exception {
        showTips(false, "加入");
        // The test also waits for the chat's user-info query to reach the server, so GONE is
        // checked after that lookup has run.
        waitFor("close hidden from a member", () -> server.log.contains("GET /query_userinfo_by_chatid?chatid=" + chat.id)
                && tips.findViewById(ez08.com.R.id.rel_close).getVisibility() == View.GONE);
        // Permissions are granted before the tap so that started(main) can report the voice screen
        // the tap launched.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tips.findViewById(ez08.com.R.id.rel_button).performClick();
        assertEquals(ChatVoiceActivity.class.getName(), started(main));
        waitFor("join notice", () -> !ChatRoutes.of(server).messagesOf(chat.id).isEmpty());
        // The chat's first server message is the join notice; content() is turned into text so it
        // can be searched.
        String notice = ChatRoutes.of(server).messagesOf(chat.id).get(0).content().toString();
        assertTrue(notice, notice.contains("加入语音聊天"));
    }

    @Test
    public void aTipWithoutButtonSendsTheJoinNoticeOnlyWhenTapped() throws Exception {
        showTips(false, null);
        tips.setContentData(IMDao.getInstance(main).getChatInfo(chat.id).rel);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without a rel_button, the text itself is the tap target.
        tips.findViewById(ez08.com.R.id.rel_text).performClick();
        assertEquals(ChatVoiceActivity.class.getName(), started(main));
        waitFor("join notice", () -> !ChatRoutes.of(server).messagesOf(chat.id).isEmpty());
        // The pause gives any second notice time to arrive, so a count of exactly one shows that a
        // single tap sends a single notice and setting the data sends none.
        Thread.sleep(500);
        assertEquals(1, ChatRoutes.of(server).messagesOf(chat.id).size());
    }
}
