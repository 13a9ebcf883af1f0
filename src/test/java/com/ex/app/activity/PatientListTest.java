/*
 * Checks that a manager can open a team patient from the list. 张三, reported with value 1, is
 * listed, while 李四, reported with value 4, is not. 张三's hub shows 男 for sex code 0. Its edit
 * button offers six record sections plus 取消.
 */
package com.ex.app.activity;

import com.ex.app.R;

import org.junit.Test;

import java.util.Arrays;

import standin.PatientRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PatientListTest extends PatientTest {
    @Test
    public void managerOpensAPatientOfTheTeamWithItsMenus() throws Exception {
        manager("13800000101");
        PatientRoutes.Entity zhang = patients().addPatient("1", "张三", "0", "1980-05-01");
        patients().addReport(zhang, "1");
        patients().addReport(patients().addPatient("1", "李四", "1", null), "4");

        PatientManageActivity list = patientList("张三");
        // Only reports the team agreed to are listed.
        assertNull(find(list.findViewById(R.id.lv), "李四"));
        PatientInfoActivity hub = openHub(list, "张三");
        assertEquals("男", text(hub, R.id.family_member_sex));

        tap(hub, R.id.txt_edit);
        // The bottom menu's entries are collected in view order, so the sections must appear
        // exactly in this order.
        assertEquals(Arrays.asList("登记编号", "基本信息", "既往史", "个人史", "婚育史", "家族史", "取消"), menu());
    }
}
