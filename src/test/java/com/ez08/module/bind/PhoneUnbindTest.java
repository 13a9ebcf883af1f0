package com.ez08.module.bind;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.BindAccountActivity;
import com.ez08.module.auth.activity.PersonCenterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static ez08.com.R.id.bind_account;
import static ez08.com.R.id.phone;
import static ez08.com.R.id.phone_num;
import static org.junit.Assert.assertEquals;

/** Bound accounts: the phone is unbound from BindAccountActivity while a Weibo account stays bound. */
public class PhoneUnbindTest extends AuthAppTest {
    @Test
    public void phoneIsUnboundWhileWeiboStaysBound() throws Exception {
        StandInServer.Session session = cacheUser("13800000094");
        session.user.fields.put("field_user_weiboid", StandInServer.und("wb-94"));
        keep(session);
        restartApp();
        PersonCenterActivity center = accountCentre();
        click(center, bind_account);
        BindAccountActivity bind = next(center, BindAccountActivity.class);
        assertEquals("已绑定", ((TextView) bind.findViewById(phone_num)).getText().toString());
        click(bind, phone);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the profile without a phone", () -> EzAuthHelper.getEZDrupalUser().getPhoneNum().equals(""));
        assertEquals(0, session.user.toJson().getJSONArray("field_mobile").length());
    }
}
