/*
 * Opens, from its hub, the basic profile of a patient with a birth date, an address and one
 * past-history term. It checks which rows show: the address row with its text shows, and the
 * height row, which has no value, does not.
 */
package com.ex.app.activity;

import android.view.View;

import com.ex.app.R;

import org.junit.Test;

import standin.PatientRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class BaseProfileTest extends PatientTest {
    @Test
    public void theHubOpensThePatientsBasicProfile() throws Exception {
        manager("13800000115");
        PatientRoutes.Entity p = patients().addPatient("1", "杨戊", "0", "1965-03-04");
        p.set("field_patient_address", "value", "上海市徐汇区");
        // The tag that the final wait looks for under tag_my_disease comes from this past-history
        // term.
        p.set("field_patient_history", "tid", "40");
        patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList("杨戊"), "杨戊");

        tap(hub, R.id.ll_patient_ziliao);
        final PatientBaseInfoActivity profile = next(hub, PatientBaseInfoActivity.class);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.scrollview).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_patient_address).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.ll_patient_height).getVisibility());
        assertNotNull(find(profile.findViewById(R.id.ll_patient_address), "上海市徐汇区"));
        later("the past history tags", () -> find(profile.findViewById(R.id.tag_my_disease), "糖尿病") != null);
    }
}
