/*
 * Checks that a doctor viewing a colleague's visit day sees its afternoon total but none of the
 * controls to save, switch or book a slot.
 */
package com.ex.app.activity;

import android.view.View;

import com.ex.app.R;
import com.ex.app.WindowsActivity;

import org.junit.Test;

import java.util.Calendar;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class VisitDayColleagueTest extends OutVisitTest {
    @Test
    public void aDoctorSeesAColleaguesVisitDayWithoutWaysToChangeOrBookIt() throws Exception {
        doctor("13800000827");
        StandInServer.User colleague = server.addUser("13800000828", "王医生");
        shell().addDoctor(colleague, "1");
        Calendar month = january();
        // Only pm_total is set, so the day carries an afternoon total of 7.
        visits().addOutVisit(colleague.uid, date(month, 15), "pm_total", "7");
        WindowsActivity main = startMain("我的团队");
        click(tile(main, "我的团队"));
        OutVisitPlanActivity plan = calendar(next(main, TeamActivity.class), "王医生");

        tapDay(plan, month, 15);
        EditOutVisitActivity day = next(plan, EditOutVisitActivity.class);
        assertEquals("7", text(day, R.id.et_pm_total));
        // Each of the five controls must be GONE, not merely invisible.
        for (int id : new int[]{R.id.btn_go_next, R.id.sb_switch, R.id.bt_am, R.id.bt_pm, R.id.bt_night}) {
            assertEquals(View.GONE, day.findViewById(id).getVisibility());
        }
    }
}
