/*
 * Has a manager answer three pending reports, all at "4", in turn from each patient's hub:
 * agreeing sets "1" and swaps the report buttons for the usual bottom bar, rejecting sets "2", and
 * ignoring sets "3" and hides the report buttons. The private open helper clicks a patient's tile
 * on the main window and returns the loaded hub.
 */
package com.ex.app.activity;

import android.view.View;

import com.ex.app.R;
import com.ex.app.WindowsActivity;

import org.junit.Test;

import standin.PatientRoutes;

import static org.junit.Assert.assertEquals;

public class ReportReviewTest extends PatientTest {
    @Test
    public void managerAgreesRejectsAndIgnoresRegistrationRequests() throws Exception {
        manager("13800000113");
        PatientRoutes.Entity a = patients().addReport(patients().addPatient("1", "沈甲", "0", null), "4");
        PatientRoutes.Entity b = patients().addReport(patients().addPatient("1", "沈乙", "0", null), "4");
        PatientRoutes.Entity c = patients().addReport(patients().addPatient("1", "沈丙", "0", null), "4");
        WindowsActivity main = startMain("沈丙病历");

        PatientInfoActivity agreed = open(main, "沈甲");
        tap(agreed, R.id.ll_doctor_report_agree);
        waitFor("the agreement", () -> "1".equals(a.value("field_bd_isagree")));
        // Both views are checked together, since agreement must show the usual bottom bar and hide
        // the report buttons at once.
        refresh(agreed, () -> agreed.findViewById(R.id.ll_buttom_bt).getVisibility() == View.VISIBLE
                && agreed.findViewById(R.id.ll_doctor_report_buttom).getVisibility() == View.GONE);

        // For the rejection only the server's value is checked, not the hub's later state.
        tap(open(main, "沈乙"), R.id.ll_doctor_report_reject);
        waitFor("the rejection", () -> "2".equals(b.value("field_bd_isagree")));

        PatientInfoActivity ignored = open(main, "沈丙");
        tap(ignored, R.id.ll_doctor_report_neglect);
        waitFor("the request ignored", () -> "3".equals(c.value("field_bd_isagree")));
        refresh(ignored, () -> ignored.findViewById(R.id.ll_doctor_report_buttom).getVisibility() == View.GONE);
    }

    /** The patient's tile on the main window: the hub, waiting on its answer to the request. */
    private PatientInfoActivity open(WindowsActivity main, String name) throws Exception {
        tile(main, name + "病历").performClick();
        PatientInfoActivity hub = loaded(next(main, PatientInfoActivity.class), name);
        // The report buttons must be visible on opening, confirming the request is still open
        // before any answer is tapped.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.ll_doctor_report_buttom).getVisibility());
        return hub;
    }
}
