/*
 * Checks that an outside doctor of team 1, under field_teamconfig_hide_patient, sees 孙七, whose
 * third argument is its own uid, but gets no tile for 周八.
 */
package com.ex.app;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class WindowsOutsideDoctorTest extends ShellTest {
    @Test
    public void outsideDoctorSeesOutsideTilesAndOwnPatientsWhenTheTeamHidesOthers() throws Exception {
        cacheUser("13800000013", u -> {
            shell().addOutsideDoctor(u, "1");
            shell().addPatient("1", "孙七", u.uid);
        });
        shell().teams.get("1").config.put("field_teamconfig_hide_patient", "1");
        shell().addPatient("1", "周八", "");
        WindowsActivity main = startMain("孙七病历");

        // Compared with the doctor's list, 我的分组, 随访 and 添加患者 are missing.
        assertEquals(Arrays.asList("", "消息", "诊疗", "患者管理", "我的团队", "资讯", "帮助", "客服", "设置", "个人中心",
                "孙七病历"), titles(main));
    }
}
