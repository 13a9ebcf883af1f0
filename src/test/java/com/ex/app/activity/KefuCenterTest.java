/*
 * Checks the customer-service screen opened from the 客服 tile, for a cached user whose team 1 has
 * one added admin. Confirming the phone row's dialog must start a dial intent for the app's tel
 * string. The online row must open the chat screen with video_enable false. The chat is found by
 * the id the screen saved in the chatid preferences under chatid plus the user's uid. On the test
 * server that chat must hold exactly the admin and the user.
 */
package com.ex.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ex.app.R;
import com.ex.app.ShellTest;
import com.ex.app.WindowsActivity;
import com.ez08.module.chat.activity.TalkActivity1;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class KefuCenterTest extends ShellTest {
    @Test
    public void dialsTheServiceNumberAndOpensAChatWithTheTeamsManagers() throws Exception {
        // A one-element array lets the setup lambda hand the created admin back to the test body.
        final StandInServer.User[] admin = new StandInServer.User[1];
        StandInServer.Session me = cacheUser("13800000810", u -> {
            admin[0] = server.addUser("13800000811", "客服小王");
            shell().teams.get("1").adminUids.add(admin[0].uid);
        });
        WindowsActivity main = startMain("客服");
        click(tile(main, "客服"));
        final KefuCenterActivity kefu = next(main, KefuCenterActivity.class);

        click(kefu.findViewById(R.id.ll_kefu_phone));
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent dial = shadowOf(kefu).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + kefu.getString(R.string.tel), dial.getDataString());

        click(kefu.findViewById(R.id.ll_kefu_online));
        final Intent[] talk = new Intent[1];
        // The next started activity is polled until one appears, and the assignment inside the
        // condition keeps that intent for the asserts.
        waitFor("the chat", () -> (talk[0] = shadowOf(kefu).getNextStartedActivity()) != null);
        assertEquals(TalkActivity1.class.getName(), talk[0].getComponent().getClassName());
        // A patient gets neither voice nor video calls in the service chat.
        assertEquals(false, talk[0].getBooleanExtra("video_enable", true));
        // The chat id is read back from the screen's private preferences, keyed by chatid plus the
        // user's uid.
        String chatId = kefu.getSharedPreferences("chatid", Context.MODE_PRIVATE).getString("chatid" + me.user.uid, null);
        ChatRoutes.Chat chat = server.part(ChatRoutes.class).chats.get(chatId);
        assertNotNull("the chat " + chatId + " on the server", chat);
        assertEquals(new HashSet<>(Arrays.asList(admin[0].uid, me.user.uid)), new HashSet<>(chat.uids()));
    }
}
