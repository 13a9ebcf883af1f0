/*
 * Fills the Zhima form for a cached user and follows it to the web view. It checks that the loaded
 * URL points at StandInServer, that fetching it over HTTP returns a page naming the user, and that
 * the server recorded the name and ID number under that user's uid.
 */
package com.ez08.module.auth.activity;

import android.webkit.WebView;

import com.ez08.activity.EZZhiMaWebViewActivity;
import com.ez08.module.auth.AuthAppTest;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import standin.AuthRoutes;
import standin.StandInServer;

import static ez08.com.R.id.idcard;
import static ez08.com.R.id.load_btn_new;
import static ez08.com.R.id.name;
import static ez08.com.R.id.webview;
import static ez08.com.R.id.zhima;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Zhima verification: the name and ID card form opens the credit page of this machine's server for the user. */
public class ZhimaFormTest extends AuthAppTest {
    @Test
    public void formOpensTheCreditPage() throws Exception {
        StandInServer.User user = cacheUser("13800000104").user;
        restartApp();
        PersonCenterActivity center = accountCentre();
        click(center, zhima);
        NameAndIdCardActivity form = next(center, NameAndIdCardActivity.class);
        type(form, name, "李四");
        type(form, idcard, "11010119900307001X");
        click(form, load_btn_new);
        EZZhiMaWebViewActivity page = next(form, EZZhiMaWebViewActivity.class);
        // Read from the WebView shadow, which records the last URL loaded.
        String url = shadowOf((WebView) page.findViewById(webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + StandInServer.HTTP_PORT + "/"));

        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, get.getResponseCode());
        // The \A delimiter makes the whole body one token, so next() returns all of it.
        String html = new Scanner(get.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("李四"));
        // zhimaChecks is keyed by uid and holds the name and the ID number in that order.
        assertArrayEquals(new String[]{"李四", "11010119900307001X"}, server.part(AuthRoutes.class).zhimaChecks.get(user.uid));
    }
}
