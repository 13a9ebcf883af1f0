/*
 * Tests the Chinese medicine prescription form. The first case loads a set prescription of two
 * herbs, adds a third herb from the catalogue, raises one herb by one and deletes another after
 * confirming, picks the doctor and sends, then checks the decoded record and its line on the time
 * line. The second checks that the plus button counts on from a typed amount. The static helpers
 * build a set prescription row, find a herb's row view, and tap inside a row and then run the main
 * looper.
 */
package com.ex.app.activity;

import android.os.Looper;
import android.util.Base64;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.ex.app.view.ItemChengfangItem;

import com.ex.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.CoreRoutes;
import standin.PatientRoutes;
import standin.RxRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RxChineseMedicineTest extends PatientTest {
    @Test
    public void doctorPrescribesASetPrescriptionWithChangedHerbs() throws Exception {
        StandInServer.Session me = manager("13800000176");
        RxRoutes rx = server.part(RxRoutes.class);
        // The herb catalogue holds only 黄芪, which the medicine chooser offers later.
        rx.addMedicine(rx.herbs, "field_yc_id", "field_yc_name", "黄芪", "field_yc_unit", "g");
        RxRoutes.Form set = rx.addPrescription("四君子汤");
        herb(set, "人参", "10");
        herb(set, "白术", "9");
        PatientRoutes.Entity p = patients().addPatient("1", "孙立", "1", null);
        patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList("孙立"), "孙立");

        final AddChineseMedicineActivity add = prescriptionForm(hub, "中药", AddChineseMedicineActivity.class);
        final View root = add.getWindow().getDecorView();

        pause();
        tap(add, R.id.txt_choose_chengfang);
        pick(add, ChooseChengfangActivity.class, "四君子汤");
        waitFor("the set prescription's herbs", () -> find(root, "白术") != null);
        pause();
        tap(add, R.id.txt_choose_medicine);
        pick(add, ChooseMedicineActivity.class, "黄芪");
        // ll_yc_add raises 人参 from 10 to 11, the volume asserted below.
        tap(row(root, "人参"), R.id.ll_yc_add);
        // txt_yc_del asks first; the positive button of the latest dialog confirms, and the looper
        // is idled so the removal has run.
        tap(row(root, "白术"), R.id.txt_yc_del);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pause();
        tap(add, R.id.txt_choose_doctor);
        pick(add, ChooseDoctorActivity.class, me.user.nickname);
        pause();
        tap(add, R.id.btn_go_next);

        CoreRoutes.Entity record = sentRecord(p);
        assertEquals("medicine_chinese", record.first("field_qz_attachment_type"));
        JSONObject data = new JSONObject(new String(Base64.decode(record.first("field_qz_attachment"), Base64.DEFAULT)))
                .getJSONObject("data");
        assertEquals("四君子汤", data.getString("name"));
        assertEquals(me.user.nickname, data.getString("doctor"));
        org.json.JSONArray items = data.getJSONArray("items");
        // Two items remain: 人参 at 11, which is 10 plus one, and the added 黄芪 second; 白术 was
        // deleted.
        assertEquals(2, items.length());
        assertEquals("人参", items.getJSONObject(0).getString("name"));
        assertEquals("11", items.getJSONObject(0).getString("volume"));
        assertEquals("黄芪", items.getJSONObject(1).getString("name"));
        assertEquals("9", items.getJSONObject(1).getString("volume"));

        tap(hub, R.id.ll_patient_record);
        final PatientRecordActivity again = next(hub, PatientRecordActivity.class);
        // The time line renders the prescription as its name, then each herb with its volume and
        // unit, comma-separated.
        waitFor("the prescription on the time line",
                () -> find(again.getWindow().getDecorView(), "四君子汤：人参 11g,黄芪 9g。") != null);
    }

    @Test
    public void aTypedHerbCountIsWhereThePlusButtonCountsOn() throws Exception {
        manager("13800000178");
        herb(server.part(RxRoutes.class).addPrescription("四君子汤"), "人参", "10");
        PatientRoutes.Entity p = patients().addPatient("1", "孙立", "1", null);
        patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList("孙立"), "孙立");
        final AddChineseMedicineActivity add = prescriptionForm(hub, "中药", AddChineseMedicineActivity.class);
        final View root = add.getWindow().getDecorView();
        // As its set-prescription button does, without the tap filter that the other case's taps hold.
        add.startActivityForResult(new Intent(add, ChooseChengfangActivity.class), 201);
        pick(add, ChooseChengfangActivity.class, "四君子汤");
        waitFor("the set prescription's herbs", () -> find(root, "人参") != null);

        EditText count = (EditText) row(root, "人参").findViewById(R.id.txt_psp_item_volume);
        // The typed "15" must be what the plus button counts from, so one tap gives 16, not 11
        // from the loaded 10.
        count.setText("15");
        tap(row(root, "人参"), R.id.ll_yc_add);
        assertEquals("16", count.getText().toString());
    }

    /**
     * Rows are LinkedHashMaps, so their keys keep insertion order; every herb is given in grams.
     */
    private static void herb(RxRoutes.Form set, String name, String volume) {
        java.util.Map<String, String> row = new java.util.LinkedHashMap<>();
        row.put("field_yc_name", name);
        row.put("field_psp_item_volume", volume);
        row.put("field_yc_unit", "g");
        set.items.add(row);
    }

    /** The herb's row on the prescription. */
    private static View row(View root, String herb) {
        // Climbs from the view showing the herb's name through its parents to the
        // ItemChengfangItem that holds it; the name must be on screen and inside such a row.
        View v = find(root, herb);
        while (!(v instanceof ItemChengfangItem)) v = (View) v.getParent();
        return v;
    }

    /**
     * This overload taps a view inside a row rather than an activity, and idles the main looper so
     * work posted by the click has run before the test goes on.
     */
    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
