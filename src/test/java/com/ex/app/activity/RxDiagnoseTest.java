/*
 * Records a diagnosis from the hub's "会诊记录" menu: a tag is chosen in ChooseDiagnoseActivity, one
 * info text from the team config is filled in EditDiagnoseInfoActivity, and both answers are
 * handed back with receiveResult, since Robolectric only records activities started for a result.
 * Sending first updates the report's diagnosis and description, then sends a diagnose record; the
 * test checks both and the record's line on the time line.
 */
package com.ex.app.activity;

import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ex.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import standin.CoreRoutes;
import standin.PatientRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RxDiagnoseTest extends PatientTest {
    @Test
    public void doctorRecordsADiagnosisWithTagsInfoAndDoctor() throws Exception {
        manager("13800000173");
        // An empty table setting and the info string below decide what the diagnosis screen
        // offers.
        shell().teams.get("1").config.put("field_teamconfig_tables", "");
        // Infos are comma-separated; in each, "-" parts a title from its groups, "：" names a
        // group's options and "|" separates them, so the second info is 舌象 with 舌色 and 舌苔.
        shell().teams.get("1").config.put("field_teamconfig_diagnose_info", "脉象-脉位：浮|沉,舌象-舌色：红|淡-舌苔：薄|厚");
        PatientRoutes.Entity p = patients().addPatient("1", "魏明", "0", null);
        patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList("魏明"), "魏明");

        tap(hub, R.id.txt_add_record);
        chooseMenu("会诊记录");
        final DiagnoseActivity diagnose = next(hub, DiagnoseActivity.class);

        // A tag from the team's diagnosis vocabulary.
        tap(diagnose, R.id.txt_choose_diagnose);
        ShadowActivity.IntentForResult asked = shadowOf(diagnose).getNextStartedActivityForResult();
        // The chooser is built from the recorded intent and set up by hand, as Robolectric did not
        // start it.
        ChooseDiagnoseActivity tags = Robolectric.buildActivity(ChooseDiagnoseActivity.class, asked.intent).setup().get();
        final View tagRoot = tags.getWindow().getDecorView();
        waitFor("the vocabulary", () -> find(tagRoot, "高血压") != null);
        click(tagRoot, "高血压");
        // The toolbar's right text confirms the choice; its result code and intent are then passed
        // back as the answer to the recorded request.
        tags.toolbar_right_txt.performClick();
        shadowOf(diagnose).receiveResult(asked.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The second info text of the team config.
        LinearLayout infos = (LinearLayout) diagnose.findViewById(R.id.ll_container);
        // Child 1 of ll_container is the second info, 舌象; its content text opens the editor.
        infos.getChildAt(1).findViewById(R.id.txt_content).performClick();
        asked = shadowOf(diagnose).getNextStartedActivityForResult();
        EditDiagnoseInfoActivity info = Robolectric.buildActivity(EditDiagnoseInfoActivity.class, asked.intent).setup().get();
        click(info.getWindow().getDecorView(), "红");
        // Choosing 红 and 薄 gives the content "红薄": the picked options joined with no separator.
        click(info.getWindow().getDecorView(), "薄");
        tap(info, R.id.btn_go_next);
        shadowOf(diagnose).receiveResult(asked.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());

        ((EditText) diagnose.findViewById(R.id.et_new_doctor)).setText("王医生");
        ((EditText) diagnose.findViewById(R.id.et_diagnose_des)).setText("血压控制欠佳");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the double-tap filter
        tap(diagnose, R.id.btn_go_next);
        // The reports map holds the one report added above, so its first value is that report.
        waitFor("the report's diagnosis", () -> !patients().reports.values().iterator().next().all("field_bd_diagnose", "tid").isEmpty());
        PatientRoutes.Entity report = patients().reports.values().iterator().next();
        assertEquals(Collections.singletonList("高血压"), patients().termNames(report.all("field_bd_diagnose", "tid")));
        assertEquals("血压控制欠佳", report.value("field_bd_diagnose_des"));

        // The screen finishing is the signal the test uses that the record has been sent.
        waitFor("the record, sent once the update has answered", () -> diagnose.isFinishing());
        CoreRoutes.Entity record = sentRecord(p);
        assertEquals("diagnose", record.first("field_qz_attachment_type"));
        JSONObject data = new JSONObject(new String(Base64.decode(record.first("field_qz_attachment"), Base64.DEFAULT)))
                .getJSONObject("data");
        assertEquals("高血压", data.getString("diagnose"));
        assertEquals("王医生", data.getString("doctor"));
        JSONArray items = data.getJSONArray("items");
        // Only the edited info, 舌象, is sent as an item; the untouched 脉象 is left out.
        assertEquals(1, items.length());
        assertEquals("舌象", items.getJSONObject(0).getString("title"));
        assertEquals("红薄", items.getJSONObject(0).getString("content"));

        // It renders on the patient's time line.
        tap(hub, R.id.ll_patient_record);
        final PatientRecordActivity records = next(hub, PatientRecordActivity.class);
        waitFor("the diagnosis on the time line", () -> find(records.getWindow().getDecorView(), "高血压") != null);
    }
}
