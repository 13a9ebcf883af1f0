/*
 * A stored outpatient booking with no fee is opened from the hub and switched to 视频. Saving must
 * set service type "3" and create a group chat whose members are the manager, the patient's own
 * contact and the booked doctor.
 */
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

public class BookingSwitchToVideoTest extends BookingTest {
    @Test
    public void anOutpatientBookingEditedToVideoGetsItsGroupChat() throws Exception {
        StandInServer.Session me = manager("13800000307");
        StandInServer.User liu = server.addUser("13800000317", "刘专家");
        shell().addOutsideDoctor(liu, "1");
        PatientRoutes.Entity p = reportedPatient("冯十一");
        StandInServer.User own = server.addUser("13800000327", "冯十一");
        // The patient's own user, expected later among the chat members.
        patients().addContact(p, own, "本人");
        final ShellRoutes.Booking b = storeBooking(p.id, "2030-03-01 09:00:00", "0", "0", liu);
        PatientInfoActivity hub = openHub(patientList("冯十一"), "冯十一");

        tap(hub, R.id.ll_sub_info);
        final EditServiceActivity edit = next(hub, EditServiceActivity.class);
        waitFor("the booking in the form", () -> "刘专家".equals(text(edit, R.id.txt_fz_doctor)));
        tap(edit, R.id.rb_service_shipin);
        tap(edit, R.id.btn_go_next);
        waitFor("the booking's chat", () -> !b.groupChatId.isEmpty());
        assertEquals("3", b.serviceType);
        ChatRoutes.Chat chat = server.part(ChatRoutes.class).chats.get(b.groupChatId);
        // Members are compared as sets, so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList(me.user.uid, own.uid, liu.uid)), new HashSet<>(chat.uids()));
    }
}
