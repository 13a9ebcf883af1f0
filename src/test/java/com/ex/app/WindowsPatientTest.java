/*
 * Checks that a user linked to one patient record, as its userUid and as one of its contactUids,
 * gets the patient tiles and a record tile for that record only. Every tile, the record tile
 * included, must start its screen, and both bottom bars are checked last.
 */
package com.ex.app;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.ShellRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WindowsPatientTest extends ShellTest {
    @Test
    public void patientSeesPatientTilesAndOwnRecordsAndEachTileOpensItsScreen() throws Exception {
        cacheUser("13800000014", u -> {
            ShellRoutes.Patient self = shell().addPatient("1", "王五", "");
            self.userUid = u.uid;
            self.contactUids.add(u.uid);
        });
        // This patient of the same team has no link to the user, and the exact title list proves
        // it gets no tile.
        shell().addPatient("1", "别人", "");
        WindowsActivity main = startMain("王五病历");

        assertEquals(Arrays.asList("", "消息", "诊疗", "添加病历", "家庭成员", "我的预约", "医生团队", "帮助", "客服", "设置",
                "个人中心", "王五病历"), titles(main));
        Map<String, String> screens = new LinkedHashMap<>();
        screens.put("消息", "com.ez08.module.chat.activity.ChatActivity");
        screens.put("诊疗", "com.dorvitro.app.activity.ZhenliaoActivity");
        screens.put("添加病历", "com.ex.app.activity.AddPatientByPActivity");
        screens.put("家庭成员", "com.ex.app.activity.PatientFamilyActivity");
        screens.put("我的预约", "com.ex.app.activity.ServiceListActivity");
        screens.put("医生团队", "com.ex.app.activity.TeamActivity");
        screens.put("帮助", "com.ex.app.activity.HelpActivity");
        screens.put("客服", "com.ex.app.activity.KefuCenterActivity");
        screens.put("设置", "com.ex.app.activity.SystemSettingActivity");
        screens.put("个人中心", "com.ez08.module.auth.activity.PersonCenterActivity");
        // Unlike the doctor test, only the record tile's target class is checked here, not its
        // extras.
        screens.put("王五病历", "com.ex.app.activity.PatientInfoActivity");
        for (Map.Entry<String, String> e : screens.entrySet()) {
            tile(main, e.getKey()).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(e.getKey(), e.getValue(), started.getComponent().getClassName());
        }
        // This build (com.dorvitro.app) keeps both bottom bars hidden.
        assertEquals(View.GONE, main.findViewById(R.id.ll_buttom_bt).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_add_record).getVisibility());
    }
}
