package com.ex.app.activity;

import android.widget.EditText;

import com.ex.app.R;
import com.ex.app.WindowsActivity;

import org.junit.Test;

import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AddPatientByPTest extends PatientTest {
    @Test
    public void patientMakesANewRecordAndReportsFromItsHub() throws Exception {
        StandInServer.Session me = patientUser("13800000104");
        WindowsActivity main = startMain("家庭成员");
        // This build (com.dorvitro.app) hides the main window's add-record bar; its button still
        // opens the screen as it does in the other builds.
        tap(main, R.id.txt_bt_add_record);
        AddPatientByPActivity add = next(main, AddPatientByPActivity.class);

        tap(add, R.id.toolbar_right_txt);
        assertToast("必须填写患者姓名");
        assertNull(patients().patientNamed("周八"));

        ((EditText) add.findViewById(R.id.et_name)).setText("周八");
        tap(add, R.id.txt_relationship);
        chooseMenu("本人");
        tap(add, R.id.toolbar_right_txt);
        waitFor("the new record's hub", () -> add.isFinishing());
        PatientInfoActivity hub = loaded(next(add, PatientInfoActivity.class), "周八");

        PatientRoutes.Entity p = patients().patientNamed("周八");
        assertEquals(me.user.uid, p.get("field_patient_user", "target_id"));
        // Not yet reported to the team: the hub offers to report.
        assertEquals("报到", text(hub, R.id.txt_report));
        tap(hub, R.id.txt_report);
        waitFor("the report", () -> patients().reportOf(p.id) != null);
        assertEquals("4", patients().reportOf(p.id).value("field_bd_isagree"));
    }
}
