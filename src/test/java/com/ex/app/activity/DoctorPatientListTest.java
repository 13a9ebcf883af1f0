/*
 * A doctor's patient list first shows every patient of the team. The "mine" button then narrows it
 * to patients whose report names this doctor as attending.
 */
package com.ex.app.activity;

import com.ex.app.R;

import org.junit.Test;

import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class DoctorPatientListTest extends PatientTest {
    @Test
    public void doctorSwitchesBetweenAllTheTeamsPatientsAndHisOwn() throws Exception {
        StandInServer.Session me = doctor("13800000124");
        PatientRoutes.Entity mine = patients().addPatient("1", "何甲", "0", null);
        // Only 何甲's report names this doctor as attending; 何乙's report gets no attending doctor
        // here.
        patients().addReport(mine, "1").set("field_bd_attending_doctor", "target_id", me.user.uid);
        patients().addReport(patients().addPatient("1", "何乙", "1", null), "1");

        final PatientManageActivity list = patientList("何乙");
        assertNotNull(find(list.findViewById(R.id.lv), "何甲"));
        tap(list, R.id.bt_patient_mine);
        // Waits for 何乙 to vanish instead of checking at once, because the narrowed list may arrive
        // after the tap.
        waitFor("only his own patients", () -> find(list.findViewById(R.id.lv), "何乙") == null);
        assertNotNull(find(list.findViewById(R.id.lv), "何甲"));
        assertNull(find(list.findViewById(R.id.lv), "何乙"));
    }
}
