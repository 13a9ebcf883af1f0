package com.ez08.activity;

import android.content.Intent;
import android.widget.EditText;

import com.ez08.CoreTest;
import com.ez08.drupal.EzNodeManager;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChangeEndpointTest extends CoreTest {
    private EzSettingEndpointActivity open() {
        return Robolectric.buildActivity(EzSettingEndpointActivity.class,
                new Intent(app(), EzSettingEndpointActivity.class)).setup().get();
    }

    /**
     * Typing and clicking run synchronously, so the asserts right after enter already see what the
     * click handler did.
     */
    private void enter(EzSettingEndpointActivity screen, String url) {
        ((EditText) screen.findViewById(ez08.com.R.id.input_edit)).setText(url);
        screen.findViewById(ez08.com.R.id.button).performClick();
    }

    @Test
    public void newEndpointRepointsHelpersAndRevertRestores() throws Exception {
        StandInServer.Session session = loggedIn("13800000032");
        String other = "http://localhost:" + StandInServer.HTTP_PORT + "/";
        EzSettingEndpointActivity screen = open();
        enter(screen, other);
        assertTrue(screen.isFinishing());
        assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(other, SharedPreferencesHelper.getInstance(app()).getValue("endpoint"));
        assertEquals(other + "sites/default/files/", EZGlobalProperties.IMAGE_URL);
        final AtomicReference<Object> read = new AtomicReference<>();
        // A real node request proves the request helpers use the new base, not only the stored
        // property.
        EzNodeManager.getNodeInfo("1", "node", 0, into(read));
        waitFor("answer", () -> read.get() != null);
        assertEquals("localhost:" + StandInServer.HTTP_PORT, core().lastHost.get(session.user.uid));

        // A fresh screen is opened because the first one finished on success.
        screen = open();
        screen.findViewById(ez08.com.R.id.revert).performClick();
        assertEquals(app().getString(ez08.com.R.string.http_url), EZGlobalProperties.USER_URL);
        assertEquals("", SharedPreferencesHelper.getInstance(app()).getValue("endpoint"));
        // The holder is cleared so the wait sees the second answer, not the first.
        read.set(null);
        EzNodeManager.getNodeInfo("1", "node", 0, into(read));
        waitFor("answer", () -> read.get() != null);
        assertEquals("127.0.0.1:" + StandInServer.HTTP_PORT, core().lastHost.get(session.user.uid));
    }

    @Test
    public void urlWithoutSchemeIsRefused() throws Exception {
        loggedIn("13800000033");
        // USER_URL is captured before the attempt, so the check at the end proves a refused entry
        // left the global untouched.
        String before = EZGlobalProperties.USER_URL;
        EzSettingEndpointActivity screen = open();
        enter(screen, "localhost:" + StandInServer.HTTP_PORT + "/");
        assertFalse(screen.isFinishing());
        assertEquals("url必须以http://或者https://开头!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, EZGlobalProperties.USER_URL);
    }
}
