package com.ex.app.activity;

import com.ex.app.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import standin.ChatRoutes;
import standin.PatientRoutes;
import standin.ShellRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class BookingVideoConsultationTest extends BookingTest {
    @Test
    public void aVideoConsultationGetsAGroupChatOfPatientManagerAndDoctor() throws Exception {
        StandInServer.Session me = manager("13800000306");
        StandInServer.User liu = server.addUser("13800000316", "刘专家");
        shell().addOutsideDoctor(liu, "1");
        PatientRoutes.Entity p = reportedPatient("冯十");
        StandInServer.User own = server.addUser("13800000326", "冯十");
        patients().addContact(p, own, "本人");
        EditServiceActivity form = newBooking(openHub(patientList("冯十"), "冯十"));

        pickPreset(form, R.id.txt_date);
        pickPreset(form, R.id.txt_time);
        chooseDoctors(form, "刘专家", true);
        tap(form, R.id.rb_service_shipin);
        tap(form, R.id.btn_go_next);
        ShellRoutes.Booking b = booked(p);
        assertEquals("3", b.serviceType);
        ChatRoutes.Chat chat = server.part(ChatRoutes.class).chats.get(b.groupChatId);
        assertEquals("冯十的会诊室", chat.title);
        // The members are compared as sets, so their order does not matter. The chat must hold
        // exactly the manager, the patient's own account and the chosen doctor.
        assertEquals(new HashSet<>(Arrays.asList(me.user.uid, own.uid, liu.uid)), new HashSet<>(chat.uids()));
    }
}
