/*
 * A doctor books a follow-up visit from the follow-up form, picking a check list, tomorrow's date,
 * the afternoon slot and a colleague. The booking on the server must hold these and no scale. The
 * hub then shows the booking, and tapping it opens a read-only view with the same doctor, date and
 * time.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.view.View;

import com.ex.app.R;

import org.junit.Test;

import java.util.Collections;

import standin.PatientRoutes;
import standin.RxRoutes;
import standin.ShellRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FollowUpBookingTest extends BookingTest {
    @Test
    public void doctorBooksAFollowUpVisitWithACheckListAndViewsIt() throws Exception {
        doctor("13800000305");
        StandInServer.User wang = server.addUser("13800000315", "王医生");
        shell().addDoctor(wang, "1");
        RxRoutes.Form sheet = server.part(RxRoutes.class).addChecklist("1", "血常规", "空腹抽血");
        server.part(RxRoutes.class).addScale("1", "焦虑量表", "");
        PatientRoutes.Entity p = reportedPatient("冯九");
        final PatientInfoActivity hub = openHub(patientList("冯九"), "冯九");

        // Nothing in this build opens the form; a new follow-up booking starts it without a type.
        hub.startActivity(new Intent(hub, SubsequentVisitActivity.class));
        final SubsequentVisitActivity form = next(hub, SubsequentVisitActivity.class);
        final View root = form.getWindow().getDecorView();
        waitFor("the team's check lists and scales", () -> find(root, "焦虑量表") != null);
        // Only 血常规 is clicked and 焦虑量表 is left unpicked, which is why scaleIds must come back
        // empty.
        click(form.findViewById(R.id.listview_scale), "血常规");
        pickPreset(form, R.id.txt_date);
        tap(form, R.id.txt_time);
        // The 下午 choice is stored as time "1", as the booking check below shows.
        chooseMenu("下午");
        tap(form, R.id.txt_choose_fz_doctor);
        pick(form, ChooseDoctorActivity.class, "王医生");
        assertEquals("王医生", text(form, R.id.txt_fz_doctor));
        tap(form, R.id.btn_go_next);
        ShellRoutes.Booking b = booked(p);
        assertEquals(tomorrow(), b.date);
        assertEquals("1", b.time);
        assertEquals(Collections.singletonList(wang.uid), b.doctorUids);
        // The stored check list id is the one addChecklist returned for 血常规.
        assertEquals(Collections.singletonList(sheet.id), b.checklistIds);
        assertTrue(b.scaleIds.isEmpty());

        // The hub shows it; a doctor who is no manager opens it read-only.
        later("the booking on the hub", () -> hub.findViewById(R.id.ll_sub_info).getVisibility() == View.VISIBLE);
        tap(hub, R.id.ll_sub_info);
        final SubsequentVisitNoEditActivity view = next(hub, SubsequentVisitNoEditActivity.class);
        // The read-only view loads the booking itself. The test waits on the doctor's name, then
        // checks the date and time at once.
        waitFor("the booking", () -> "王医生".equals(text(view, R.id.txt_fz_doctor)));
        assertEquals(tomorrow(), text(view, R.id.txt_date));
        assertEquals("下午", text(view, R.id.txt_time));
    }
}
