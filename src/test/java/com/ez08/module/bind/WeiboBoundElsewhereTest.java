/*
 * Checks that binding is refused when the Weibo uid already belongs to another user: a second user
 * holds that weibo id, the cached user tries to bind it, and the server's message must appear
 * while the cached user still has no weibo field.
 */
package com.ez08.module.bind;

import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.activity.BindAccountActivity;
import com.ez08.module.auth.activity.PersonCenterActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;

import java.util.Collections;

import standin.StandInServer;

import static ez08.com.R.id.bind_account;
import static ez08.com.R.id.weibo;
import static org.junit.Assert.assertFalse;

/** Bound accounts: a Weibo account already bound to another user is refused with the server's message. */
public class WeiboBoundElsewhereTest extends AuthAppTest {
    @Test
    public void weiboOfAnotherUserIsRefused() throws Exception {
        // The other user holds Weibo uid 5550108, the same uid the authorization returns below.
        server.addUser("13800000109", "王五").fields.put("field_user_weiboid", StandInServer.und("5550108"));
        StandInServer.Session session = cacheUser("13800000108");
        restartApp();
        PersonCenterActivity center = accountCentre();
        click(center, bind_account);
        BindAccountActivity bind = next(center, BindAccountActivity.class);
        // Only the uid is supplied as the authorization result.
        UMShareAPI.userInfo = Collections.singletonMap("uid", "5550108");
        click(bind, weibo);
        waitToast("该微博号已绑定到其他drupal账号");
        assertFalse(session.user.fields.containsKey("field_user_weiboid"));
    }
}
