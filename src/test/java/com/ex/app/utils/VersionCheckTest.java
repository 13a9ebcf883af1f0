package com.ex.app.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.ex.app.ShellTest;
import com.ex.app.WindowsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VersionCheckTest extends ShellTest {
    @Test
    public void newerVersionOnTheServerOffersTheDownloadAtStart() throws Exception {
        cacheUser("13800000021", u -> shell().addDoctor(u, "1"));
        // The test relies on 1.0.18 being newer than the installed build. The download URL must
        // match the one asserted on the started intent.
        server.appVersion = "1.0.18";
        server.appDownloadUrl = "http://127.0.0.1:18080/apk/app-1.0.18.apk";
        WindowsActivity main = startMain("消息");
        // The check runs after startMain returns, so the dialog is polled for rather than read at
        // once.
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("1.0.18"));
        // Only the negative button's presence is asserted here. VersionForcedUpdateTest covers the
        // case where it must be missing or hidden.
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:18080/apk/app-1.0.18.apk", download.getDataString());
    }
}
