/*
 * Walks from the main window through the personal centre to system settings and checks each
 * setting in turn: the version line, the two agreement pages, clearing the cache, the version
 * check and logging out. The article helper reads the next started intent, asserts that it targets
 * ArticleDetailActivity, and returns the nid carried in the intent's serialized cell MapItem.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.ShellTest;
import com.ex.app.WindowsActivity;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.UtilTools;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SystemSettingTest extends ShellTest {
    @Test
    public void showsTheVersionOpensTheAgreementsClearsTheCacheChecksTheVersionAndLogsOut() throws Exception {
        cacheUser("13800000803", u -> shell().addDoctor(u, "1"));
        WindowsActivity main = startMain("消息");
        click(main.findViewById(R.id.img_setting));
        PersonCenterActivity center = next(main, PersonCenterActivity.class);
        click(center.findViewById(R.id.setting));
        SystemSettingActivity settings = next(center, SystemSettingActivity.class);

        assertEquals("当前版本：" + UtilTools.getVersion(settings),
                ((TextView) settings.findViewById(R.id.txt_version_code)).getText().toString());

        click(settings.findViewById(R.id.use_aggrement));
        // The user agreement opens the article screen with nid 9, and the privacy policy opens it
        // with nid 8.
        assertEquals("9", article(settings));
        click(settings.findViewById(R.id.privacy_policy));
        assertEquals("8", article(settings));

        click(settings.findViewById(R.id.clear_cache));
        // The toast must report a single digit of megabytes freed, whatever the cache held.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("已释放\\dM缓存"));

        click(settings.findViewById(R.id.check_version));
        waitFor("the version answer", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // Logout must start the login screen, finish settings, clear the uid, and leave the cached
        // user JSON stored under the app id prefix null or empty.
        click(settings.findViewById(R.id.bt_logout));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertNull(EzAuthHelper.getUid());
        String user = SharedPreferencesHelper.getInstance(app()).getValue(EZGlobalProperties.appid + "_user_json");
        assertTrue(user == null || user.isEmpty());
    }

    /** The nid of the article screen the settings just opened. */
    private static String article(SystemSettingActivity settings) {
        // Robolectric's getNextStartedActivity takes the intent off the queue, so each call sees
        // only the screen opened by the click before it.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        return String.valueOf(((MapItem) intent.getSerializableExtra("cell")).getMap().get("nid"));
    }
}
