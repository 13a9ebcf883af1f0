package com.ex.app.activity;


import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TeamMembersTest extends TeamTest {
    @Test
    public void theTeamPageListsTheDoctorsOfTheTeam() throws Exception {
        doctor("13800000821");
        colleague("13800000822", "王医生", "1");
        colleague("13800000823", "赵医生", "2");

        TeamActivity page = teamPage("王医生");
        List<String> shown = texts(page.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("用户0821"));
        assertFalse(shown.toString(), shown.contains("赵医生"));
    }
}
