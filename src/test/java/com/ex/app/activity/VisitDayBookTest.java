/*
 * Has a patient book the morning slot of a team doctor's visit day from the doctor's calendar. It
 * checks the booking message sent through chat, the chat's membership, and that the chat screen
 * opens.
 */
package com.ex.app.activity;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ez08.module.chat.activity.TalkActivity1;

import org.junit.Test;

import java.util.Calendar;

import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class VisitDayBookTest extends OutVisitTest {
    @Test
    public void aPatientBooksTheMorningOfTheDoctorsVisitDay() throws Exception {
        StandInServer.User doctor = server.addUser("13800000823", "李医生");
        shell().addDoctor(doctor, "1");
        Calendar month = january();
        // Day 15 gets am_total 5 and am_num 2, which the day screen shows back together with the
        // morning 预约 button.
        visits().addOutVisit(doctor.uid, date(month, 15), "am_total", "5", "am_num", "2");
        StandInServer.Session me = patientUser("13800000824");
        WindowsActivity main = startMain("医生团队");
        click(tile(main, "医生团队"));
        OutVisitPlanActivity plan = calendar(next(main, TeamActivity.class), "李医生");

        tapDay(plan, month, 15);
        final EditOutVisitActivity day = next(plan, EditOutVisitActivity.class);
        assertEquals("5 2 预约", text(day, R.id.et_am_total) + " " + text(day, R.id.et_am_num) + " " + text(day, R.id.bt_am));
        tap(day, R.id.bt_am);

        final ChatRoutes chat = server.part(ChatRoutes.class);
        waitFor("the booking message", () -> !chat.messages.isEmpty());
        ChatRoutes.Msg sent = chat.messages.get(0);
        // The message is sent by the patient's uid. Its text carries the patient's nickname, the
        // date and the morning slot.
        assertEquals(me.user.uid + " 您好，想为" + me.user.nickname + "患者预约" + date(month, 15) + " 上午的门诊进行复诊,谢谢！ ",
                sent.uid + " " + sent.content().getString("text"));
        // The chat the message went to must include the doctor as a member.
        assertEquals(doctor.uid, chat.chats.get(sent.chatId).member(doctor.uid).uid);
        assertEquals(TalkActivity1.class.getName(), shadowOf(day).getNextStartedActivity().getComponent().getClassName());
    }
}
