/*
 * Follows a doctor from the patient's record list to the team's check lists, filling one in for
 * the patient and sending it. The check list has a blank blood-pressure item and a single-choice
 * item; after sending, the test decodes the record's Base64 attachment and checks the list's name,
 * description and both answers in order.
 */
package com.ex.app.activity;

import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ex.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

import standin.CoreRoutes;
import standin.PatientRoutes;
import standin.RxRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RxCheckListFillTest extends PatientTest {
    @Test
    public void doctorFillsInATeamCheckListForThePatient() throws Exception {
        manager("13800000171");
        PatientRoutes.Entity p = patients().addPatient("1", "韩梅", "0", null);
        patients().addReport(p, "1");
        // The items are added in this order, and the sent items array keeps it: index 0 is the
        // blank, index 1 the choice.
        server.part(RxRoutes.class).addChecklist("1", "术后复查", "术后两周")
                .item("填空", "血压", null, "mmHg", null, "0")
                .item("单选", "尿蛋白", "阴性,阳性", null, null, "1");
        PatientInfoActivity hub = openHub(patientList("韩梅"), "韩梅");

        tap(hub, R.id.ll_patient_record);
        PatientRecordActivity records = next(hub, PatientRecordActivity.class);
        tap(records, R.id.txt_check);
        final SuiFangPatientActivity forms = next(records, SuiFangPatientActivity.class);
        waitFor("the team's check lists", () -> find(forms.getWindow().getDecorView(), "术后复查") != null);
        clickRow((ListView) forms.findViewById(R.id.listview_checklist), "术后复查");
        chooseMenu("我来填写");
        final CheckListActivity form = next(forms, CheckListActivity.class);
        final View rows = form.findViewById(R.id.listview);
        // Item titles show with a leading "*" and a trailing ":", so the wait looks for "*血压:".
        waitFor("the check list's items", () -> find(rows, "*血压:") != null);
        assertEquals(View.VISIBLE, form.findViewById(R.id.txt_doctor_describe).getVisibility());
        ((EditText) rows.findViewById(R.id.et_answer)).setText("135");
        click(rows, "阳性");

        tap(form, R.id.btn_go_next);
        // 10001 is the result code the form is expected to set after sending.
        assertEquals(10001, shadowOf(form).getResultCode());
        CoreRoutes.Entity record = sentRecord(p);
        assertEquals("medcheck", record.first("field_qz_attachment_type"));
        assertEquals(Collections.singletonList("101"), record.all("field_qz_tags", "value"));
        // The attachment is Base64 of a JSON object holding "mime" and a "data" object.
        JSONObject sent = new JSONObject(new String(Base64.decode(record.first("field_qz_attachment"), Base64.DEFAULT)));
        assertEquals("medcheck", sent.getString("mime"));
        assertEquals("术后复查", sent.getJSONObject("data").getString("name"));
        assertEquals("术后两周", sent.getJSONObject("data").optString("describe"));
        JSONArray items = sent.getJSONObject("data").getJSONArray("items");
        assertEquals("135", items.getJSONObject(0).getString("answer"));
        assertEquals("阳性", items.getJSONObject(1).getString("answer"));
    }
}
