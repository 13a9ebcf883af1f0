/*
 * A manager gives a patient two outside experts. The experts screen is started directly, and its
 * next button opens a chooser listing the team's experts. Both rows are checked and saved. The
 * report must then list both doctor uids, and the experts screen must show them.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.ex.app.R;

import org.junit.Test;

import java.util.Arrays;

import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class ExternalExpertsTest extends PatientTest {
    @Test
    public void managerGivesAPatientAnOutsideExpert() throws Exception {
        manager("13800000109");
        StandInServer.User liu = server.addUser("13800000119", "刘专家");
        shell().addOutsideDoctor(liu, "1");
        StandInServer.User chen = server.addUser("13800000129", "陈专家");
        shell().addOutsideDoctor(chen, "1");
        PatientRoutes.Entity p = patients().addPatient("1", "冯三", "0", null);
        PatientRoutes.Entity report = patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList("冯三"), "冯三");

        // The other builds' edit menu ("外聘专家") opens the screen this way; this build has no entry.
        hub.startActivity(new Intent(hub, PatientTemporaryActivity.class));
        final PatientTemporaryActivity experts = next(hub, PatientTemporaryActivity.class);
        // Waits until the server log shows the request for this patient's experts in team 1, so
        // the screen has loaded before its next button is tapped.
        waitFor("the patient's experts", () -> server.log.contains(
                "GET /get_temporary_doctors?patientid=" + p.id + "&teamid=1"));
        tap(experts, R.id.btn_go_next);
        final ChooseTempDoctorActivity choose = next(experts, ChooseTempDoctorActivity.class);
        final View root = choose.getWindow().getDecorView();
        waitFor("the team's experts", () -> find(root, "刘专家") != null && find(root, "陈专家") != null);
        for (String name : new String[]{"刘专家", "陈专家"}) {
            View row = find(root, name);
            while (!(row instanceof com.ex.app.view.ItemTemporaryDoctor)) row = (View) row.getParent();
            ((CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
        }
        tap(choose, R.id.btn_go_next);
        waitFor("the save", () -> choose.isFinishing());

        // This is a list comparison, so both uids must be present and in this order, liu before
        // chen.
        assertEquals(Arrays.asList(liu.uid, chen.uid), report.all("field_bd_temporary_doctors", "target_id"));
        // After the chooser closes, the experts screen must come to list the new expert.
        waitFor("the expert on the patient's list", () -> find(experts.getWindow().getDecorView(), "刘专家") != null);
    }
}
