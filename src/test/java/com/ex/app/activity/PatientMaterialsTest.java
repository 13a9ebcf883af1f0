/*
 * Checks that the patient materials screen, started directly from the hub, leads to the medicine
 * records and the basic profile. Its medicine row must open a record screen titled 用药. That screen
 * must request the patient's items with rtype 3 and tid 103 from page 0 on the test server. Its
 * basic-info row must open the basic profile screen.
 */
package com.ex.app.activity;

import android.content.Intent;

import com.ex.app.R;

import org.junit.Test;

import standin.PatientRoutes;

import static org.junit.Assert.assertEquals;

public class PatientMaterialsTest extends PatientTest {
    @Test
    public void materialsOpenTheMedicineRecordsAndTheBasicProfile() throws Exception {
        manager("13800000121");
        PatientRoutes.Entity p = patients().addPatient("1", "尤辛", "1", null);
        patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList("尤辛"), "尤辛");

        // The other builds' "资料" row opens this screen; this build opens the basic profile there.
        hub.startActivity(new Intent(hub, PatientZiliaoActivity.class));
        PatientZiliaoActivity materials = next(hub, PatientZiliaoActivity.class);
        tap(materials, R.id.ll_medicine);
        PatientRecordActivity medicine = next(materials, PatientRecordActivity.class);
        assertEquals("用药", text(medicine, R.id.toolbar_title));
        // The server's request log shows the medicine screen asked for this patient's records,
        // with the patient id taken from the seeded entity.
        waitFor("the medicine records of the patient", () -> server.log.contains(
                "GET /qz-items-doctor?rtype=3&rid=" + p.id + "&tid=103&page=0"));

        tap(materials, R.id.ll_base_info);
        next(materials, PatientBaseInfoActivity.class);
    }
}
