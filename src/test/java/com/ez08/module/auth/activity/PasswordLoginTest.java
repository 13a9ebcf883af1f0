/*
 * Logs a seeded user in through the login screen's password form. It expects the main
 * WindowsActivity to start, the session to be kept for that user, and the push connection for the
 * user's uid to complete its handshake.
 */
package com.ez08.module.auth.activity;

import com.ex.app.WindowsActivity;
import com.ez08.module.auth.AuthAppTest;

import org.junit.Test;

import standin.StandInServer;

import static ez08.com.R.id.code_load_btn_new;
import static ez08.com.R.id.load_btn_new;
import static ez08.com.R.id.passWord_edit_new;
import static ez08.com.R.id.userName_edit_new;

public class PasswordLoginTest extends AuthAppTest {
    @Test
    public void rightPasswordLogsInAndOpensTheMainPage() throws Exception {
        final StandInServer.User user = server.addUser("13800000021", "李医生");
        user.password = "abc123";
        LoginActivity login = loginScreen();
        click(login, code_load_btn_new);
        waitFor("the password form", () -> login.findViewById(userName_edit_new) != null);
        type(login, userName_edit_new, user.mobile);
        type(login, passWord_edit_new, "abc123");
        click(login, load_btn_new);
        waitStarted(login, WindowsActivity.class);
        keptSession(user);
        // Checks that the client is non-null first, because it may not exist yet when polling
        // begins.
        waitFor("push handshake", () -> server.push.client(user.uid) != null && server.push.client(user.uid).handshaked);
    }
}
