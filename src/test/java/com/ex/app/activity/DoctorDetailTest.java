package com.ex.app.activity;

import org.junit.Test;

import java.util.List;

import standin.ShellRoutes;

import static org.junit.Assert.assertTrue;

public class DoctorDetailTest extends TeamTest {
    @Test
    public void aMembersRowOnTheTeamPageOpensTheDoctorsDetail() throws Exception {
        doctor("13800000824");
        ShellRoutes.Doctor wang = colleague("13800000825", "王医生", "1");
        // These values are set on the server's doctor record before any screen opens, so the
        // detail screen can only get them from the server.
        wang.skill = "高血压";
        wang.describe = "主任医师，从医二十年";

        TeamActivity page = teamPage("王医生");
        click(page.getWindow().getDecorView(), "王医生");
        DoctorDetailActivity detail = next(page, DoctorDetailActivity.class);
        List<String> shown = texts(detail.getWindow().getDecorView());
        // The whole text list is passed as the failure message, so a failed check shows what the
        // screen did hold.
        assertTrue(shown.toString(), shown.contains("王医生"));
        assertTrue(shown.toString(), shown.contains("高血压"));
        assertTrue(shown.toString(), shown.contains("主任医师，从医二十年"));
    }
}
