/*
 * Drives the multi-doctor picker from a booking form. Two outside doctors are checked, and the
 * form's doctor field joins their names with a comma. A second trip through the picker unchecks
 * one of them. Submitting an outpatient booking then shows that only the doctor still checked
 * reaches the stored booking.
 */
package com.ex.app.activity;

import com.ex.app.R;

import org.junit.Test;

import java.util.Collections;

import standin.PatientRoutes;
import standin.ShellRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChooseMoreDoctorsTest extends BookingTest {
    @Test
    public void severalDoctorsArePickedAndAPickIsChangedAgain() throws Exception {
        manager("13800000302");
        StandInServer.User liu = server.addUser("13800000312", "刘专家");
        StandInServer.User chen = server.addUser("13800000322", "陈专家");
        shell().addOutsideDoctor(liu, "1");
        shell().addOutsideDoctor(chen, "1");
        PatientRoutes.Entity p = reportedPatient("冯五");
        EditServiceActivity form = newBooking(openHub(patientList("冯五"), "冯五"));

        chooseDoctors(form, "刘专家", true, "陈专家", true);
        assertEquals("刘专家,陈专家", text(form, R.id.txt_fz_doctor));
        // The picker shows the doctors chosen so far; one is taken off again.
        ChooseMoreDoctorActivity again = chooseDoctors(form, "陈专家", false);
        // The reopened picker restores the earlier choice, so 刘专家 is still checked while 陈专家 was
        // just cleared.
        assertTrue(box(again, "刘专家").isChecked());
        assertFalse(box(again, "陈专家").isChecked());
        assertEquals("刘专家", text(form, R.id.txt_fz_doctor));

        pickPreset(form, R.id.txt_date);
        pickPreset(form, R.id.txt_time);
        tap(form, R.id.rb_service_menzhen);
        tap(form, R.id.btn_go_next);
        ShellRoutes.Booking b = booked(p);
        // The removed doctor must be gone from the stored booking, not only from the form's label.
        assertEquals(Collections.singletonList(liu.uid), b.doctorUids);
    }
}
