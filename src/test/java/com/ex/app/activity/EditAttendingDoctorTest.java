/*
 * A manager opens a patient's hub, picks an outside doctor as the attending doctor and saves. The
 * report on the server must then name that doctor. After a refresh, the hub's label must change
 * from 设置主治医生 to 更换主治医生 and show the grade 院外专家.
 */
package com.ex.app.activity;

import com.ex.app.R;

import org.junit.Test;

import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class EditAttendingDoctorTest extends PatientTest {
    @Test
    public void managerMakesAnOutsideDoctorThePatientsAttendingDoctor() throws Exception {
        manager("13800000108");
        StandInServer.User expert = server.addUser("13800000118", "刘专家");
        shell().addOutsideDoctor(expert, "1");
        PatientRoutes.Entity p = patients().addPatient("1", "孔二", "1", null);
        PatientRoutes.Entity report = patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList("孔二"), "孔二");
        assertEquals("设置主治医生", text(hub, R.id.txt_edit_attend_doctor));

        tap(hub, R.id.txt_edit_attend_doctor);
        EditAttendingDoctorActivity edit = next(hub, EditAttendingDoctorActivity.class);
        tap(edit, R.id.txt_new_doctor);
        pick(edit, ChooseOutDoctorActivity.class, "刘专家");
        assertEquals("刘专家", text(edit, R.id.txt_new_doctor));
        tap(edit, R.id.btn_go_next);
        waitFor("the save", () -> edit.isFinishing());

        // The attending doctor is checked on the report entity, not on the patient entity, because
        // that is where the field is stored.
        assertEquals(expert.uid, report.get("field_bd_attending_doctor", "target_id"));
        // Both labels must have changed once the hub reloads: the button text and the doctor
        // grade.
        refresh(hub, () -> "更换主治医生".equals(text(hub, R.id.txt_edit_attend_doctor))
                && "院外专家".equals(text(hub, R.id.txt_doctor_grade)));
    }
}
