/*
 * Checks that the doctor's own visit day opens in the editor with its counts. Saving a changed
 * morning total must update that same entry on the server rather than add a new one.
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

public class VisitDayChangeTest extends OutVisitTest {
    @Test
    public void aSetVisitDayOpensWithItsNumbersAndIsUpdatedInPlace() throws Exception {
        StandInServer.Session me = doctor("13800000826");
        Calendar month = january();
        VisitRoutes.OutVisit day = visits().addOutVisit(me.user.uid, date(month, 15), "am_total", "4", "am_num", "1");
        WindowsActivity main = startMain("我的团队");
        click(tile(main, "我的团队"));
        OutVisitPlanActivity plan = calendar(next(main, TeamActivity.class), me.user.nickname);

        tapDay(plan, month, 15);
        EditOutVisitActivity edit = next(plan, EditOutVisitActivity.class);
        EditText am = (EditText) edit.findViewById(R.id.et_am_total);
        assertEquals("4 1", am.getText() + " " + text(edit, R.id.et_am_num));
        am.setText("6");
        tap(edit, R.id.btn_go_next);

        waitFor("the editor to close", edit::isFinishing);
        // There is still one visit entry, so the save updated the existing one.
        assertEquals(1, visits().outVisits.size());
        // The changed total is read from the entry object added at the start, and am_num keeps its
        // value of 1.
        assertEquals("6 1", day.counts.get("am_total") + " " + day.counts.get("am_num"));
    }
}
