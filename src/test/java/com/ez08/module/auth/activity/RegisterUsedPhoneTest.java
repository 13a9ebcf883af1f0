/*
 * Checks that asking for a registration code for a number already on the server is refused with a
 * toast, records no SMS code for that number and adds no user.
 */
package com.ez08.module.auth.activity;

import com.ez08.module.auth.AuthAppTest;

import org.junit.Test;

import static ez08.com.R.id.code_load_btn_new;
import static ez08.com.R.id.identify_click;
import static ez08.com.R.id.regist_btn_new;
import static ez08.com.R.id.sphone_num;
import static ez08.com.R.id.userName_edit_new;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RegisterUsedPhoneTest extends AuthAppTest {
    @Test
    public void alreadyRegisteredPhoneGetsNoCode() throws Exception {
        String mobile = server.addUser("13800000032", "周医生").mobile;
        LoginActivity login = loginScreen();
        click(login, code_load_btn_new);
        waitFor("the password form", () -> login.findViewById(userName_edit_new) != null);
        click(login, regist_btn_new);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, sphone_num, mobile);
        // identify_click asks the server for a code for the typed number.
        click(register, identify_click);
        waitToast("该手机号已注册");
        assertFalse(server.smsCodes.containsKey(mobile));
        // The only user is the one added at the start; the refused request created none.
        assertEquals(1, server.users.size());
    }
}
