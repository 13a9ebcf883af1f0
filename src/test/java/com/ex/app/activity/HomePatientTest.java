/*
 * Checks that a doctor can take a patient off the main window's home page from the patient's hub
 * and put it back. The test seeds two reported patients of team 1 and opens 秦甲 from its home tile.
 * It taps the hub's toggle twice, checking the toggle's label and the main window's tile titles
 * after each tap.
 */
package com.ex.app.activity;

import com.ex.app.R;
import com.ex.app.WindowsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HomePatientTest extends PatientTest {
    @Test
    public void doctorTakesAPatientOffHisHomePageAndPutsItBack() throws Exception {
        doctor("13800000131");
        patients().addReport(patients().addPatient("1", "秦甲", "0", null), "1");
        patients().addReport(patients().addPatient("1", "秦乙", "1", null), "1");
        final WindowsActivity main = startMain("秦乙病历");
        // The doctor's profile is loaded into the static doctorMapItem, and the test waits for it
        // before tapping a tile.
        waitFor("the doctor's profile", () -> WindowsActivity.doctorMapItem != null);
        tile(main, "秦甲病历").performClick();
        final PatientInfoActivity hub = loaded(next(main, PatientInfoActivity.class), "秦甲");
        assertEquals("从首页移除", text(hub, R.id.txt_isshow_home));

        tap(hub, R.id.txt_isshow_home);
        waitFor("the hub to offer 置于首页", () -> "置于首页".equals(text(hub, R.id.txt_isshow_home)));
        // later advances the main looper's clock on each check, so the home page's delayed reload
        // can run; 秦乙 must stay while 秦甲 goes.
        later("the home page without 秦甲", () -> !titles(main).contains("秦甲病历") && titles(main).contains("秦乙病历"));

        tap(hub, R.id.txt_isshow_home);
        waitFor("the hub to offer 从首页移除", () -> "从首页移除".equals(text(hub, R.id.txt_isshow_home)));
        later("the home page with 秦甲 again", () -> titles(main).contains("秦甲病历"));
    }
}
