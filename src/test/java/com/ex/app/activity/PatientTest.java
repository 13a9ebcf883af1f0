package com.ex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.ShellTest;
import com.ex.app.WindowsActivity;
import com.ex.app.view.BottomMenuDialog;
import com.ez08.module.qz17.service.SendNodeService;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.CoreRoutes;
import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the patient screens' tests: doctors, managers and patients on the stand-in, the
 * way from the main window to a patient's hub, and finding rows, menu entries and texts on screen.
 */
public abstract class PatientTest extends ShellTest {

    protected PatientRoutes patients() {
        return server.part(PatientRoutes.class);
    }

    /** A team manager (admin and doctor of team 1) kept logged in; the team uses the stand-in's vocabularies. */
    protected StandInServer.Session manager(String mobile) throws Exception {
        patients().useVocabularies("1");
        return cacheUser(mobile, u -> {
            shell().addDoctor(u, "1");
            shell().teams.get("1").adminUids.add(u.uid);
        });
    }

    /** A doctor of team 1 kept logged in. */
    protected StandInServer.Session doctor(String mobile) throws Exception {
        patients().useVocabularies("1");
        return cacheUser(mobile, u -> shell().addDoctor(u, "1"));
    }

    /** A patient-side user kept logged in. */
    protected StandInServer.Session patientUser(String mobile) throws Exception {
        patients().useVocabularies("1");
        return cacheUser(mobile, u -> { });
    }

    /** From the main window's "患者管理" tile to the patient list, until it shows the patient. */
    protected PatientManageActivity patientList(String patientName) throws Exception {
        WindowsActivity main = startMain("患者管理");
        // The list builds its group tab from the doctor's info, which the main window loads after the tiles.
        waitFor("the doctor's info", () -> WindowsActivity.doctorMapItem != null);
        tile(main, "患者管理").performClick();
        final PatientManageActivity list = next(main, PatientManageActivity.class);
        waitFor(patientName + " in the list", () -> find(list.findViewById(R.id.lv), patientName) != null);
        return list;
    }

    /** The patient list's row of the patient, tapped: the patient's hub, loaded. */
    protected PatientInfoActivity openHub(PatientManageActivity list, String patientName) throws Exception {
        clickRow((ListView) list.findViewById(R.id.lv), patientName);
        return loaded(next(list, PatientInfoActivity.class), patientName);
    }

    /** Waits until the hub shows the patient's record from the stand-in. */
    protected PatientInfoActivity loaded(final PatientInfoActivity hub, final String patientName) throws Exception {
        waitFor("the hub of " + patientName, () -> PatientInfoActivity.mainEntity != null
                && patientName.equals(text(hub, R.id.txt_patient_name)));
        return hub;
    }

    /** Reloads the hub as a pull (or a PatientEvent) does and waits for the stand-in's answer. */
    protected void refresh(PatientInfoActivity hub, Check check) throws Exception {
        later("the hub to show the change", check);
    }

    /** Waits for the condition while the app's clock runs on (delayed reloads, polling views). */
    protected void later(String what, Check check) throws Exception {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
            return check.ok();
        });
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first view under root showing exactly this text (not an input box's text). */
    protected static View find(View root, String text) {
        if (root == null) return null;
        if (root instanceof TextView && !(root instanceof android.widget.EditText) && root.getVisibility() == View.VISIBLE
                && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Clicks the view under root showing the text (a tag, a cell's text). */
    protected static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) fail("no \"" + text + "\" on screen");
        while (v != null && !v.isClickable()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list row that shows the text. */
    protected static void clickRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (find(row, text) != null) {
                list.performItemClick(row, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + text);
    }

    /** The entries of the bottom menu that is showing. */
    protected static List<String> menu() {
        BottomMenuDialog dialog = (BottomMenuDialog) ShadowDialog.getLatestDialog();
        List<String> entries = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), entries);
        return entries;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Every text shown under root, for messages. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** Taps the entry of the bottom menu that is showing. */
    protected static void chooseMenu(String entry) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry);
    }

    /** The prescription form of a kind, opened from the hub's records through the prescribe menu. */
    protected <T extends Activity> T prescriptionForm(PatientInfoActivity hub, String kind, Class<T> form) {
        tap(hub, R.id.ll_patient_record);
        PatientRecordActivity records = next(hub, PatientRecordActivity.class);
        tap(records, R.id.txt_kaiyao);
        chooseMenu(kind);
        return next(records, form);
    }

    /** Taps a view by id and runs the looper. */
    protected static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The picker the caller started for a result: shown, its row with the text tapped, and its
     * result handed back to the caller as the system would.
     */
    protected <T extends Activity> T pick(Activity caller, Class<T> picker, String row) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        if (asked == null || !picker.getName().equals(asked.intent.getComponent().getClassName())) {
            fail("expected " + picker.getName() + " to start for a result, got " + (asked == null ? null : asked.intent));
        }
        final T shown = org.robolectric.Robolectric.buildActivity(picker, asked.intent).setup().get();
        final View root = shown.getWindow().getDecorView();
        waitFor(row + " in the picker", () -> find(root, row) != null);
        click(root, row);
        shadowOf(caller).receiveResult(asked.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    protected static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Stores a record of the patient as the app uploads it (an attachment of the given mime and tag
     * whose data names it), then opens it from the patient's time line in the screen that shows it.
     */
    protected <T extends Activity> T openUploadedRecord(StandInServer.Session me, PatientRoutes.Entity patient,
            String patientName, String mime, String tag, JSONObject data, Class<T> screen) throws Exception {
        String payload = new JSONObject().put("mime", mime).put("data", data).toString();
        Map<String, String> record = new LinkedHashMap<>();
        record.put("type", "quanzi17");
        record.put("title", "title");
        record.put("field_qz_recipient_type[und][0][value]", "3");
        record.put("field_qz_recipient_id[und][0][value]", patient.id);
        record.put("field_qz_visibility[und][0][value]", "0");
        record.put("field_qz_tags[und][0][value]", tag);
        record.put("field_qz_attachment[und][0][value]", Base64.encodeToString(payload.getBytes("UTF-8"), Base64.DEFAULT));
        record.put("field_qz_attachment_type[und][0][value]", mime);
        server.part(CoreRoutes.class).put("node", me.user.uid, record);
        PatientInfoActivity hub = openHub(patientList(patientName), patientName);

        tap(hub, R.id.ll_patient_record);
        final PatientRecordActivity records = next(hub, PatientRecordActivity.class);
        final String name = data.getString("name");
        waitFor("the record on the time line", () -> find(records.getWindow().getDecorView(), name) != null);
        click(records.getWindow().getDecorView(), name);
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(screen, open).setup().get();
    }

    /** A picture uploaded by the user as the app uploads files (ezfile/create_raw): the stored file's row. */
    protected JSONObject upload(StandInServer.User owner, String name) throws Exception {
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM).addFormDataPart("files[" + name + "]", name,
                RequestBody.create(MediaType.parse("image/jpeg"), name.getBytes("UTF-8"))).build();
        Request upload = new Request.Builder().url("http://127.0.0.1:" + StandInServer.HTTP_PORT + "/userapi/ezfile/create_raw")
                .header("Cookie", server.openSession(owner).cookie).post(body).build();
        return new JSONArray(new OkHttpClient().newCall(upload).execute().body().string()).getJSONObject(0);
    }

    /** Lets the app's clock pass its double-tap filter. */
    protected static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the SendNodeService that the screen started and returns the record it stored for the patient. */
    protected CoreRoutes.Entity sentRecord(final PatientRoutes.Entity patient) throws Exception {
        Intent send = shadowOf(app()).getNextStartedService();
        while (send != null && !SendNodeService.class.getName().equals(send.getComponent().getClassName())) {
            send = shadowOf(app()).getNextStartedService();
        }
        assertNotNull("SendNodeService started", send);
        Robolectric.buildService(SendNodeService.class, send).create().startCommand(0, 1);
        waitFor("the record on the stand-in", () -> !patients().recordsOf(patient.id).isEmpty());
        return patients().recordsOf(patient.id).get(0);
    }
}
