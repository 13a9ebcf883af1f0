/*
 * Edits a patient's name, address and height through the hub's 基本信息 menu entry. It then checks the
 * patient entity on the server and the name the hub shows after a refresh.
 */
package com.ex.app.activity;

import android.widget.EditText;

import com.ex.app.R;

import org.junit.Test;

import standin.PatientRoutes;

import static org.junit.Assert.assertEquals;

public class EditBasicsTest extends PatientTest {
    @Test
    public void managerEditsBasicsAndTheHubShowsThem() throws Exception {
        manager("13800000105");
        PatientRoutes.Entity p = patients().addPatient("1", "吴九", "0", "1970-01-02");
        patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList("吴九"), "吴九");

        tap(hub, R.id.txt_edit);
        chooseMenu("基本信息");
        EditPatientInfoActivity edit = next(hub, EditPatientInfoActivity.class);
        ((EditText) edit.findViewById(R.id.et_name)).setText("吴久");
        ((EditText) edit.findViewById(R.id.et_address)).setText("北京市海淀区");
        ((EditText) edit.findViewById(R.id.et_height)).setText("172");
        tap(edit, R.id.btn_go_next);
        // The editor closing is taken as the save having reached the server, so the field checks
        // below run after it.
        waitFor("the save", () -> edit.isFinishing());

        assertEquals("吴久", p.value("field_patient_name"));
        assertEquals("北京市海淀区", p.value("field_patient_address"));
        assertEquals("172", p.value("field_patient_height"));
        // The form never touched the gender, so the saved record must keep the "0" the patient was
        // created with.
        assertEquals("0", p.value("field_patient_gender"));
        refresh(hub, () -> "吴久".equals(text(hub, R.id.txt_patient_name)));
    }
}
