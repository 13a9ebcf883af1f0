/*
 * Uploads a filled check list as a medcheck record and opens it from the patient's time line,
 * checking that the answer, remark and date show and that an item with an empty answer is not
 * listed.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.EditText;

import com.ex.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
        // openUploadedRecord is given the attachment type "medcheck", the tag "101" and the data
        // object, and returns the CheckListActivity it opens.
        CheckListActivity shown = openUploadedRecord(me, p, "李雷", "medcheck", "101", data, CheckListActivity.class);
        View rows = shown.findViewById(R.id.listview);
        assertEquals("135", ((EditText) rows.findViewById(R.id.et_answer)).getText().toString());
        // The second item's answer is empty, so its title must not appear anywhere in the list.
        assertNull("an unanswered item is left out", find(rows, "尿蛋白"));
        assertEquals("按时服药", ((EditText) shown.findViewById(R.id.et_remark)).getText().toString());
        assertEquals("2026-12-01", text(shown, R.id.txt_date));
    }
}
