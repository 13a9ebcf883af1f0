/*
 * A manager creates the group tag 心衰组 in the patient label editor, puts the patient in it and
 * picks the level 重. The saved report must then hold the new group's term and a single identify
 * tid. After a refresh, the hub must show its level view.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.EditText;

import com.ex.app.R;

import org.junit.Test;

import java.util.Collections;

import standin.PatientRoutes;

import static org.junit.Assert.assertEquals;

public class EditLabelsTest extends PatientTest {
    @Test
    public void managerAddsAGroupAndPutsThePatientInItWithALevel() throws Exception {
        manager("13800000106");
        PatientRoutes.Entity p = patients().addPatient("1", "郑十", "1", null);
        PatientRoutes.Entity report = patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList("郑十"), "郑十");

        tap(hub, R.id.txt_patient_team_setting);
        final EditPatientLabelActivity edit = next(hub, EditPatientLabelActivity.class);
        final View root = edit.getWindow().getDecorView();
        // Waits for both the group list and the level list before typing, so that the later clicks
        // find their rows.
        waitFor("the groups and levels", () -> find(root, "高血压组") != null && find(root, "重") != null);
        ((EditText) edit.findViewById(R.id.txt_term_group_name)).setText("心衰组");
        tap(edit, R.id.bt_add_group_tag);
        waitFor("the new group among the team's", () -> find(root, "心衰组") != null);
        click(root, "心衰组");
        click(root, "重");
        tap(edit, R.id.btn_go_next);
        waitFor("the save", () -> edit.isFinishing());

        // The group field stores a tid, and termJson turns it back into the term so the check can
        // compare names.
        String group = patients().termJson(report.get("field_bd_group", "tid")).optString("termName");
        assertEquals("心衰组", group);
        // A one-element list, so exactly one level tid is stored on the report.
        assertEquals(Collections.singletonList("12"), report.all("field_bd_identify", "tid"));
        refresh(hub, () -> hub.findViewById(R.id.txt_dise_level).getVisibility() == View.VISIBLE);
    }
}
