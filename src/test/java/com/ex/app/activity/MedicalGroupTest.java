/*
 * Checks that a manager can build a patient's medical-group chat. Team 1 gets a second doctor, and
 * the patient gets an uploaded picture and its own account as contact. The hub's medical-team row
 * leads through a confirm dialog to a user picker, where the doctor and the patient are picked and
 * completed. The picker's result is handed to the hub by hand. The hub must then open a chat
 * titled with the patient's name plus 医疗小组, holding the manager, the doctor and the patient's
 * account, with the patient's picture as its avatar.
 */
package com.ex.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.ex.app.R;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.activity.UserListActivity;
import com.ez08.module.chat.bean.EzChatInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import standin.ChatRoutes;
import standin.CoreRoutes;
import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MedicalGroupTest extends PatientTest {
    @Test
    public void managerMakesThePatientsMedicalGroupWithThePatientsPicture() throws Exception {
        StandInServer.Session me = manager("13800000231");
        StandInServer.User doctor = server.addUser("13800000232", "吴医生");
        shell().addDoctor(doctor, "1");
        StandInServer.User own = server.addUser("13800000233", "钱七");
        PatientRoutes.Entity p = patients().addPatient("1", "钱七", "0", null);
        JSONObject picture = upload(own, "qian.jpg");
        // The patient's avatar field points at the stored file by its fid; the group chat's
        // avatarFid is later looked up in the same file store.
        p.set("field_patient_avator", "fid", picture.getString("fid"));
        patients().addContact(p, own, "本人");
        patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList("钱七"), "钱七");

        tap(hub, R.id.ll_medical_team);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        UserListActivity picker = next(hub, UserListActivity.class);
        final ListView users = (ListView) picker.findViewById(ez08.com.R.id.lv);
        // The picker lists exactly two users here, the team's other doctor and the patient's
        // account, before any row is tapped.
        waitFor("the team's doctor and the patient", () -> users.getAdapter().getCount() == 2);
        clickRow(users, "吴医生");
        clickRow(users, "钱七");
        click(picker.findViewById(ez08.com.R.id.txt_complete));
        // The picker's result is passed to the hub explicitly, with the picker's own intent,
        // result code and result intent, as the system would return it.
        shadowOf(hub).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        final Intent[] talk = new Intent[1];
        waitFor("the group's chat", () -> (talk[0] = shadowOf(hub).getNextStartedActivity()) != null);
        assertEquals(TalkActivity1.class.getName(), talk[0].getComponent().getClassName());
        ChatRoutes.Chat made = server.part(ChatRoutes.class).chats.values().iterator().next();
        assertEquals("钱七医疗小组", made.title);
        assertEquals(new HashSet<>(Arrays.asList(me.user.uid, doctor.uid, own.uid)), new HashSet<>(made.uids()));
        CoreRoutes.StoredFile avatar = server.part(CoreRoutes.class).files.get(made.avatarFid);
        // upload sends the file name's UTF-8 bytes as the picture's content, so the group avatar
        // must hold exactly those bytes.
        assertArrayEquals("qian.jpg".getBytes("UTF-8"), avatar.bytes);
        // The chat info handed to the chat screen must carry the stored file's full URI as its
        // avatar.
        assertEquals(avatar.toJson().getString("uri_full"), ((EzChatInfo) talk[0].getParcelableExtra("ezChatInfo")).getAvatar());
    }
}
