/*
 * Follows a member into a group voice call from the talk screen's tips row. The grid lists both
 * members, with me online and the doctor offline. The doctor is then flipped online and offline
 * through StandInPeers. The test also checks the mute icon, and checks that hanging up finishes
 * the screen and posts a leave notice to the chat. online reads the isOnline flag of the grid
 * entry for a uid, and notice scans the server's messages for a notify text.
 */
package com.ez08.module.chat.agora.ui;

import android.widget.GridView;
import android.widget.ImageView;

import com.ez08.module.agore.CallTest;
import com.ez08.module.chat.activity.TalkActivity1;

import org.junit.Test;

import ez08.com.R;
import io.agora.rtc.StandInPeers;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoiceCallTest extends CallTest {
    @Test
    public void memberJoinsTheVoiceCallFromTheTipsRowAndSeesOthersComeAndGo() throws Exception {
        login("13800001001");
        StandInServer.User doctor = user("13800001002", "王医生");
        ChatRoutes.Chat group = groupInCall(doctor, "voice");
        TalkActivity1 talk = openTalk(group.id);

        enterCall(talk);
        final ChatVoiceActivity voice = next(talk, ChatVoiceActivity.class);
        final GridView grid = (GridView) voice.findViewById(R.id.gridview);
        // Two entries, me and the doctor, are listed whether or not they are present.
        assertEquals(2, grid.getAdapter().getCount());
        waitFor("the call to show me in it", () -> online(grid, me.uid));
        assertTrue(!online(grid, doctor.uid));

        // StandInPeers takes int ids, so the string uid is parsed, and a non-numeric uid would
        // throw here.
        StandInPeers.join(group.id, Integer.parseInt(doctor.uid));
        waitFor("the doctor to join", () -> online(grid, doctor.uid));
        StandInPeers.leave(group.id, Integer.parseInt(doctor.uid), 0);
        waitFor("the doctor to leave", () -> !online(grid, doctor.uid));

        voice.findViewById(R.id.quite).performClick();
        // The drawable is compared by the resource id it was created from.
        assertEquals(R.drawable.quite_off, shadowOf(((ImageView) voice.findViewById(R.id.quite_img)).getDrawable()).getCreatedFromResId());

        voice.findViewById(R.id.cutoff).performClick();
        assertTrue(voice.isFinishing());
        // The notice text is my nickname followed by 离开了语音聊天.
        waitFor("the chat to get the notice", () -> notice(group.id, me.nickname + "离开了语音聊天"));
    }

    /**
     * Returns false both when the uid is absent and when it is listed but offline.
     */
    private boolean online(GridView grid, String uid) {
        GridViewAdapter adapter = (GridViewAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (uid.equals(adapter.getItem(i).getUid())) return adapter.getItem(i).isOnline;
        }
        return false;
    }

    /**
     * optString gives "" when notify is absent, so such messages never match a non-empty text.
     */
    private boolean notice(String chatId, String text) {
        for (ChatRoutes.Msg m : chat.messagesOf(chatId)) {
            if (text.equals(m.content().optString("notify"))) return true;
        }
        return false;
    }
}
