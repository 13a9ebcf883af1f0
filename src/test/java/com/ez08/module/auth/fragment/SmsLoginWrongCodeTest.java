/*
 * Submits a wrong SMS code and checks that login is refused: the server's message is shown as a
 * toast, the login request did reach the server, no uid is stored, no user exists for the number
 * and the login screen stays open.
 */
package com.ez08.module.auth.fragment;

import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.LoginActivity;

import org.junit.Test;

import static ez08.com.R.id.identify_code;
import static ez08.com.R.id.load_btn_new;
import static ez08.com.R.id.sphone_num;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SmsLoginWrongCodeTest extends AuthAppTest {
    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() throws Exception {
        String mobile = "13800000012";
        LoginActivity login = loginScreen();
        type(login, sphone_num, mobile);
        String code = requestCode(login, mobile);
        // Chooses a code that differs from the real one: 111111 when the sent code is 000000, and
        // 000000 otherwise.
        type(login, identify_code, code.equals("000000") ? "111111" : "000000");
        click(login, load_btn_new);
        waitToast("手机号或验证码不正确");
        assertTrue(server.log.contains("POST /mobile/register_login"));
        assertNull(EzAuthHelper.getUid());
        assertNull(user(mobile));
        assertFalse(login.isFinishing());
    }
}
