/*
 * Shows that a wrong SMS code on the forgotten-password screen stops at step 1 with a toast, never
 * brings up the new-password field, and leaves the user's password unchanged on the server.
 */
package com.ez08.module.auth.activity;

import com.ez08.module.auth.AuthAppTest;

import org.junit.Test;

import standin.StandInServer;

import static ez08.com.R.id.code_load_btn_new;
import static ez08.com.R.id.et_password;
import static ez08.com.R.id.identify_code;
import static ez08.com.R.id.setpass_next;
import static ez08.com.R.id.sphone_num;
import static ez08.com.R.id.userName_edit_new;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ForgetPasswordWrongCodeTest extends AuthAppTest {
    @Test
    public void wrongCodeDoesNotReachTheNewPasswordStep() throws Exception {
        StandInServer.User user = server.addUser("13800000052", "冯医生");
        user.password = "old123";
        LoginActivity login = loginScreen();
        click(login, code_load_btn_new);
        waitFor("the password form", () -> login.findViewById(userName_edit_new) != null);
        click(login, code_load_btn_new);
        ForgetActivity forget = next(login, ForgetActivity.class);
        type(forget, sphone_num, user.mobile);
        String code = requestCode(forget, user.mobile);
        // Picks a code that surely differs from the one sent: if the real code is 000000 it types
        // 111111, otherwise it types 000000.
        type(forget, identify_code, code.equals("000000") ? "111111" : "000000");
        click(forget, setpass_next);
        waitToast("无效的验证码");
        // The missing password field shows that step 2 was never reached.
        assertNull(forget.findViewById(et_password));
        assertEquals("old123", user.password);
    }
}
