/*
 * Checks that the team page's doctor–patient group row opens TalkActivity1 with the chat named in
 * the team config, carrying that chat's id and name in its EzChatInfo extra.
 */
package com.ex.app.activity;

import android.content.Intent;

import com.ex.app.R;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.bean.EzChatInfo;

import org.junit.Test;

import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TeamChatTest extends TeamTest {
    @Test
    public void theTeamPagesPatientGroupRowOpensTheTeamsChatFetchedFromTheServer() throws Exception {
        StandInServer.Session me = doctor("13800000829");
        ChatRoutes.Chat chat = ChatRoutes.of(server).addChat(true, "医疗团队医患群", me.user);
        // Team 1's config names the new chat through field_team_groupchat_id.
        shell().teams.get("1").config.put("field_team_groupchat_id", chat.id);
        final TeamActivity page = teamPage(me.user.nickname);
        // The wait uses the row becoming clickable as the sign that the team data has loaded.
        waitFor("the team loaded", () -> page.findViewById(R.id.ll_doctor_patient_group_chat).isClickable());

        tap(page, R.id.ll_doctor_patient_group_chat);
        // A one-element array lets the lambda keep the started intent for the asserts below.
        final Intent[] talk = new Intent[1];
        waitFor("the chat to open", () -> (talk[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(TalkActivity1.class.getName(), talk[0].getComponent().getClassName());
        EzChatInfo info = talk[0].getParcelableExtra(TalkActivity1.KEY_EZ_CHAT_INFO);
        assertEquals(chat.id, info.getChatId());
        assertEquals("医疗团队医患群", info.getChatName());
    }
}
