/*
 * Has the doctor set an afternoon total on an empty calendar day. It checks that the saved entry
 * carries the doctor, the date and the counts, and that the calendar then marks the day.
 */
package com.ex.app.activity;

import android.widget.EditText;

import com.ex.app.R;
import com.ex.app.WindowsActivity;

import org.junit.Test;

import java.util.Calendar;

import standin.StandInServer;
import standin.VisitRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class VisitDaySetTest extends OutVisitTest {
    @Test
    public void theDoctorSetsAVisitDayThatIsSavedAndShown() throws Exception {
        StandInServer.Session me = doctor("13800000822");
        final Calendar month = january();
        WindowsActivity main = startMain("我的团队");
        click(tile(main, "我的团队"));
        final OutVisitPlanActivity plan = calendar(next(main, TeamActivity.class), me.user.nickname);
        // Day 15 starts with no visit entry.
        assertFalse(visitDay(plan, month, 15));

        tapDay(plan, month, 15);
        EditOutVisitActivity edit = next(plan, EditOutVisitActivity.class);
        assertEquals(date(month, 15), text(edit, R.id.txt_date));
        ((EditText) edit.findViewById(R.id.et_pm_total)).setText("3");
        tap(edit, R.id.btn_go_next);

        waitFor("the editor to close", edit::isFinishing);
        VisitRoutes.OutVisit saved = visits().outVisits.get(0);
        // The morning total was never typed, so it is saved as 0.
        assertEquals(me.user.uid + " " + date(month, 15) + " 3 0", saved.doctorUid + " " + saved.date + " "
                + saved.counts.get("pm_total") + " " + saved.counts.get("am_total"));
        // The mark is awaited because it is checked only after the editor has closed.
        waitFor("the day shown as a visit day", () -> visitDay(plan, month, 15));
    }
}
