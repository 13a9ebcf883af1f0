/*
 * Unbinds WeChat for a user who has it bound. The server user is given a wechat field, and the
 * cached profile is rewritten from the server's login answer, so the app sees WeChat as bound
 * after the restart. Clicking WeChat brings up a confirm dialog, which is accepted. The test waits
 * until the cached profile has no WeChat and then checks that the server field is gone.
 */
package com.ez08.module.bind;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.BindAccountActivity;
import com.ez08.module.auth.activity.PersonCenterActivity;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static ez08.com.R.id.bind_account;
import static ez08.com.R.id.weixin;
import static ez08.com.R.id.weixin_name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Bound accounts: a bound WeChat account is unbound from BindAccountActivity, on the server and in the profile. */
public class WeChatUnbindTest extends AuthAppTest {
    @Test
    public void boundWeChatIsUnbound() throws Exception {
        StandInServer.Session session = cacheUser("13800000093");
        session.user.fields.put("wechat", new JSONObject().put("unionid", "wx-union-93").put("nickname", "微信用户93"));
        // The cached profile lives under the appid plus _user_json key; writing the user from
        // loginAnswer makes it include the wechat field set just above.
        SharedPreferencesHelper.getInstance(app()).setValue(EZGlobalProperties.appid + "_user_json",
                server.loginAnswer(session).getJSONObject("user").toString());
        // The restart comes after the write, so the app reads the profile with WeChat bound.
        restartApp();
        PersonCenterActivity center = accountCentre();
        click(center, bind_account);
        BindAccountActivity bind = next(center, BindAccountActivity.class);
        assertEquals("已绑定", ((TextView) bind.findViewById(weixin_name)).getText().toString());
        click(bind, weixin);
        // Clicking a bound WeChat row asks for confirmation first; the latest dialog is that
        // question, and its positive button confirms the unbind.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the profile without WeChat", () -> EzAuthHelper.getEZDrupalUser().getWeChat() == null);
        assertFalse(session.user.fields.containsKey("wechat"));
    }
}
