/*
 * Checks that the doctor's visit calendar for next January marks the days set on the server. Day
 * 15 has a dated visit with total 4, and day 16 has one with total 0. The weekly setting gives
 * Wednesday afternoons 2, so the second Wednesday is marked and the Thursday after the third
 * Wednesday is not.
 */
package com.ex.app.activity;

import com.ex.app.WindowsActivity;

import org.junit.Test;

import java.util.Calendar;

import standin.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OutVisitPlanTest extends OutVisitTest {
    @Test
    public void theCalendarShowsTheDaysTheDoctorSetOnTheServer() throws Exception {
        StandInServer.Session me = doctor("13800000821");
        Calendar month = january();
        visits().addOutVisit(me.user.uid, date(month, 15), "am_total", "4", "am_num", "1");
        visits().addOutVisit(me.user.uid, date(month, 16), "am_total", "0");
        // Every Wednesday by the doctor's weekly setting.
        shell().doctors.get(0).visitnum.put("wed_pm", "2");
        WindowsActivity main = startMain("我的团队");
        click(tile(main, "我的团队"));
        OutVisitPlanActivity plan = calendar(next(main, TeamActivity.class), me.user.nickname);

        assertTrue(visitDay(plan, month, 15));
        assertFalse(visitDay(plan, month, 16));
        // Day of January's first Wednesday: if January 1 is a Monday (2), 1 + (7 + 4 - 2) % 7 = 3.
        int wednesday = 1 + (7 + Calendar.WEDNESDAY - month.get(Calendar.DAY_OF_WEEK)) % 7;
        assertTrue(visitDay(plan, month, wednesday + 7));
        assertFalse(visitDay(plan, month, wednesday + 15));
    }
}
