/*
 * Checks that an answered scale record, uploaded for a patient and opened through
 * openUploadedRecord, lists each answered question with its answer and shows the record's date. A
 * question whose answer is empty is left out of the list.
 */
package com.ex.app.activity;

import android.view.View;

import com.ex.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class RxScaleViewTest extends PatientTest {
    @Test
    public void anAnsweredScaleOpensFromTheTimeLineWithItsAnswers() throws Exception {
        StandInServer.Session me = manager("13800000179");
        PatientRoutes.Entity p = patients().addPatient("1", "吴迪", "0", null);
        patients().addReport(p, "1");
        // Two single-choice items: the first has an answer, and the second's answer is the empty
        // string, so the list must omit it.
        JSONArray items = new JSONArray()
                .put(new JSONObject().put("type", "单选").put("title", "咳嗽程度").put("options", "无,轻,中,重").put("answer", "中"))
                .put(new JSONObject().put("type", "单选").put("title", "气促").put("options", "无症状,活动后").put("answer", ""));
        JSONObject data = new JSONObject().put("name", "咳嗽量表").put("date", "2026-12-02").put("score", "该量表评分为：3分").put("items", items);
        ScaleActivity shown = openUploadedRecord(me, p, "吴迪", "medscale", "102", data, ScaleActivity.class);
        View rows = shown.findViewById(R.id.listview);
        assertNotNull("the answer is shown", find(rows, "答案：中"));
        assertNull("an unanswered question is left out", find(rows, "气促"));
        // The date line shows the record's date field as it was sent.
        assertEquals("2026-12-02", text(shown, R.id.txt_date));
    }
}
