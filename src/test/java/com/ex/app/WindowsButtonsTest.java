/*
 * Checks the main window's buttons for a patient user who has two patients. Search must open
 * HomeSearchActivity, and add record must open AddPatientByPActivity. Publishing a case must first
 * open ChoosePatientActivity with type 0 and both patients; its result, fed back to the main
 * window, must start PublishCaseActivity and set PatientInfoActivity.patientNid. Contacting a
 * doctor must open the chooser with type 1.
 */
package com.ex.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ex.app.activity.AddPatientByPActivity;
import com.ex.app.activity.ChoosePatientActivity;
import com.ex.app.activity.HomeSearchActivity;
import com.ex.app.activity.PatientInfoActivity;
import com.ex.app.activity.PublishCaseActivity;
import com.ex.app.view.ItemPatient;
import com.ez08.drupal.EZDrupalEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.ShellRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WindowsButtonsTest extends ShellTest {
    @Test
    public void searchChoosePatientPublishCaseAndAddRecordButtonsOpenTheirScreens() throws Exception {
        // The patients are collected in creation order, so the chosen one's nid can be compared
        // later.
        final List<ShellRoutes.Patient> mine = new ArrayList<>();
        cacheUser("13800000017", u -> {
            for (String name : new String[]{"王五", "王小五"}) {
                ShellRoutes.Patient p = shell().addPatient("1", name, "");
                p.contactUids.add(u.uid);
                mine.add(p);
            }
        });
        WindowsActivity main = startMain("王小五病历");
        ShadowActivity shadow = shadowOf(main);

        click(main.findViewById(R.id.img_search));
        assertEquals(HomeSearchActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Publishing a case first asks whose record it is, among the user's two patients.
        click(main.findViewById(R.id.txt_bt_photo));
        Intent choose = shadow.getNextStartedActivity();
        assertEquals(ChoosePatientActivity.class.getName(), choose.getComponent().getClassName());
        // Type 0 marks the chooser as opened for publishing a case; the contact-doctor button
        // below passes 1.
        assertEquals(0, choose.getIntExtra("type", -1));
        // The "cell" extra holds the patients as EZDrupalEntity objects, in the order they were
        // added.
        List<?> offered = (List<?>) choose.getSerializableExtra("cell");
        assertEquals("王五", ((EZDrupalEntity) offered.get(0)).getFields().get("field_patient_name"));
        assertEquals("王小五", ((EZDrupalEntity) offered.get(1)).getFields().get("field_patient_name"));

        // The user picks the second patient in the chooser, which hands it back.
        final ChoosePatientActivity chooser = Robolectric.buildActivity(ChoosePatientActivity.class, choose).setup().get();
        // The chooser's rows appear only after its data is loaded, so they are awaited.
        waitFor("the patient rows", () -> row(chooser.getWindow().getDecorView(), "王小五") != null);
        click(row(chooser.getWindow().getDecorView(), "王小五"));
        assertTrue(chooser.isFinishing());
        // The main window gets the chooser's result code and intent as the system would deliver
        // them, and that is what makes it start PublishCaseActivity.
        shadow.receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        Intent publish = shadow.getNextStartedActivity();
        assertEquals(PublishCaseActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("home", publish.getStringExtra("from"));
        // patientNid is a static field, set to the second patient's nid by the choice.
        assertEquals(mine.get(1).nid, PatientInfoActivity.patientNid);

        // Contacting a doctor asks whose doctor first.
        click(main.findViewById(R.id.txt_bt_contact_doc));
        Intent doctorOf = shadow.getNextStartedActivity();
        assertEquals(ChoosePatientActivity.class.getName(), doctorOf.getComponent().getClassName());
        assertEquals(1, doctorOf.getIntExtra("type", -1));

        click(main.findViewById(R.id.txt_bt_add_record));
        assertEquals(AddPatientByPActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /** The patient row showing the name. */
    private static View row(View view, String name) {
        // The search is depth first and returns the first ItemPatient whose visible texts include
        // the name, or null when no such row exists.
        if (view instanceof ItemPatient && texts(view).contains(name)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
