/*
 * Checks the doctor's weekly visit settings, reached through the person center. The screen must
 * load his Monday-morning count of 5. After that count is changed to 8 and Friday night is set to
 * 3, saving must close the screen with the 设置完成 toast. It must also store both counts in the
 * doctor's record, with the never-set Sunday afternoon stored as 0.
 */
package com.ex.app.activity;

import android.widget.EditText;

import com.ex.app.R;
import com.ex.app.ShellTest;
import com.ex.app.WindowsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.ShellRoutes;

import static org.junit.Assert.assertEquals;

public class OutVisitSettingTest extends ShellTest {
    @Test
    public void showsTheDoctorsWeeklyVisitsAndSavesTheChangedOnes() throws Exception {
        final ShellRoutes.Doctor[] doctor = new ShellRoutes.Doctor[1];
        cacheUser("13800000805", u -> {
            doctor[0] = shell().addDoctor(u, "1");
            doctor[0].visitnum.put("mon_am", "5");
        });
        WindowsActivity main = startMain("消息");
        click(main.findViewById(R.id.img_setting));
        PersonCenterActivity center = next(main, PersonCenterActivity.class);
        click(center.findViewById(R.id.ll_reset_chuzhen));
        final OutVisitSettingActivity settings = next(center, OutVisitSettingActivity.class);
        final EditText monAm = (EditText) settings.findViewById(R.id.et_mon_am_total);
        waitFor("the loaded visits", () -> "5".equals(monAm.getText().toString()));

        monAm.setText("8");
        ((EditText) settings.findViewById(R.id.et_fri_night_total)).setText("3");
        click(settings.findViewById(R.id.btn_go_next));

        // The stored counts are read only after the screen is finishing.
        waitFor("the screen to close", settings::isFinishing);
        assertEquals("设置完成", ShadowToast.getTextOfLatestToast());
        assertEquals("8", doctor[0].visitnum.get("mon_am"));
        assertEquals("3", doctor[0].visitnum.get("fri_night"));
        // sun_pm was never set in setup, so it must have been saved as 0.
        assertEquals("0", doctor[0].visitnum.get("sun_pm"));
    }
}
