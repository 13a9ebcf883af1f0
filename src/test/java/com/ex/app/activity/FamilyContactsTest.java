/*
 * A patient user sees a relative on the family screen and on the hub's contact list, calls her
 * through a confirm dialog, and opens an online chat with her. The relative is the patient's
 * second contact; the first is the user himself as 本人. The call and the chat are checked through
 * the intents recorded on the hub rather than through the screens they would open.
 */
package com.ex.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.view.ItemPatientContacts;
import com.ez08.module.chat.activity.TalkActivity1;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FamilyContactsTest extends PatientTest {
    @Test
    public void patientSeesTheFamilyCallsOneAndChatsWithHer() throws Exception {
        StandInServer.Session me = patientUser("13800000111");
        PatientRoutes.Entity p = patients().addPatient("1", "卫五", "0", null);
        patients().addReport(p, "1");
        patients().addContact(p, me.user, "本人");
        StandInServer.User daughter = server.addUser("13900000011", "卫小妹");
        patients().addContact(p, daughter, "女儿");

        WindowsActivity main = startMain("卫五病历");
        tile(main, "家庭成员").performClick();
        final PatientFamilyActivity members = next(main, PatientFamilyActivity.class);
        waitFor("the family members", () -> find(members.getWindow().getDecorView(), "卫小妹") != null);

        tile(main, "卫五病历").performClick();
        PatientInfoActivity hub = loaded(next(main, PatientInfoActivity.class), "卫五");
        final View contacts = hub.findViewById(R.id.ll_contacts);
        waitFor("the family on the hub", () -> find(contacts, "卫小妹") != null);
        View row = find(contacts, "卫小妹");
        while (!(row instanceof ItemPatientContacts)) row = (View) row.getParent();
        assertEquals("13900000011", ((android.widget.TextView) row.findViewById(R.id.txt_phone)).getText().toString());

        row.findViewById(R.id.img_phone).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that work queued by the dialog's button has run before the
        // started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent dial = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the relative's number as a tel: URI and only opens the dialer;
        // it does not place the call.
        assertEquals("tel:13900000011", dial.getData().toString());

        row.findViewById(R.id.bt_online).performClick();
        waitFor("the talk screen", () -> {
            // peekNextStartedActivity leaves the intent in the queue, so polling it again and
            // again does not consume it.
            Intent talk = shadowOf(hub).peekNextStartedActivity();
            return talk != null && TalkActivity1.class.getName().equals(talk.getComponent().getClassName());
        });
    }
}
