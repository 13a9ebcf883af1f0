package com.ex.app.activity;

import com.ex.app.R;

import org.junit.Test;

import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BookingRefusedTest extends BookingTest {
    @Test
    public void aBookingWithoutAServiceTypeIsNotSent() throws Exception {
        manager("13800000308");
        StandInServer.User liu = server.addUser("13800000318", "刘专家");
        shell().addOutsideDoctor(liu, "1");
        PatientRoutes.Entity p = reportedPatient("冯十二");
        EditServiceActivity form = newBooking(openHub(patientList("冯十二"), "冯十二"));

        pickPreset(form, R.id.txt_date);
        pickPreset(form, R.id.txt_time);
        chooseDoctors(form, "刘专家", true);
        tap(form, R.id.btn_go_next);
        assertToast("请选择服务类型");
        // Gives any stray request time to run before the absence checks, which could otherwise
        // pass just because nothing had run yet.
        pause();
        assertFalse(form.isFinishing());
        assertTrue(bookings().bookingsOf(p.id).isEmpty());
        assertFalse(server.log.toString().contains("POST /entity_patient_vist_subscribe"));
    }
}
