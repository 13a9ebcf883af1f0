/*
 * Drives the western-medicine prescription form end to end. A drug is put in the server's
 * catalogue, picked on the form, given a dose, a frequency and a doctor, and submitted. The first
 * submit has no single dose, so it must be refused with a toast and the form must stay open. After
 * a single dose is chosen, the record sent for the patient carries every choice in a
 * Base64-encoded JSON attachment, and the time line shows a summary line for it.
 */
package com.ex.app.activity;

import android.util.Base64;
import android.view.View;

import com.ex.app.R;

import org.json.JSONObject;
import org.junit.Test;

import standin.CoreRoutes;
import standin.PatientRoutes;
import standin.RxRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class RxWesternMedicineTest extends PatientTest {
    @Test
    public void doctorPrescribesAWesternDrugAndTheDoseCheckRefusesAMissingSingleDose() throws Exception {
        StandInServer.Session me = manager("13800000175");
        RxRoutes rx = server.part(RxRoutes.class);
        // Each comma-separated option list becomes a set of choices on the form, so 100mg, 1片 and
        // 一天一次 below are the first options of their lists.
        rx.addMedicine(rx.westMedicines, "field_xy_id", "field_xy_trade_name", "拜阿司匹灵", "field_xy_name", "阿司匹林肠溶片",
                "field_xy_function", "抗血小板", "field_xy_dose", "100mg,300mg", "field_xy_single_dose", "1片,2片",
                "field_xy_operating_frequency", "一天一次,一天两次", "field_xy_decrement_rule", "");
        PatientRoutes.Entity p = patients().addPatient("1", "钱进", "1", null);
        patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList("钱进"), "钱进");

        final AddWesternMedicineActivity add = prescriptionForm(hub, "西药", AddWesternMedicineActivity.class);
        final View root = add.getWindow().getDecorView();

        tap(add, R.id.txt_add_medicine);
        pick(add, ChooseMedicineActivity.class, "拜阿司匹灵");
        waitFor("the drug on the prescription", () -> find(root, "100mg") != null);
        click(root, "100mg");
        click(root, "一天一次");
        pause();
        tap(add, R.id.txt_choose_doctor);
        pick(add, ChooseDoctorActivity.class, me.user.nickname);
        pause();
        tap(add, R.id.btn_go_next);
        // The single dose is the only choice not made yet, so this toast comes from that check and
        // the activity must not be finishing.
        assertToast("药品的单次剂量必须选择");
        assertEquals(false, add.isFinishing());

        click(root, "1片");
        pause();
        tap(add, R.id.btn_go_next);
        CoreRoutes.Entity record = sentRecord(p);
        assertEquals("medicine_west", record.first("field_qz_attachment_type"));
        // The attachment is Base64 text of a JSON object whose data member holds the doctor and
        // the items list.
        JSONObject data = new JSONObject(new String(Base64.decode(record.first("field_qz_attachment"), Base64.DEFAULT)))
                .getJSONObject("data");
        assertEquals(me.user.nickname, data.getString("doctor"));
        JSONObject drug = data.getJSONArray("items").getJSONObject(0);
        assertEquals("拜阿司匹灵", drug.getString("name"));
        assertEquals("100mg", drug.getString("dose"));
        assertEquals("1片", drug.getString("single_dose"));
        assertEquals("一天一次", drug.getString("operating_frequency"));

        tap(hub, R.id.ll_patient_record);
        final PatientRecordActivity again = next(hub, PatientRecordActivity.class);
        // The time line sums up the drug as its name, then the frequency, then the single dose.
        waitFor("the prescription on the time line", () -> find(again.getWindow().getDecorView(), "拜阿司匹灵:一天一次，每次1片，") != null);
    }
}
