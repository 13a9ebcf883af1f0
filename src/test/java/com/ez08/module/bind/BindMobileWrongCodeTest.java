/*
 * After the phone is unbound, submits a wrong code for a different number. It checks that the bind
 * is refused: a failure toast and the server's message are shown, the server still has an empty
 * mobile for the user, and the bind screen stays open.
 */
package com.ez08.module.bind;

import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.activity.BindAccountActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.AuthRoutes;
import standin.StandInServer;

import static ez08.com.R.id.identify_code;
import static ez08.com.R.id.load_btn_new;
import static ez08.com.R.id.phone;
import static ez08.com.R.id.sphone_num;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Bind phone: after the phone was unbound, a wrong code for another number is refused with the server's message and binds nothing. */
public class BindMobileWrongCodeTest extends AuthAppTest {
    @Test
    public void wrongCodeIsRefused() throws Exception {
        StandInServer.Session session = cacheUser("13800000109");
        BindAccountActivity accounts = phoneUnbound(session);
        click(accounts, phone);
        BindMobileActivity bind = next(accounts, BindMobileActivity.class);
        type(bind, sphone_num, "13800000110");
        String code = requestCode(bind, "13800000110");
        // Chooses a code that differs from the sent one: 111111 if the sent code was 000000,
        // otherwise 000000.
        type(bind, identify_code, code.equals("000000") ? "111111" : "000000");
        click(bind, load_btn_new);
        waitToast("绑定失败");
        // showedToast looks through every toast shown so far, so the server's message counts
        // whether it came before or after the failure toast.
        assertTrue(ShadowToast.showedToast("手机号或验证码不正确"));
        // The server reports an empty string for the user's mobile, so nothing was bound to the
        // user.
        assertEquals("", server.part(AuthRoutes.class).mobileOf(session.user));
        assertFalse(bind.isFinishing());
    }
}
