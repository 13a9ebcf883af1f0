/*
 * Checks that when the installed version is below the server's least allowed version, the update
 * dialog cannot be cancelled and shows no later button.
 */
package com.ex.app.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.ex.app.ShellTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VersionForcedUpdateTest extends ShellTest {
    @Test
    public void versionBelowTheLeastAllowedCannotPutTheUpdateOff() throws Exception {
        cacheUser("13800000022", u -> shell().addDoctor(u, "1"));
        server.appVersion = "1.1.0";
        // The test relies on the installed build being below 1.0.20, which makes this update one
        // that cannot be put off.
        server.appVersionLeast = "1.0.20";
        server.appDownloadUrl = "http://127.0.0.1:18080/apk/app-1.1.0.apk";
        startMain("消息");
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        View later = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // The later button may be missing or only hidden. Either passes, so the check does not
        // depend on how the dialog leaves it out.
        assertTrue(later == null || later.getVisibility() != View.VISIBLE);
    }
}
