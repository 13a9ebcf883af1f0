/*
 * Sets a report's case and register numbers through the 登记编号 editor, then checks the report fields
 * and the hub. It then opens the editor a second time to show that it fills its fields from the
 * saved values.
 */
package com.ex.app.activity;

import android.widget.EditText;

import com.ex.app.R;

import org.junit.Test;

import standin.PatientRoutes;

import static org.junit.Assert.assertEquals;

public class EditRegisterTest extends PatientTest {
    @Test
    public void managerSetsCaseAndRegisterNumbersAndTheEditorShowsThemAgain() throws Exception {
        manager("13800000107");
        PatientRoutes.Entity p = patients().addPatient("1", "钱一", "0", null);
        PatientRoutes.Entity report = patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList("钱一"), "钱一");

        tap(hub, R.id.txt_edit);
        chooseMenu("登记编号");
        EditPatientRegisterActivity edit = next(hub, EditPatientRegisterActivity.class);
        ((EditText) edit.findViewById(R.id.et_case_id)).setText("A1001");
        ((EditText) edit.findViewById(R.id.et_register_id)).setText("R2002");
        tap(edit, R.id.btn_go_next);
        waitFor("the save", () -> edit.isFinishing());
        assertEquals("A1001", report.value("field_bd_case_num"));
        assertEquals("R2002", report.value("field_bd_register_num"));
        // The hub must show both numbers once it reloads; refresh waits until both labels match.
        refresh(hub, () -> "A1001".equals(text(hub, R.id.txt_bd_case_id)) && "R2002".equals(text(hub, R.id.txt_bd_register_id)));

        tap(hub, R.id.txt_edit);
        chooseMenu("登记编号");
        EditPatientRegisterActivity again = next(hub, EditPatientRegisterActivity.class);
        // This is a fresh editor, so its texts come from what was saved and not from the first
        // form's state.
        assertEquals("A1001", text(again, R.id.et_case_id));
        assertEquals("R2002", text(again, R.id.et_register_id));
    }
}
