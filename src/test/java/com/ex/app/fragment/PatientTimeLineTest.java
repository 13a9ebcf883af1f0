/*
 * Opens the patient record screen directly for a patient who has agreed, and checks what a doctor
 * can do there: the list request it sends, the visible action bar, and where each action leads.
 * The static fields of PatientInfoActivity are set before the screen is built because the screen's
 * intent carries no patient. The local find searches the dialog's view tree for a text view with
 * an exact text.
 */
package com.ex.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.ShellTest;
import com.ex.app.activity.AddWesternMedicineActivity;
import com.ex.app.activity.PatientInfoActivity;
import com.ex.app.activity.PatientRecordActivity;
import com.ex.app.activity.PublishCaseActivity;
import com.ex.app.activity.SuiFangPatientActivity;
import com.ez08.drupal.EZDrupalEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.ShellRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PatientTimeLineTest extends ShellTest {
    @Test
    public void doctorSeesTheRecordListAndItsActionsForAnAgreedPatient() throws Exception {
        // A one-element array carries the patient out of the lambda that sets up the cached user.
        final ShellRoutes.Patient[] patient = new ShellRoutes.Patient[1];
        cacheUser("13800000024", u -> {
            shell().addDoctor(u, "1");
            patient[0] = shell().addPatient("1", "张三", u.uid);
        });
        startMain("张三病历");
        // As PatientInfoActivity leaves them once the patient's pack is loaded: the patient agreed.
        PatientInfoActivity.patientNid = patient[0].nid;
        PatientInfoActivity.bdEzDrupalEntity = new EZDrupalEntity("{\"id\":\"" + patient[0].bdId + "\",\"field_bd_isagree\":\"1\"}");
        // The intent has no extras, so the patient comes only from the static fields set above.
        PatientRecordActivity record = Robolectric.buildActivity(PatientRecordActivity.class,
                new Intent(app(), PatientRecordActivity.class)).setup().get();

        // Awaiting this exact query means the screen has sent its first list request before the
        // buttons are checked.
        waitFor("the record list request", () -> server.log.contains(
                "GET /qz-items-doctor?rtype=3&rid=" + patient[0].nid + "&tid=&page=0"));
        assertEquals(View.VISIBLE, record.findViewById(R.id.ll_buttom_bt).getVisibility());

        click(record.findViewById(R.id.txt_add_record));
        assertEquals(PublishCaseActivity.class.getName(), shadowOf(record).getNextStartedActivity().getComponent().getClassName());
        click(record.findViewById(R.id.txt_check));
        Intent check = shadowOf(record).getNextStartedActivity();
        assertEquals(SuiFangPatientActivity.class.getName(), check.getComponent().getClassName());
        // The check entry passes type 0 and the scale entry passes type 1; only the first intent's
        // target class is asserted.
        assertEquals(0, check.getIntExtra("type", -1));
        click(record.findViewById(R.id.txt_scale));
        assertEquals(1, shadowOf(record).getNextStartedActivity().getIntExtra("type", -1));

        // The team prescribes Chinese medicine too (hide_chinesemed "1"): a menu of three kinds.
        click(record.findViewById(R.id.txt_kaiyao));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        click(find((ViewGroup) menu.getWindow().getDecorView(), "西药"));
        assertEquals(AddWesternMedicineActivity.class.getName(), shadowOf(record).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text, or null
     * if none matches.
     */
    private static View find(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return child;
            if (child instanceof ViewGroup) {
                View found = find((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
