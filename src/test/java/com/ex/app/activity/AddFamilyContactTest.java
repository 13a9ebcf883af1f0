/*
 * Opens the family list of a team-1 patient that already has one contact and adds a second contact
 * through AddPatientContactsActivity. A five-digit phone is refused with a toast, and then an
 * eleven-digit one is stored. The family list stays alive under the add screen, since the last
 * wait reads it after the add screen finishes.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.widget.EditText;

import com.ex.app.R;

import org.junit.Test;

import java.util.List;

import standin.PatientRoutes;

import static org.junit.Assert.assertEquals;

public class AddFamilyContactTest extends PatientTest {
    @Test
    public void aFamilyContactWithABadPhoneIsRefusedThenAdded() throws Exception {
        manager("13800000112");
        PatientRoutes.Entity p = patients().addPatient("1", "蒋六", "0", null);
        patients().addReport(p, "1");
        patients().addContact(p, server.addUser("13900000012", "蒋大姐"), "姐妹");
        PatientInfoActivity hub = openHub(patientList("蒋六"), "蒋六");

        // The other builds' edit menu ("联系人信息") opens the family list this way; this build has no entry.
        hub.startActivity(new Intent(hub, EditContactTypeActivity.class));
        final EditContactTypeActivity family = next(hub, EditContactTypeActivity.class);
        waitFor("the family list", () -> find(family.getWindow().getDecorView(), "蒋大姐") != null);
        tap(family, R.id.btn_go_next);
        AddPatientContactsActivity add = next(family, AddPatientContactsActivity.class);
        ((EditText) add.findViewById(R.id.et_js_name)).setText("蒋小弟");
        ((EditText) add.findViewById(R.id.et_js_phone)).setText("12345");
        tap(add, R.id.txt_mem_relationship);
        chooseMenu("兄弟");
        tap(add, R.id.toolbar_right_txt);
        assertToast("请填写正确的手机号");
        // The count is still one, so the refused save stored nothing.
        assertEquals(1, patients().contactsOf(p.id).size());

        ((EditText) add.findViewById(R.id.et_js_phone)).setText("13900000022");
        // Saves again with only the phone changed; the name and relationship carry over from the
        // first try.
        tap(add, R.id.toolbar_right_txt);
        waitFor("the new contact", () -> add.isFinishing());
        List<PatientRoutes.Entity> contacts = patients().contactsOf(p.id);
        assertEquals(2, contacts.size());
        // The new contact is expected second, after 蒋大姐, in the order contactsOf returns.
        assertEquals("兄弟", contacts.get(1).value("field_contacts_relationship"));
        // The contact points to a user through field_contacts_user's target_id, which is looked up
        // in server.users.
        assertEquals("13900000022", server.users.get(contacts.get(1).get("field_contacts_user", "target_id")).mobile);
        waitFor("the family list to show the new contact", () -> find(family.getWindow().getDecorView(), "蒋小弟") != null);
    }
}
