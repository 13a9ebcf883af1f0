/*
 * Checks that the credit web page loads the URL given in its ezAction. On back it must stay open
 * until a fresh read of the user shows the new field_zhima value, and only then finish.
 */
package com.ez08.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ez08.CoreTest;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.MapItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ZhiMaPageTest extends CoreTest {
    @Test
    public void backAfterCreditCheckRefreshesUser() throws Exception {
        StandInServer.Session session = loggedIn("13800000044");
        // the intent NameAndIdCardActivity builds, with the credit page on this machine
        MapItem item = new MapItem();
        // The name and certificate number are URI-encoded so the query stays valid, and the loaded
        // URL must match it exactly.
        String url = "http://127.0.0.1:" + StandInServer.HTTP_PORT + "/zmxy/zmop/zmxy.php?uid=" + session.user.uid
                + "&name=" + Uri.encode("张三") + "&certNo=" + Uri.encode("110101199003070011");
        item.getMap().put("field_article_url", url);
        item.getMap().put("title", "芝麻认证");
        Intent intent = new Intent(app(), EZZhiMaWebViewActivity.class).putExtra("ezAction", item);
        EZZhiMaWebViewActivity page = Robolectric.buildActivity(EZZhiMaWebViewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(ez08.com.R.id.webview)).getLastLoadedUrl());
        // The score starts empty, so the later wait can only pass after the refresh.
        assertEquals("", EzAuthHelper.getEZDrupalUser().getZhima());

        // the credit site has scored the user
        session.user.fields.put("field_zhima", StandInServer.und("720"));
        page.onBackPressed();
        assertFalse("the page waits for the refresh", page.isFinishing());
        waitFor("user refreshed", () -> "720".equals(EzAuthHelper.getEZDrupalUser().getZhima()));
        assertTrue(page.isFinishing());
    }
}
