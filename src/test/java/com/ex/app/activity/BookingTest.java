package com.ex.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.utils.DateUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.BookingRoutes;
import standin.PatientRoutes;
import standin.ShellRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the booking tests: a patient of team 1 with an agreed report, the way from the
 * patient's hub to a new booking, and the pickers the booking form opens.
 */
public abstract class BookingTest extends PatientTest {

    protected BookingRoutes bookings() {
        return server.part(BookingRoutes.class);
    }

    /** A patient of team 1 whose report the team has agreed to. */
    protected PatientRoutes.Entity reportedPatient(String name) {
        PatientRoutes.Entity p = patients().addPatient("1", name, "0", null);
        patients().addReport(p, "1");
        return p;
    }

    /** The hub's "预约" entry, then the list's "安排会诊": the booking form for a new booking. */
    protected EditServiceActivity newBooking(PatientInfoActivity hub) {
        tap(hub, R.id.ll_patient_add_visit);
        ServiceListActivity list = next(hub, ServiceListActivity.class);
        assertEquals("安排会诊", list.toolbar_right_txt.getText().toString());
        list.toolbar_right_txt.performClick();
        return next(list, EditServiceActivity.class);
    }

    /** Taps the view and confirms the date or time picker it opens with its preset (tomorrow, now). */
    protected static void pickPreset(android.app.Activity a, int id) {
        tap(a, id);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String tomorrow() {
        return DateUtils.getInstance().getTomorrow();
    }

    /**
     * Opens the "choose several doctors" picker from the form, sets each named doctor's box as
     * given (name, true/false, ...), and hands its selection back as 完成 does.
     */
    protected ChooseMoreDoctorActivity chooseDoctors(android.app.Activity form, Object... checks) throws Exception {
        tap(form, R.id.txt_choose_fz_doctor);
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ChooseMoreDoctorActivity.class.getName(), asked.intent.getComponent().getClassName());
        ChooseMoreDoctorActivity picker = Robolectric.buildActivity(ChooseMoreDoctorActivity.class, asked.intent).setup().get();
        final View root = picker.getWindow().getDecorView();
        for (int i = 0; i < checks.length; i += 2) {
            final String name = (String) checks[i];
            waitFor(name + " in the picker", () -> find(root, name) != null);
            box(picker, name).setChecked((Boolean) checks[i + 1]);
        }
        tap(picker, R.id.btn_go_next);
        shadowOf(form).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /** The check box of the doctor's row in the picker. */
    protected static CheckBox box(ChooseMoreDoctorActivity picker, String name) {
        View row = find(picker.getWindow().getDecorView(), name);
        while (!(row instanceof com.ex.app.view.ItemTemporaryDoctor)) row = (View) row.getParent();
        return (CheckBox) row.findViewById(R.id.checkbox);
    }

    /** A booking of the patient kept on the stand-in, as the form would have stored it. */
    protected ShellRoutes.Booking storeBooking(String nid, String date, String serviceType, String money,
            StandInServer.User doctor) {
        ShellRoutes.Booking b = shell().addBooking(nid, money);
        b.date = date;
        b.serviceType = serviceType;
        b.payStatus = money.equals("0") ? "1" : "0";
        b.doctorUids.add(doctor.uid);
        return b;
    }

    /** The main window's "我的预约", then the unpaid booking's "去支付" (ItemService): the pay screen. */
    protected PayActivity payScreen(WindowsActivity main) throws Exception {
        tile(main, "我的预约").performClick();
        ServiceListActivity list = next(main, ServiceListActivity.class);
        final View root = list.getWindow().getDecorView();
        waitFor("the unpaid booking", () -> find(root, "去支付") != null);
        click(root, "去支付");
        return next(list, PayActivity.class);
    }

    /** Waits for the patient's only booking on the stand-in. */
    protected ShellRoutes.Booking booked(final PatientRoutes.Entity patient) throws Exception {
        waitFor("the booking on the stand-in", () -> !bookings().bookingsOf(patient.id).isEmpty());
        List<ShellRoutes.Booking> list = bookings().bookingsOf(patient.id);
        assertEquals(1, list.size());
        return list.get(0);
    }
}
