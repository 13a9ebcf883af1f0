/*
 * Checks that the temporary-patient list shows only the patient whose report names the manager as
 * a temporary doctor. Tapping that patient opens the patient hub loaded for them.
 */
package com.ex.app.activity;

import com.ex.app.WindowsActivity;

import org.junit.Test;

import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertNull;

public class TemporaryPatientTest extends PatientTest {
    @Test
    public void managerSeesThePatientsHeIsExpertOfAndOpensOne() throws Exception {
        StandInServer.Session me = manager("13800000102");
        PatientRoutes.Entity wang = patients().addPatient("1", "王五", "0", null);
        // Only this report lists the manager's uid in field_bd_temporary_doctors; the second
        // patient's report does not.
        patients().addReport(wang, "1").set("field_bd_temporary_doctors", "target_id", me.user.uid);
        patients().addReport(patients().addPatient("1", "赵六", "0", null), "1");

        WindowsActivity main = startMain("临时患者");
        tile(main, "临时患者").performClick();
        final TemporaryPatientActivity list = next(main, TemporaryPatientActivity.class);
        waitFor("王五 in the list", () -> find(list.getWindow().getDecorView(), "王五") != null);
        // This is checked after the wait, so the list has already loaded.
        assertNull(find(list.getWindow().getDecorView(), "赵六"));

        click(list.getWindow().getDecorView(), "王五");
        loaded(next(list, PatientInfoActivity.class), "王五");
    }
}
