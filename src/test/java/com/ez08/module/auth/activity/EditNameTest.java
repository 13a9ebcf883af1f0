/*
 * Starts the app with a user from cacheUser, opens the nickname editor from the personal centre
 * and saves a new nickname, then checks that both the server's user record and EzAuthHelper hold
 * it.
 */
package com.ez08.module.auth.activity;

import com.ex.app.activity.PersonCenterActivity;
import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.EzAuthHelper;

import org.junit.Test;

import standin.StandInServer;

import static ez08.com.R.id.btn_new_chat;
import static ez08.com.R.id.feed_back_editetext;
import static ez08.com.R.id.txt_name;
import static org.junit.Assert.assertEquals;

/** Edit nickname (EditNameActivity), from the name in the personal centre. */
public class EditNameTest extends AuthAppTest {
    @Test
    public void newNicknameIsSavedAndShown() throws Exception {
        StandInServer.User user = cacheUser("13800000071").user;
        restartApp();
        PersonCenterActivity center = personCenter();
        click(center, txt_name);
        EditNameActivity edit = next(center, EditNameActivity.class);
        // The editor must open already filled with the nickname the server holds, before anything
        // is typed.
        assertEquals(user.nickname, ((android.widget.TextView) edit.findViewById(feed_back_editetext)).getText().toString());
        type(edit, feed_back_editetext, "陈医生");
        click(edit, btn_new_chat);
        // The editor finishing marks the save as done; without this wait the two checks below
        // would race the request.
        waitFor("the edit", edit::isFinishing);
        assertEquals("陈医生", user.nickname);
        assertEquals("陈医生", EzAuthHelper.getNickName());
    }
}
