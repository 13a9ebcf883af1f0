/*
 * Registers a new number through the SMS-code flow. Step 1 checks the code and must already create
 * the server user and keep its session. Step 2 then sets nickname and password and must lead to
 * the main screen, with the server record, EzAuthHelper's nickname and the set-password flag all
 * updated.
 */
package com.ez08.module.auth.activity;

import com.ex.app.WindowsActivity;
import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.EzAuthHelper;

import org.junit.Test;

import standin.StandInServer;

import static ez08.com.R.id.et_nickname;
import static ez08.com.R.id.et_password;
import static ez08.com.R.id.finish;
import static ez08.com.R.id.identify_code;
import static ez08.com.R.id.regist_btn_new;
import static ez08.com.R.id.setpass_next;
import static ez08.com.R.id.sphone_num;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Registration by SMS code (RegisterActivity1), then nickname and password (RegisterActivity2). */
public class QuickRegisterTest extends AuthAppTest {
    @Test
    public void codeRegistersThenProfileIsCompleted() throws Exception {
        String mobile = "13800000041";
        LoginActivity login = loginScreen();
        // The register button is clicked without first switching to the password form, and from
        // here it leads to RegisterActivity1.
        click(login, regist_btn_new);
        RegisterActivity1 step1 = next(login, RegisterActivity1.class);
        type(step1, sphone_num, mobile);
        type(step1, identify_code, requestCode(step1, mobile));
        click(step1, setpass_next);
        // The test waits until step 2 has started before looking the user up, since step 1's
        // request is what creates the user.
        waitStarted(step1, RegisterActivity2.class);
        StandInServer.User user = user(mobile);
        assertNotNull(user);
        keptSession(user);
        RegisterActivity2 step2 = next(step1, RegisterActivity2.class);
        type(step2, et_nickname, "吴医生");
        type(step2, et_password, "pass456");
        click(step2, finish);
        waitStarted(step2, WindowsActivity.class);
        assertEquals("吴医生", user.nickname);
        assertEquals("pass456", user.password);
        assertEquals("吴医生", EzAuthHelper.getNickName());
        assertEquals("1", EzAuthHelper.getEZDrupalUser().getSetPassFlag());
    }
}
