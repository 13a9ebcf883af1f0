/*
 * Binds Weibo from a cached user's accounts screen. The Weibo profile is placed in
 * UMShareAPI.userInfo before the click. Once the label reads as bound, the server's
 * field_user_weiboid must match und of the returned uid.
 */
package com.ez08.module.bind;

import android.widget.TextView;

import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.activity.BindAccountActivity;
import com.ez08.module.auth.activity.PersonCenterActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

import static ez08.com.R.id.bind_account;
import static ez08.com.R.id.weibo;
import static ez08.com.R.id.weibo_name;
import static org.junit.Assert.assertEquals;

/** Bound accounts: Weibo is bound from BindAccountActivity with the profile the Weibo authorization returns. */
public class WeiboBindTest extends AuthAppTest {
    @Test
    public void authorizedWeiboIsBound() throws Exception {
        StandInServer.Session session = cacheUser("13800000107");
        restartApp();
        PersonCenterActivity center = accountCentre();
        click(center, bind_account);
        BindAccountActivity bind = next(center, BindAccountActivity.class);
        assertEquals("未绑定", ((TextView) bind.findViewById(weibo_name)).getText().toString());

        Map<String, String> info = new HashMap<>();
        info.put("uid", "5550107");
        info.put("name", "小李");
        info.put("gender", "m");
        // The authorization result holds only the uid, name and gender keys.
        UMShareAPI.userInfo = info;
        click(bind, weibo);
        waitFor("Weibo shown as bound", () -> "已绑定".equals(((TextView) bind.findViewById(weibo_name)).getText().toString()));
        // Both values are compared through toString, so the stored field must have the same text
        // as und gives for uid 5550107.
        assertEquals(StandInServer.und("5550107").toString(), session.user.fields.get("field_user_weiboid").toString());
    }
}
