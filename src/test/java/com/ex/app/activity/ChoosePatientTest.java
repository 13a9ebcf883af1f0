/*
 * Covers a user who is a contact of two patients. The main window's photo button leads to a
 * patient chooser. Picking the mother starts the publish-case screen and leaves her id in
 * PatientInfoActivity's static patientNid.
 */
package com.ex.app.activity;

import android.content.Intent;

import com.ex.app.R;
import com.ex.app.WindowsActivity;

import org.junit.Test;

import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class ChoosePatientTest extends PatientTest {
    @Test
    public void aUserWithTwoPatientsChoosesWhoseRecordToPublish() throws Exception {
        StandInServer.Session me = patientUser("13800000122");
        PatientRoutes.Entity own = patients().addPatient("1", "许壬", "0", null);
        patients().addContact(own, me.user, "本人");
        PatientRoutes.Entity mother = patients().addPatient("1", "许母", "1", null);
        patients().addContact(mother, me.user, "母亲");
        WindowsActivity main = startMain("许母病历");

        // This build hides the main window's bottom bar; its photo button still starts the choice.
        tap(main, R.id.txt_bt_photo);
        pick(main, ChoosePatientActivity.class, "许母");
        // getNextStartedActivity takes the next intent Robolectric recorded for main, so this
        // reads the screen started after the pick.
        Intent publish = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(PublishCaseActivity.class.getName(), publish.getComponent().getClassName());
        // patientNid is a static field, so this reads the value the choice set for the whole
        // process.
        assertEquals(mother.id, PatientInfoActivity.patientNid);
    }
}
