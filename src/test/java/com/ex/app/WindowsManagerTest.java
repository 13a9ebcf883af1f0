/*
 * Checks that a doctor of team 1 who is also in the team's adminUids becomes
 * UserUtil.ROLE_DOCTOR_MANAGER and gets the manager tiles. It also checks that this user still
 * sees a patient with no attending doctor while the team hides patients. Only the two manager-only
 * tiles are clicked.
 */
package com.ex.app;

import android.content.Intent;

import com.ex.app.utils.UserUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WindowsManagerTest extends ShellTest {
    @Test
    public void teamAdminSeesManagerTilesAndAllTeamPatients() throws Exception {
        cacheUser("13800000012", u -> {
            shell().addDoctor(u, "1");
            // Inside the callback, this is the only setup step that differs from the plain doctor
            // test.
            shell().teams.get("1").adminUids.add(u.uid);
        });
        // The team hides patients from their non-attending doctors, but not from its managers.
        shell().teams.get("1").config.put("field_teamconfig_hide_patient", "1");
        shell().addPatient("1", "赵六", "");
        WindowsActivity main = startMain("赵六病历");

        assertEquals(UserUtil.ROLE_DOCTOR_MANAGER, UserUtil.role);
        // Against the doctor's list, 随访 is gone, and 分组设置, 临时患者 and 会诊安排 sit between 我的分组 and 资讯.
        assertEquals(Arrays.asList("", "消息", "诊疗", "患者管理", "我的团队", "我的分组", "分组设置", "临时患者", "会诊安排",
                "资讯", "添加患者", "帮助", "客服", "设置", "个人中心", "赵六病历"), titles(main));
        Map<String, String> screens = new LinkedHashMap<>();
        screens.put("分组设置", "com.ex.app.activity.TeamGroupSettingActivity");
        screens.put("临时患者", "com.ex.app.activity.TemporaryPatientActivity");
        for (Map.Entry<String, String> e : screens.entrySet()) {
            tile(main, e.getKey()).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(e.getKey(), e.getValue(), started.getComponent().getClassName());
        }
    }
}
