package com.ex.app.activity;

import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.ex.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.CoreRoutes;
import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RxScaleViewTest extends PatientTest {
    @Test
    public void anAnsweredScaleOpensFromTheTimeLineWithItsAnswers() throws Exception {
        StandInServer.Session me = manager("13800000179");
        PatientRoutes.Entity p = patients().addPatient("1", "吴迪", "0", null);
        patients().addReport(p, "1");
        JSONArray items = new JSONArray()
                .put(new JSONObject().put("type", "单选").put("title", "咳嗽程度").put("options", "无,轻,中,重").put("answer", "中"))
                .put(new JSONObject().put("type", "单选").put("title", "气促").put("options", "无症状,活动后").put("answer", ""));
        JSONObject data = new JSONObject().put("name", "咳嗽量表").put("date", "2026-12-02").put("score", "该量表评分为：3分").put("items", items);
        String payload = new JSONObject().put("mime", "medscale").put("data", data).toString();
        Map<String, String> record = new LinkedHashMap<>();
        record.put("type", "quanzi17");
        record.put("title", "title");
        record.put("field_qz_recipient_type[und][0][value]", "3");
        record.put("field_qz_recipient_id[und][0][value]", p.id);
        record.put("field_qz_visibility[und][0][value]", "0");
        record.put("field_qz_tags[und][0][value]", "102");
        record.put("field_qz_attachment[und][0][value]", Base64.encodeToString(payload.getBytes("UTF-8"), Base64.DEFAULT));
        record.put("field_qz_attachment_type[und][0][value]", "medscale");
        server.part(CoreRoutes.class).put("node", me.user.uid, record);
        PatientInfoActivity hub = openHub(patientList("吴迪"), "吴迪");

        tap(hub, R.id.ll_patient_record);
        final PatientRecordActivity records = next(hub, PatientRecordActivity.class);
        waitFor("the scale on the time line", () -> find(records.getWindow().getDecorView(), "咳嗽量表") != null);
        click(records.getWindow().getDecorView(), "咳嗽量表");
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(ScaleActivity.class.getName(), open.getComponent().getClassName());

        ScaleActivity shown = Robolectric.buildActivity(ScaleActivity.class, open).setup().get();
        View rows = shown.findViewById(R.id.listview);
        assertNotNull("the answer is shown", find(rows, "答案：中"));
        assertNull("an unanswered question is left out", find(rows, "气促"));
        assertEquals("2026-12-02", text(shown, R.id.txt_date));
    }
}
