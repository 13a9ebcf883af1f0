package com.ez08.module.auth.activity;

import com.ex.app.WindowsActivity;
import com.ez08.module.auth.AuthAppTest;

import org.junit.Test;

/** The account tile of a user without a phone (a WeChat login): 登录/注册, which opens the login screen. */
public class LoginTileTest extends AuthAppTest {
    @Test
    public void aUserWithoutAPhoneIsOfferedTheLoginScreen() throws Exception {
        keep(server.openSession(server.addUser("", "微信用户")));
        restartApp();
        WindowsActivity main = openMain("登录/注册");
        click(tile(main, "登录/注册"));
        next(main, LoginActivity.class);
    }
}
