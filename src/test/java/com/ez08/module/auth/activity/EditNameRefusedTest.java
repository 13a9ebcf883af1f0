/*
 * Opens the nickname editor from the personal centre and tries an empty nickname, then a
 * ten-character one, expecting a toast for each. Afterwards the user's nickname on the server must
 * be unchanged, the server's request log must hold no PUT to /user/, and the editor must still be
 * open.
 */
package com.ez08.module.auth.activity;

import com.ex.app.activity.PersonCenterActivity;
import com.ez08.module.auth.AuthAppTest;

import org.junit.Test;

import standin.StandInServer;

import static ez08.com.R.id.btn_new_chat;
import static ez08.com.R.id.feed_back_editetext;
import static ez08.com.R.id.txt_name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class EditNameRefusedTest extends AuthAppTest {
    @Test
    public void emptyAndOverlongNicknamesAreRefused() throws Exception {
        StandInServer.User user = cacheUser("13800000072").user;
        String before = user.nickname;
        restartApp();
        PersonCenterActivity center = personCenter();
        click(center, txt_name);
        EditNameActivity edit = next(center, EditNameActivity.class);
        type(edit, feed_back_editetext, "");
        click(edit, btn_new_chat);
        waitToast("昵称不能为空!");
        // Ten characters, one more than the nine the second toast allows.
        type(edit, feed_back_editetext, "一二三四五六七八九十");
        click(edit, btn_new_chat);
        waitToast("最多支持9个字符");
        assertEquals(before, user.nickname);
        assertFalse(server.log.toString().contains("PUT /user/"));
        assertFalse(edit.isFinishing());
    }
}
