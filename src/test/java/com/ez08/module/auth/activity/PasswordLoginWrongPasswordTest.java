/*
 * Covers two refusals on the password form. A wrong password is turned down by the server with its
 * message, leaving no uid and the login screen open. An overlong password is turned down on the
 * device, so no login request reaches the server.
 */
package com.ez08.module.auth.activity;

import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.EzAuthHelper;

import org.junit.Test;

import standin.StandInServer;

import static ez08.com.R.id.code_load_btn_new;
import static ez08.com.R.id.load_btn_new;
import static ez08.com.R.id.passWord_edit_new;
import static ez08.com.R.id.userName_edit_new;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class PasswordLoginWrongPasswordTest extends AuthAppTest {
    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        StandInServer.User user = server.addUser("13800000022", "赵医生");
        user.password = "abc123";
        LoginActivity login = loginScreen();
        click(login, code_load_btn_new);
        waitFor("the password form", () -> login.findViewById(userName_edit_new) != null);
        type(login, userName_edit_new, user.mobile);
        // Differs from the stored password only in its last character.
        type(login, passWord_edit_new, "abc124");
        click(login, load_btn_new);
        waitToast("用户名/手机号或密码不正确");
        assertNull(EzAuthHelper.getUid());
        assertFalse(login.isFinishing());
    }

    @Test
    public void overLongPasswordIsRefusedBeforeSending() throws Exception {
        LoginActivity login = loginScreen();
        click(login, code_load_btn_new);
        waitFor("the password form", () -> login.findViewById(userName_edit_new) != null);
        type(login, userName_edit_new, "13800000023");
        // Nineteen characters, one over the eighteen the toast names.
        type(login, passWord_edit_new, "abcdefghij123456789");
        click(login, load_btn_new);
        waitToast("请输入长度不超过18位的密码");
        // No register_login request in the log shows that the length check ran before anything was
        // sent.
        assertFalse(server.log.contains("POST /mobile/register_login"));
    }
}
