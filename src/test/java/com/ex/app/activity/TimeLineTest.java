/*
 * Puts a record node for the patient on the server and checks that the hub's record entry opens
 * the time line showing the node's text.
 */
package com.ex.app.activity;

import com.ex.app.R;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.CoreRoutes;
import standin.PatientRoutes;
import standin.StandInServer;

public class TimeLineTest extends PatientTest {
    @Test
    public void theHubOpensThePatientsHealthRecords() throws Exception {
        StandInServer.Session me = manager("13800000117");
        PatientRoutes.Entity p = patients().addPatient("1", "秦庚", "0", null);
        patients().addReport(p, "1");
        // Keys follow the field[und][0][value] form. The recipient id is the patient's id, which
        // ties the node to that patient's records.
        Map<String, String> record = new LinkedHashMap<>();
        record.put("type", "quanzi17");
        record.put("title", "title");
        record.put("field_qz_recipient_type[und][0][value]", "3");
        record.put("field_qz_recipient_id[und][0][value]", p.id);
        record.put("field_qz_visibility[und][0][value]", "0");
        record.put("field_qz_text[und][0][value]", "咳嗽三天");
        record.put("field_qz_tags[und][0][value]", "106");
        // The node is stored as created by the manager's uid.
        server.part(CoreRoutes.class).put("node", me.user.uid, record);
        PatientInfoActivity hub = openHub(patientList("秦庚"), "秦庚");

        tap(hub, R.id.ll_patient_record);
        final PatientRecordActivity records = next(hub, PatientRecordActivity.class);
        waitFor("the record on the time line", () -> find(records.getWindow().getDecorView(), "咳嗽三天") != null);
    }
}
