/*
 * Walks from the account centre to settings and then to the about row. It checks the web screen's
 * title and the URL its WebView loaded last, which is the about path of the agreement API on the
 * local server at port 18080. Any change of host, port or path in the URL the app builds makes
 * this check fail.
 */
package com.ez08.module.auth.activity;

import android.webkit.WebView;
import android.widget.TextView;

import com.ez08.activity.EZWebViewController;
import com.ez08.module.auth.AuthAppTest;

import org.junit.Test;

import static ez08.com.R.id.about_app;
import static ez08.com.R.id.setting;
import static ez08.com.R.id.toolbar_title;
import static ez08.com.R.id.webview;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** About: the account centre's settings, 关于我们, open the about page (asset about.xml) of the server. */
public class AboutPageTest extends AuthAppTest {
    @Test
    public void aboutRowOpensTheAboutPage() throws Exception {
        cacheUser("13800000108");
        restartApp();
        PersonCenterActivity center = accountCentre();
        click(center, setting);
        SettingActivity settings = next(center, SettingActivity.class);
        click(settings, about_app);
        EZWebViewController page = next(settings, EZWebViewController.class);
        assertEquals("关于我们", ((TextView) page.findViewById(toolbar_title)).getText().toString());
        assertEquals("http://127.0.0.1:18080/userapi/agreement/about",
                shadowOf((WebView) page.findViewById(webview)).getLastLoadedUrl());
    }
}
