/*
 * Checks under Robolectric that a doctor of team 1 gets the main window's tiles in a fixed order,
 * ending with one record tile per team patient, and that each listed tile starts its screen. The
 * user's own patient is added inside the cacheUser callback, and the second patient is added after
 * it with an empty third argument. Each click is paired with one read of the next started intent,
 * so the reads stay in step with the clicks.
 */
package com.ex.app;

import android.content.Intent;

import com.ex.app.activity.PatientInfoActivity;
import com.ex.app.somenew.MapItem;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.ShellRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WindowsDoctorTest extends ShellTest {
    @Test
    public void doctorSeesConfigTilesAndPatientsAndEachTileOpensItsScreen() throws Exception {
        cacheUser("13800000011", u -> {
            shell().addDoctor(u, "1");
            shell().addPatient("1", "张三", u.uid);
        });
        // The team has no field_teamconfig_hide_patient, so this patient still gets a tile for the
        // doctor, as the last expected title shows.
        ShellRoutes.Patient other = shell().addPatient("1", "李四", "");
        WindowsActivity main = startMain("李四病历");

        // The exact list is compared, so adding, dropping or reordering a tile breaks this check;
        // the first tile's title is empty.
        assertEquals(Arrays.asList("", "消息", "诊疗", "患者管理", "我的团队", "我的分组", "资讯", "随访", "添加患者",
                "帮助", "客服", "设置", "个人中心", "张三病历", "李四病历"), titles(main));

        // Insertion order fixes the click order, and each tile's title doubles as its assertion
        // message.
        Map<String, String> screens = new LinkedHashMap<>();
        screens.put("消息", "com.ez08.module.chat.activity.ChatActivity");
        screens.put("诊疗", "com.dorvitro.app.activity.ZhenliaoActivity");
        screens.put("患者管理", "com.ex.app.activity.PatientManageActivity");
        screens.put("我的团队", "com.ex.app.activity.TeamActivity");
        screens.put("我的分组", "com.ex.app.activity.DoctorPatientTeamActivity");
        screens.put("资讯", "com.ex.app.activity.DoctorNewsActivity");
        screens.put("随访", "com.ex.app.activity.SuiFangActivity");
        screens.put("添加患者", "com.ex.app.activity.AddPatientActivity");
        screens.put("帮助", "com.ex.app.activity.HelpActivity");
        screens.put("客服", "com.ex.app.activity.KefuCenterActivity");
        screens.put("设置", "com.ex.app.activity.SystemSettingActivity");
        screens.put("个人中心", "com.ez08.module.auth.activity.PersonCenterActivity");
        for (Map.Entry<String, String> e : screens.entrySet()) {
            tile(main, e.getKey()).performClick();
            // Takes the intent off the shadow's queue, so the next round of the loop cannot see
            // this one.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(e.getKey(), e.getValue(), started.getComponent().getClassName());
        }

        tile(main, "李四病历").performClick();
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(PatientInfoActivity.class.getName(), record.getComponent().getClassName());
        // The record tile passes its row as a MapItem under "cell", and its field_patient_nid must
        // be the added patient's nid.
        assertEquals(other.nid, ((MapItem) record.getSerializableExtra("cell")).getMap().get("field_patient_nid"));
    }
}
