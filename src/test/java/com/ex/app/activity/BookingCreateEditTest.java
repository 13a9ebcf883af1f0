package com.ex.app.activity;

import android.view.View;
import android.widget.EditText;

import com.ex.app.R;

import org.junit.Test;

import java.util.Collections;

import standin.PatientRoutes;
import standin.ShellRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BookingCreateEditTest extends BookingTest {
    @Test
    public void managerBooksAConsultationThenOpensAndEditsIt() throws Exception {
        manager("13800000301");
        StandInServer.User liu = server.addUser("13800000311", "刘专家");
        shell().addOutsideDoctor(liu, "1");
        PatientRoutes.Entity p = reportedPatient("冯四");
        final PatientInfoActivity hub = openHub(patientList("冯四"), "冯四");
        assertEquals(View.GONE, hub.findViewById(R.id.ll_sub_info).getVisibility());

        EditServiceActivity form = newBooking(hub);
        pickPreset(form, R.id.txt_date);
        pickPreset(form, R.id.txt_time);
        // 刘专家 is the only doctor checked, so doctorUids must hold just his uid.
        chooseDoctors(form, "刘专家", true);
        tap(form, R.id.rb_service_menzhen);
        ((EditText) form.findViewById(R.id.et_money)).setText("30");
        ((EditText) form.findViewById(R.id.et_remark)).setText("带上化验单");
        tap(form, R.id.btn_go_next);
        ShellRoutes.Booking b = booked(p);
        // The preset time follows the clock, so it is read back from the form instead of being
        // computed.
        String clock = text(form, R.id.txt_time);
        assertEquals(tomorrow() + " " + clock, b.date);
        assertEquals(Collections.singletonList(liu.uid), b.doctorUids);
        // The 门诊 radio is stored as service type "0", and with a fee of 30 the pay status stays
        // "0".
        assertEquals("0", b.serviceType);
        assertEquals("30", b.money);
        assertEquals("0", b.payStatus);
        assertEquals("带上化验单", b.remark);

        // The hub shows the booking; the manager opens it to edit.
        later("the booking on the hub", () -> hub.findViewById(R.id.ll_sub_info).getVisibility() == View.VISIBLE);
        assertTrue(text(hub, R.id.txt_left_sub).startsWith(tomorrow()));
        tap(hub, R.id.ll_sub_info);
        final EditServiceActivity edit = next(hub, EditServiceActivity.class);
        waitFor("the booking in the form", () -> "刘专家".equals(text(edit, R.id.txt_fz_doctor)));
        assertEquals(tomorrow(), text(edit, R.id.txt_date));
        assertEquals(clock, text(edit, R.id.txt_time));
        assertEquals("带上化验单", text(edit, R.id.et_remark));
        ((EditText) edit.findViewById(R.id.et_remark)).setText("空腹");
        tap(edit, R.id.btn_go_next);
        waitFor("the edit on the stand-in", () -> "空腹".equals(b.remark));
        assertEquals(Collections.singletonList(liu.uid), b.doctorUids);
        assertEquals(1, bookings().bookingsOf(p.id).size());
    }
}
