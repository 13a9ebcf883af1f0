/*
 * Follows a doctor filling in a team scale of two single-choice questions for a patient: sending
 * with one left open is refused and stores nothing, while answering it lets the record go out with
 * its score, which also shows on the time line.
 */
package com.ex.app.activity;

import android.util.Base64;
import android.view.View;
import android.widget.ListView;

import com.ex.app.R;

import org.json.JSONObject;
import org.junit.Test;

import standin.CoreRoutes;
import standin.PatientRoutes;
import standin.RxRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RxScaleTest extends PatientTest {
    @Test
    public void doctorAnswersAScaleWhichIsScoredAndShownOnTheTimeLine() throws Exception {
        manager("13800000177");
        server.part(RxRoutes.class).addScale("1", "咳嗽-呼吸困难评分量表", "近一周")
                .question("单选", "咳嗽程度", "无,轻,中,重", "0")
                .question("单选", "气促", "无症状,活动后,静息时", "0");
        PatientRoutes.Entity p = patients().addPatient("1", "周宁", "0", null);
        patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList("周宁"), "周宁");

        tap(hub, R.id.ll_patient_record);
        PatientRecordActivity records = next(hub, PatientRecordActivity.class);
        tap(records, R.id.txt_scale);
        final SuiFangPatientActivity forms = next(records, SuiFangPatientActivity.class);
        waitFor("the team's scales", () -> find(forms.getWindow().getDecorView(), "咳嗽-呼吸困难评分量表") != null);
        clickRow((ListView) forms.findViewById(R.id.listview_scale), "咳嗽-呼吸困难评分量表");
        chooseMenu("我来填写");
        final ScaleActivity scale = next(forms, ScaleActivity.class);
        final View rows = scale.findViewById(R.id.listview);
        // Waiting for the last option of the last question means both questions' rows are on
        // screen.
        waitFor("the questions", () -> find(rows, "静息时") != null);

        // A required question left open is refused.
        click(rows, "中");
        pause();
        tap(scale, R.id.btn_go_next);
        // The refusal is a toast, and the empty record list shows that nothing reached the server.
        assertToast("您有必填项未填写");
        assertTrue(patients().recordsOf(p.id).isEmpty());

        click(rows, "静息时");
        pause();
        tap(scale, R.id.btn_go_next);
        CoreRoutes.Entity record = sentRecord(p);
        assertEquals("medscale", record.first("field_qz_attachment_type"));
        JSONObject data = new JSONObject(new String(Base64.decode(record.first("field_qz_attachment"), Base64.DEFAULT)))
                .getJSONObject("data");
        // The score goes into the data as a full sentence, the same text the time line shows
        // below.
        assertEquals("该量表评分为：6分", data.getString("score"));
        // Items keep question order, so index 1 is the second question with its answer.
        assertEquals("静息时", data.getJSONArray("items").getJSONObject(1).getString("answer"));

        tap(hub, R.id.ll_patient_record);
        final PatientRecordActivity again = next(hub, PatientRecordActivity.class);
        waitFor("the scored scale on the time line", () -> find(again.getWindow().getDecorView(), "该量表评分为：6分") != null);
    }
}
