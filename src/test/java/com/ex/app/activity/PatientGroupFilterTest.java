/*
 * Checks that a doctor can filter the patient list by a team group. 魏甲's report is tagged with
 * group term 31, and 魏乙's carries no group. After 高血压组 is chosen from the 专业分组 tab's popup, 魏乙
 * must leave the list while 魏甲 stays.
 */
package com.ex.app.activity;

import android.view.ViewGroup;
import android.widget.ListView;

import com.ex.app.R;
import com.ex.app.WindowsActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class PatientGroupFilterTest extends PatientTest {
    @Test
    public void doctorShowsOnlyTheTeamGroupHeChooses() throws Exception {
        doctor("13800000132");
        patients().addReport(patients().addPatient("1", "魏甲", "0", null), "1").set("field_bd_group", "tid", "31");
        patients().addReport(patients().addPatient("1", "魏乙", "1", null), "1");
        WindowsActivity main = startMain("患者管理");
        // The group tab is built from the doctor's profile, so both the profile and its team group
        // ids must be loaded before the tile is tapped.
        waitFor("the team's groups", () -> WindowsActivity.doctorMapItem != null
                && WindowsActivity.doctorMapItem.getMap().get("field_tdpz_group_tids") != null);
        tile(main, "患者管理").performClick();
        final PatientManageActivity list = next(main, PatientManageActivity.class);
        waitFor("魏乙 in the list", () -> find(list.findViewById(R.id.lv), "魏乙") != null);

        click(list.findViewById(R.id.expandtab_view), "专业分组");
        ViewGroup groups = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        // The popup's content view holds the group list as its first child.
        clickRow((ListView) groups.getChildAt(0), "高血压组");
        waitFor("only the group's patients", () -> find(list.findViewById(R.id.lv), "魏乙") == null);
        assertNotNull(find(list.findViewById(R.id.lv), "魏甲"));
    }
}
