/*
 * Marks a group chat's state as "0" before opening it and checks that the talk screen hides its
 * input bar and shows the disabled notice with the app's disabled-state string.
 */
package com.ez08.module.chat.activity;

import android.view.View;
import android.widget.TextView;

import com.ez08.module.chat.ChatTest;

import org.junit.Test;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class DissolvedGroupTest extends ChatTest {
    @Test
    public void dissolvedGroupTakesNoInput() throws Exception {
        login("13800002501");
        StandInServer.User doctor = user("13800002502", "王医生");
        ChatRoutes.Chat group = chat.addChat(true, "护理群", doctor, me);
        // The state is changed before openTalk so the screen sees it when it loads.
        group.state = "0";

        TalkActivity1 screen = openTalk(group.id);

        assertEquals(View.GONE, screen.findViewById(R.id.talk_input).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_chat_disabled).getVisibility());
        assertEquals(app().getString(R.string.chat_state_disabled),
                ((TextView) screen.findViewById(R.id.text_chat_disabled)).getText().toString());
    }
}
