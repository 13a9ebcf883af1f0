package com.ex.app.activity;

import android.widget.EditText;

import com.ex.app.R;
import com.ex.app.WindowsActivity;

import org.junit.Test;

import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class AddPatientTest extends PatientTest {
    @Test
    public void doctorAddsAPatientWhoseHubOpens() throws Exception {
        StandInServer.Session me = doctor("13800000103");
        WindowsActivity main = startMain("添加患者");
        tile(main, "添加患者").performClick();
        AddPatientActivity add = next(main, AddPatientActivity.class);

        tap(add, R.id.toolbar_right_txt);
        assertToast("必须填写患者姓名");
        assertNull(patients().patientNamed("孙七"));

        ((EditText) add.findViewById(R.id.et_name)).setText("孙七");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900000007");
        tap(add, R.id.toolbar_right_txt);
        waitFor("the new patient's hub", () -> add.isFinishing());
        loaded(next(add, PatientInfoActivity.class), "孙七");

        PatientRoutes.Entity p = patients().patientNamed("孙七");
        assertNotNull(p);
        PatientRoutes.Entity report = patients().reportOf(p.id);
        assertEquals("1", report.value("field_bd_isagree"));
        assertEquals(me.user.uid, report.get("field_bd_attending_doctor", "target_id"));
        // The entered phone becomes the patient's first contact, read through field_contacts_user
        // into server.users.
        String own = patients().contactsOf(p.id).get(0).get("field_contacts_user", "target_id");
        assertEquals("13900000007", server.users.get(own).mobile);
    }
}
