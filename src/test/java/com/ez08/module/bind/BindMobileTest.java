/*
 * Binds a phone number again to a user whose phone was unbound. The bind screen is opened from the
 * accounts screen, and the number is submitted with the code sent to it. The test then checks the
 * server and the cached profile, hands the result back to the accounts screen and checks its phone
 * label.
 */
package com.ez08.module.bind;

import android.content.Intent;
import android.widget.TextView;

import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.BindAccountActivity;

import org.junit.Test;

import standin.AuthRoutes;
import standin.StandInServer;

import static ez08.com.R.id.identify_code;
import static ez08.com.R.id.load_btn_new;
import static ez08.com.R.id.phone;
import static ez08.com.R.id.phone_num;
import static ez08.com.R.id.sphone_num;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Bind phone: a user who unbound his phone binds the number again in BindMobileActivity with the code sent to it. */
public class BindMobileTest extends AuthAppTest {
    @Test
    public void phoneIsBoundWithTheSentCode() throws Exception {
        StandInServer.Session session = cacheUser("13800000102");
        BindAccountActivity accounts = phoneUnbound(session);
        click(accounts, phone);
        // The intent is peeked rather than taken, so next can still read it; it is kept so the
        // bind screen's result can be delivered against it later.
        Intent binding = shadowOf(accounts).peekNextStartedActivity();
        BindMobileActivity bind = next(accounts, BindMobileActivity.class);

        type(bind, sphone_num, "13800000102");
        type(bind, identify_code, requestCode(bind, "13800000102"));
        click(bind, load_btn_new);
        // The checks below run only after the bind screen has finished.
        waitFor("the binding", bind::isFinishing);
        assertEquals("13800000102", server.part(AuthRoutes.class).mobileOf(session.user));
        assertEquals("13800000102", EzAuthHelper.getEZDrupalUser().getPhoneNum());
        // The bind screen's result code and intent go back to the accounts screen as the system
        // would deliver them, and the phone label is checked after that.
        shadowOf(accounts).receiveResult(binding, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals("已绑定", ((TextView) accounts.findViewById(phone_num)).getText().toString());
    }
}
