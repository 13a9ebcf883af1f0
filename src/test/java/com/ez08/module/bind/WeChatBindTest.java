/*
 * Binds WeChat from a cached user's accounts screen. The profile that the authorization returns is
 * put in UMShareAPI.userInfo, and then the WeChat row is clicked. Once the label reads as bound,
 * the test checks the user's wechat field on the server and the union id in the cached profile.
 */
package com.ez08.module.bind;

import android.widget.TextView;

import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.BindAccountActivity;
import com.ez08.module.auth.activity.PersonCenterActivity;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

import static ez08.com.R.id.bind_account;
import static ez08.com.R.id.weixin;
import static ez08.com.R.id.weixin_name;
import static org.junit.Assert.assertEquals;

/** Bound accounts: WeChat is bound from BindAccountActivity with the profile the WeChat authorization returns. */
public class WeChatBindTest extends AuthAppTest {
    @Test
    public void authorizedWeChatIsBound() throws Exception {
        StandInServer.Session session = cacheUser("13800000103");
        restartApp();
        PersonCenterActivity center = accountCentre();
        click(center, bind_account);
        BindAccountActivity bind = next(center, BindAccountActivity.class);
        assertEquals("未绑定", ((TextView) bind.findViewById(weixin_name)).getText().toString());

        Map<String, String> info = new HashMap<>();
        info.put("unionid", "wx-union-103");
        info.put("nickname", "小王");
        info.put("sex", "1");
        // userInfo is set before the click, so the authorization the click starts gets this map.
        UMShareAPI.userInfo = info;
        click(bind, weixin);
        // Once the label reads as bound, the server and profile checks below can run.
        waitFor("WeChat shown as bound", () -> "已绑定".equals(((TextView) bind.findViewById(weixin_name)).getText().toString()));
        // The server keeps WeChat data as a JSON object under the wechat field; its unionid and
        // nickname must match the map above.
        JSONObject wechat = (JSONObject) session.user.fields.get("wechat");
        assertEquals("wx-union-103", wechat.getString("unionid"));
        assertEquals("小王", wechat.getString("nickname"));
        assertEquals("wx-union-103", EzAuthHelper.getEZDrupalUser().getWeChat().getUnionid());
    }
}
