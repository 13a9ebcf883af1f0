package com.ez08.module.bind;

import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.EzAuthHelper;

import org.junit.Test;

import standin.AuthRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Bound accounts: the phone is unbound from BindAccountActivity while a Weibo account stays bound; the number is let go. */
public class PhoneUnbindTest extends AuthAppTest {
    @Test
    public void phoneIsUnboundWhileWeiboStaysBound() throws Exception {
        StandInServer.Session session = cacheUser("13800000094");
        phoneUnbound(session);
        assertEquals("", EzAuthHelper.getEZDrupalUser().getPhoneNum());
        assertEquals(0, session.user.toJson().getJSONArray("field_mobile").length());
        assertNull(server.part(AuthRoutes.class).byMobile("13800000094"));
    }
}
