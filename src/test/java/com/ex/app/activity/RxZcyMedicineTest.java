/*
 * Tests the patent-medicine prescription form with a drug put in the server's catalogue. The first
 * case picks the drug, chooses a frequency, a per-dose amount and a doctor, and submits. It then
 * reads the Base64 JSON attachment of the record sent for the patient and finds the summary on the
 * time line. The second case opens the picker directly and checks that the four-tablet choice is
 * stored under field_zcy_volume in the form's static item list.
 */
package com.ex.app.activity;

import android.content.Intent;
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

public class RxZcyMedicineTest extends PatientTest {
    @Test
    public void doctorPrescribesAPatentMedicineFromTheCatalogue() throws Exception {
        StandInServer.Session me = manager("13800000174");
        RxRoutes rx = server.part(RxRoutes.class);
        rx.addMedicine(rx.zcyMedicines, "field_zcy_id", "field_zcy_name", "六味地黄丸", "field_zcy_function", "滋阴补肾");
        PatientRoutes.Entity p = patients().addPatient("1", "宋佳", "1", null);
        patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList("宋佳"), "宋佳");

        final AddZcyMedicineActivity add = prescriptionForm(hub, "中成药", AddZcyMedicineActivity.class);
        final View root = add.getWindow().getDecorView();

        tap(add, R.id.txt_add_medicine);
        pick(add, ChooseMedicineActivity.class, "六味地黄丸");
        // The frequency options appear only once the picked drug is on the form, so this wait
        // marks the return from the picker.
        waitFor("the drug on the prescription", () -> find(root, "一天三次") != null);
        click(root, "一天三次");
        click(root, "一次两片");
        pause();
        tap(add, R.id.txt_choose_doctor);
        pick(add, ChooseDoctorActivity.class, me.user.nickname);
        pause();
        tap(add, R.id.btn_go_next);

        CoreRoutes.Entity record = sentRecord(p);
        assertEquals("medicine_chinesepill", record.first("field_qz_attachment_type"));
        JSONObject data = new JSONObject(new String(Base64.decode(record.first("field_qz_attachment"), Base64.DEFAULT)))
                .getJSONObject("data");
        assertEquals(me.user.nickname, data.getString("doctor"));
        JSONObject drug = data.getJSONArray("items").getJSONObject(0);
        assertEquals("六味地黄丸", drug.getString("name"));
        // The per-dose choice is sent as volume and the frequency as use_cycle.
        assertEquals("一次两片", drug.getString("volume"));
        assertEquals("一天三次", drug.getString("use_cycle"));

        tap(hub, R.id.ll_patient_record);
        final PatientRecordActivity again = next(hub, PatientRecordActivity.class);
        waitFor("the prescription on the time line", () -> find(again.getWindow().getDecorView(), "六味地黄丸:一天三次，一次两片，") != null);
    }

    @Test
    public void theFourthDoseIsFourTablets() throws Exception {
        // This case checks only the stored per-dose value, so it needs no doctor and no submit.
        manager("13800000183");
        RxRoutes rx = server.part(RxRoutes.class);
        rx.addMedicine(rx.zcyMedicines, "field_zcy_id", "field_zcy_name", "六味地黄丸", "field_zcy_function", "滋阴补肾");
        patients().addReport(patients().addPatient("1", "宋佳", "1", null), "1");
        AddZcyMedicineActivity add = prescriptionForm(openHub(patientList("宋佳"), "宋佳"), "中成药", AddZcyMedicineActivity.class);
        final View root = add.getWindow().getDecorView();

        // As its add button does, without the tap filter that the other case's taps hold.
        add.startActivityForResult(new Intent(add, ChooseMedicineActivity.class).putExtra("type", "2"), 202);
        pick(add, ChooseMedicineActivity.class, "六味地黄丸");
        waitFor("the drug on the prescription", () -> find(root, "一天三次") != null);
        click(root, "一次四片");
        pause();
        // mapItems is a static list on the activity. Its first item is the drug on the form, and
        // that item's map holds the chosen volume.
        assertEquals("一次四片", AddZcyMedicineActivity.mapItems.get(0).getMap().get("field_zcy_volume"));
    }
}
