/*
 * Checks the person-center screen reached from the main window's setting icon. It checks the shown
 * name and phone, that five rows are visible and each starts its own activity, and that the
 * version check reports the app is current. Logout must start the main window with a needlogin
 * extra of 0, finish the screen and leave the stored user JSON empty.
 */
package com.ex.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.ShellTest;
import com.ex.app.WindowsActivity;
import com.ex.app.activity.AboutActivity;
import com.ex.app.activity.FeedBackActivity;
import com.ex.app.activity.OutVisitSettingActivity;
import com.ex.app.activity.PersonCenterActivity;
import com.ex.app.activity.SystemSettingActivity;
import com.ez08.module.auth.activity.UpdateNewActivity;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonCenterTest extends ShellTest {
    @Test
    public void showsTheUserOpensItsRowsChecksTheVersionAndLogsOut() throws Exception {
        cacheUser("13800000023", u -> shell().addDoctor(u, "1"));
        WindowsActivity main = startMain("消息");
        click(main.findViewById(R.id.img_setting));
        PersonCenterActivity center = next(main, PersonCenterActivity.class);

        // The expected name ends in the same last four digits as the cached mobile, so change both
        // together.
        assertEquals("用户0023", ((TextView) center.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("13800000023", ((TextView) center.findViewById(R.id.txt_phone)).getText().toString());

        // LinkedHashMap keeps insertion order, so the rows are clicked in a fixed order on every
        // run.
        Map<Integer, Class<?>> rows = new LinkedHashMap<>();
        rows.put(R.id.setting, SystemSettingActivity.class);
        rows.put(R.id.feedback, FeedBackActivity.class);
        rows.put(R.id.about_app, AboutActivity.class);
        rows.put(R.id.ll_reset_chuzhen, OutVisitSettingActivity.class);
        rows.put(R.id.update_password, UpdateNewActivity.class);
        for (Map.Entry<Integer, Class<?>> row : rows.entrySet()) {
            View view = center.findViewById(row.getKey());
            // The row's simple class name is the assertion message, so a hidden row reports which
            // one failed.
            assertEquals(row.getValue().getSimpleName(), View.VISIBLE, view.getVisibility());
            click(view);
            assertEquals(row.getValue().getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        }

        click(center.findViewById(R.id.check_version));
        waitFor("the version answer", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        click(center.findViewById(R.id.exit));
        Intent out = shadowOf(center).getNextStartedActivity();
        assertEquals(WindowsActivity.class.getName(), out.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from the expected 0.
        assertEquals(0, out.getIntExtra("needlogin", -1));
        assertTrue(center.isFinishing());
        // After logout, the stored user JSON under appid + "_user_json" must read back as empty.
        assertEquals("", SharedPreferencesHelper.getInstance(app()).getValue(EZGlobalProperties.appid + "_user_json"));
    }
}
