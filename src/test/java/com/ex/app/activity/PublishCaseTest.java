/*
 * Tests the case publishing screen reached from the patient hub's add-record menu. The first case
 * picks a tag, types a comment and adds one gallery picture, sends, then runs the started
 * SendNodeService by hand and checks the record's text, tag and uploaded file on the server. The
 * second checks that the doctors-only box sets the record's visibility. The third checks that
 * delete removes a selected span of the comment.
 */
package com.ex.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ex.app.R;
import com.ez08.module.qz17.Qz17Test;
import com.ez08.module.qz17.service.SendNodeService;
import com.ez08.module.zone.view.EzImagePicker;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.CoreRoutes;
import standin.PatientRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class PublishCaseTest extends Qz17Test {
    @Test
    public void doctorPublishesACaseWithTextAndAPictureOntoThePatientsTimeLine() throws Exception {
        manager("13800000116");
        PatientRoutes.Entity p = patients().addPatient("1", "朱己", "0", null);
        patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList("朱己"), "朱己");

        tap(hub, R.id.txt_add_record);
        // Choosing "拍照" from the hub's menu leads to the publish screen fetched on the next line.
        chooseMenu("拍照");
        final PublishCaseActivity publish = next(hub, PublishCaseActivity.class);
        // The tags are not on screen at once, so the test waits until "门诊" appears before clicking
        // it.
        waitFor("the record tags", () -> find(publish.getWindow().getDecorView(), "门诊") != null);
        click(publish.getWindow().getDecorView(), "门诊");
        ((EditText) publish.findViewById(R.id.comment)).setText("血压偏高，两周后复查");

        // A picture from the gallery, as its picker hands it back.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ((EzImagePicker) publish.findViewById(R.id.mutil_img_list)).pickerPerformClick();
        // The picker's popup is the latest popup window; its pick-photo button starts the gallery
        // for a result, which Robolectric records rather than runs, and the next line takes that
        // recorded request.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent gallery = shadowOf(publish).getNextStartedActivityForResult().intent;
        // A small file in the app's cache directory serves as the chosen picture; only its path is
        // handed back to the screen.
        File picture = new File(app().getCacheDir(), "xray.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(picture.getPath()));
        // The result is delivered against the recorded gallery intent, so the screen handles it as
        // the answer to that request.
        shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));

        tap(publish, R.id.send);
        // Sending first opens the patient's record list; the upload itself goes through a service.
        assertEquals(PatientRecordActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
        Intent send = shadowOf(app()).getNextStartedService();
        // Other services may have been started as well, so the queue of started services is
        // drained until SendNodeService's intent turns up or the queue runs out and gives null.
        while (send != null && !SendNodeService.class.getName().equals(send.getComponent().getClassName())) {
            send = shadowOf(app()).getNextStartedService();
        }
        assertNotNull("SendNodeService started", send);
        // Robolectric does not run started services, so the test builds SendNodeService from the
        // caught intent and calls its start command itself; only then does the record reach the
        // server.
        Robolectric.buildService(SendNodeService.class, send).create().startCommand(0, 1);
        waitFor("the record on the stand-in", () -> !patients().recordsOf(p.id).isEmpty());

        CoreRoutes.Entity record = patients().recordsOf(p.id).get(0);
        assertEquals("血压偏高，两周后复查", record.first("field_qz_text"));
        // The single tag picked is sent as the value "106".
        assertEquals(Collections.singletonList("106"), record.all("field_qz_tags", "value"));
        List<String> images = record.all("field_qz_image", "fid");
        assertEquals(1, images.size());
        // The image field carries a file id, and that id must be among the files uploaded to
        // CoreRoutes.
        assertNotNull(server.part(CoreRoutes.class).files.get(images.get(0)));
    }

    @Test
    public void anOutsideDoctorsPostForDoctorsOnlyIsSentSo() throws Exception {
        patients().useVocabularies("1");
        // Unlike the first case, the acting user is set up through cacheUser as an outside doctor
        // for "1".
        cacheUser("13800000186", u -> shell().addOutsideDoctor(u, "1"));
        PatientRoutes.Entity p = patients().addPatient("1", "朱庚", "0", null);
        patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList("朱庚"), "朱庚");

        tap(hub, R.id.txt_add_record);
        chooseMenu("拍照");
        final PublishCaseActivity publish = next(hub, PublishCaseActivity.class);
        ((EditText) publish.findViewById(R.id.comment)).setText("仅医生可见");
        ((CheckBox) publish.findViewById(R.id.cb_only_doctor_cisible)).setChecked(true);
        pause();
        tap(publish, R.id.send);
        // A checked doctors-only box is sent as visibility "1".
        assertEquals("1", sentRecord(p).first("field_qz_visibility"));
    }

    @Test
    public void deleteRemovesTheSelectedWords() throws Exception {
        manager("13800000187");
        EditText comment = (EditText) publishCase("朱辛", "血压偏高两周后复查").findViewById(R.id.comment);
        // Selecting characters 4 to 7 covers "两周后"; KEYCODE_DEL on a selection deletes the whole
        // span, leaving "血压偏高" followed by "复查".
        comment.setSelection(4, 7);
        comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("血压偏高复查", comment.getText().toString());
    }
}
