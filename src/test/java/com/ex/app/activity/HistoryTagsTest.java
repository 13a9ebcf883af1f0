/*
 * Checks the hub's history editors. For each of four menu entries, a tag from the team's
 * vocabulary is picked and saved, and the patient's matching field must then hold exactly those
 * terms. The tag helper runs the shared path from the menu to the save; when given an added name,
 * it first types that name, adds it to the vocabulary and picks it. The second test checks that a
 * tag picked before a new one is added is still picked afterwards.
 */
package com.ex.app.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ex.app.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import standin.PatientRoutes;

import static org.junit.Assert.assertEquals;

public class HistoryTagsTest extends PatientTest {
    @Test
    public void managerTagsPastPersonalContactAndFamilyHistoryFromTheTeamsVocabularies() throws Exception {
        manager("13800000110");
        PatientRoutes.Entity p = patients().addPatient("1", "褚四", "1", null);
        patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList("褚四"), "褚四");

        tag(hub, "既往史", EditHistoryDiseaseActivity.class, "糖尿病", null);
        tag(hub, "个人史", EditPersionHistoryActivity.class, "吸烟", null);
        tag(hub, "婚育史", EditContactHistoryActivity.class, "疫区接触", null);
        // A tag the vocabulary lacks is added to it first.
        tag(hub, "家族史", EditIrritabilityActivity.class, "青霉素", "哮喘");

        // termNames maps the stored tids back to names, so each check reads by tag name.
        assertEquals(Collections.singletonList("糖尿病"), patients().termNames(p.all("field_patient_history", "tid")));
        assertEquals(Collections.singletonList("吸烟"), patients().termNames(p.all("field_patient_gerenshi", "tid")));
        assertEquals(Collections.singletonList("疫区接触"), patients().termNames(p.all("field_patient_contact_history", "tid")));
        // 哮喘 is clicked before 青霉素 in the helper, yet it is stored second, so the stored order is
        // not the click order.
        assertEquals(Arrays.asList("青霉素", "哮喘"), patients().termNames(p.all("field_patient_allergy", "tid")));
    }

    @Test
    public void aTagPickedBeforeAddingANewOneStaysPicked() throws Exception {
        manager("13800000199");
        PatientRoutes.Entity p = patients().addPatient("1", "褚五", "1", null);
        patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList("褚五"), "褚五");
        tap(hub, R.id.txt_edit);
        chooseMenu("家族史");
        final Activity edit = next(hub, EditIrritabilityActivity.class);
        final View root = edit.getWindow().getDecorView();
        waitFor("青霉素 among the tags", () -> find(root, "青霉素") != null);
        // This tag is picked before the new one is added, and adding must not clear this pick.
        click(root, "青霉素");
        ((EditText) edit.findViewById(R.id.txt_term_name)).setText("花粉");
        tap(edit, R.id.bt_add_tag);
        waitFor("花粉 among the tags", () -> find(root, "花粉") != null);
        click(root, "花粉");
        tap(edit, R.id.btn_go_next);
        waitFor("the save", () -> edit.isFinishing());
        // Both tags must be stored, with the earlier pick first.
        assertEquals(Arrays.asList("青霉素", "花粉"), patients().termNames(p.all("field_patient_allergy", "tid")));
    }

    /** From the hub's edit menu entry: adds a new tag (if given) and picks it, picks the tag, and saves. */
    private void tag(PatientInfoActivity hub, String entry, Class<? extends Activity> screen, String tag, String added)
            throws Exception {
        tap(hub, R.id.txt_edit);
        chooseMenu(entry);
        final Activity edit = next(hub, screen);
        final View root = edit.getWindow().getDecorView();
        // Waits for the vocabulary to load, so the add field and the clicks below act on a filled
        // list.
        waitFor(tag + " among the tags", () -> find(root, tag) != null);
        if (added != null) {
            ((EditText) edit.findViewById(R.id.txt_term_name)).setText(added);
            tap(edit, R.id.bt_add_tag);
            waitFor(added + " among the tags", () -> find(root, added) != null);
            click(root, added);
        }
        click(root, tag);
        tap(edit, R.id.btn_go_next);
        waitFor("the save of " + entry, () -> edit.isFinishing());
        // Refreshes the hub with a condition that is always true, so the hub reloads before the
        // next menu entry is used.
        refresh(hub, () -> true);
    }
}
