/*
 * Walks from the main window's settings icon to PersonCenterActivity and then to AboutActivity,
 * and checks the title, version and customer-service texts. It then follows the customer-service
 * row through its confirmation dialog to a dial intent.
 */
package com.ex.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.ShellTest;
import com.ex.app.WindowsActivity;
import com.ez08.tools.UtilTools;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends ShellTest {
    @Test
    public void showsTheVersionAndDialsCustomerService() throws Exception {
        cacheUser("13800000804", u -> shell().addDoctor(u, "1"));
        WindowsActivity main = startMain("消息");
        click(main.findViewById(R.id.img_setting));
        PersonCenterActivity center = next(main, PersonCenterActivity.class);
        click(center.findViewById(R.id.about_app));
        AboutActivity about = next(center, AboutActivity.class);

        // The expected values come from the app's own resources and UtilTools, so the test follows
        // whatever number and version the build carries.
        String tel = about.getString(R.string.tel);
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("当前版本：" + UtilTools.getVersion(about), ((TextView) about.findViewById(R.id.version_code)).getText().toString());
        assertEquals("客服电话：" + tel, ((TextView) about.findViewById(R.id.txt_kefu)).getText().toString());

        click(about.findViewById(R.id.rl_kefus));
        // The latest shown dialog is the confirmation opened by rl_kefus, and its positive button
        // starts the dial.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does not
        // place the call.
        assertEquals("tel:" + tel, dial.getDataString());
    }
}
