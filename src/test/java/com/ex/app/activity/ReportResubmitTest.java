/*
 * Walks a patient through reporting again after a rejected report and then withdrawing it,
 * checking the hub's report button label and the server's report at each step.
 */
package com.ex.app.activity;

import com.ex.app.R;
import com.ex.app.WindowsActivity;

import org.junit.Test;

import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ReportResubmitTest extends PatientTest {
    @Test
    public void patientReportsAgainAfterARejectionThenCancels() throws Exception {
        StandInServer.Session me = patientUser("13800000114");
        PatientRoutes.Entity p = patients().addPatient("1", "韩丁", "1", null);
        // The report starts at "2", the state in which the hub offers "重新报到".
        PatientRoutes.Entity report = patients().addReport(p, "2");
        patients().addContact(p, me.user, "本人");
        WindowsActivity main = startMain("韩丁病历");
        tile(main, "韩丁病历").performClick();
        PatientInfoActivity hub = loaded(next(main, PatientInfoActivity.class), "韩丁");
        assertEquals("重新报到", text(hub, R.id.txt_report));

        tap(hub, R.id.txt_report);
        // Reporting again sets the same report's field_bd_isagree to "4"; refresh then reloads the
        // hub until the button reads "取消报到".
        waitFor("the request sent again", () -> "4".equals(report.value("field_bd_isagree")));
        refresh(hub, () -> "取消报到".equals(text(hub, R.id.txt_report)));

        tap(hub, R.id.txt_report);
        // Withdrawing removes the report altogether, so reportOf gives null and the button goes
        // back to "报到".
        waitFor("the request withdrawn", () -> patients().reportOf(p.id) == null);
        refresh(hub, () -> "报到".equals(text(hub, R.id.txt_report)));
        assertNull(patients().reportOf(p.id));
    }
}
