/*
 * Follows a doctor from the main window's team tile to the team page, then on to the consultation
 * page, whose toolbar must read 会诊.
 */
package com.ex.app.activity;

import com.ex.app.R;
import com.ex.app.WindowsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ConsultationTest extends PatientTest {
    @Test
    public void theTeamPagesConsultationRowOpensTheConsultationPage() throws Exception {
        doctor("13800000813");
        WindowsActivity main = startMain("我的团队");
        click(tile(main, "我的团队"));
        final TeamActivity team = next(main, TeamActivity.class);
        // Waits until the consultation row turns clickable, which the test takes as the sign that
        // the team has loaded, before tapping it.
        waitFor("the team loaded", () -> team.findViewById(R.id.ll_huizhen_group_chat).isClickable());

        tap(team, R.id.ll_huizhen_group_chat);
        ConsultationActivity consultation = next(team, ConsultationActivity.class);
        assertEquals("会诊", text(consultation, R.id.toolbar_title));
    }
}
