package com.ex.app.activity;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RxCheckListViewTest extends PatientTest {
    @Test
    public void anUploadedCheckListOpensFromTheTimeLineWithItsAnswers() throws Exception {
        StandInServer.Session me = manager("13800000172");
        PatientRoutes.Entity p = patients().addPatient("1", "李雷", "0", null);
        patients().addReport(p, "1");
        JSONArray items = new JSONArray()
                .put(new JSONObject().put("type", "填空").put("title", "血压").put("unit", "mmHg").put("answer", "135"))
                .put(new JSONObject().put("type", "单选").put("title", "尿蛋白").put("options", "阴性,阳性").put("answer", ""));
        JSONObject data = new JSONObject().put("name", "术后复查").put("date", "2026-12-01").put("remark", "按时服药").put("items", items);
        String payload = new JSONObject().put("mime", "medcheck").put("data", data).toString();
        Map<String, String> record = new LinkedHashMap<>();
        record.put("type", "quanzi17");
        record.put("title", "title");
        record.put("field_qz_recipient_type[und][0][value]", "3");
        record.put("field_qz_recipient_id[und][0][value]", p.id);
        record.put("field_qz_visibility[und][0][value]", "0");
        record.put("field_qz_tags[und][0][value]", "101");
        record.put("field_qz_attachment[und][0][value]", Base64.encodeToString(payload.getBytes("UTF-8"), Base64.DEFAULT));
        record.put("field_qz_attachment_type[und][0][value]", "medcheck");
        server.part(CoreRoutes.class).put("node", me.user.uid, record);
        PatientInfoActivity hub = openHub(patientList("李雷"), "李雷");

        tap(hub, R.id.ll_patient_record);
        final PatientRecordActivity records = next(hub, PatientRecordActivity.class);
        waitFor("the check list on the time line", () -> find(records.getWindow().getDecorView(), "术后复查") != null);
        click(records.getWindow().getDecorView(), "术后复查");
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(CheckListActivity.class.getName(), open.getComponent().getClassName());

        CheckListActivity shown = Robolectric.buildActivity(CheckListActivity.class, open).setup().get();
        View rows = shown.findViewById(R.id.listview);
        assertEquals("135", ((EditText) rows.findViewById(R.id.et_answer)).getText().toString());
        assertNull("an unanswered item is left out", find(rows, "尿蛋白"));
        assertEquals("按时服药", ((EditText) shown.findViewById(R.id.et_remark)).getText().toString());
        assertEquals("2026-12-01", text(shown, R.id.txt_date));
    }
}
