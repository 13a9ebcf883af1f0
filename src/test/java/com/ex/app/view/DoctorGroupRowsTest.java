/*
 * Checks the team screen opened from the main window's 我的分组 tile. The team is given a doctor chat
 * id, an all-member chat id and vocabulary terms. Each row must show its group, and a row's
 * doctor-chat control must open TalkActivity1 carrying the doctor chat id. find walks the view
 * tree to reach a row.
 */
package com.ex.app.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ex.app.R;
import com.ex.app.ShellTest;
import com.ex.app.WindowsActivity;
import com.ex.app.activity.DoctorPatientTeamActivity;
import com.ez08.module.chat.activity.TalkActivity1;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DoctorGroupRowsTest extends ShellTest {
    @Test
    public void eachGroupRowShowsItsGroupAndOpensTheDoctorsChat() throws Exception {
        cacheUser("13800000032", u -> shell().addDoctor(u, "1"));
        // The team gets two different chat ids so the assertion can tell which one the control
        // opens; only g-doc is expected.
        shell().teams.get("1").config.put("field_team_doctor_groupchat_id", "g-doc");
        shell().teams.get("1").config.put("field_team_groupchat_id", "g-all");
        server.part(standin.PatientRoutes.class).useVocabularies("1"); // the team's groups, a row each
        // Term 31 gets a description, and the rows are expected to show that text.
        server.part(standin.PatientRoutes.class).termJson("31").put("description", "血压控制随访");
        restartApp();
        storeChat("g-doc", "心内科医生群", 0);
        WindowsActivity main = openMain("我的分组");
        click(tile(main, "我的分组"));
        final DoctorPatientTeamActivity groups = next(main, DoctorPatientTeamActivity.class);

        waitFor("the group rows", () -> texts(groups.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("血压控制随访", "冠心病组")));
        // Any row will do: the doctor chat id is team config, so every row should carry the same
        // one.
        View row = find(groups.getWindow().getDecorView());
        click(row.findViewById(R.id.txt_doctor_chat));
        Intent talk = shadowOf(groups).getNextStartedActivity();
        assertEquals(TalkActivity1.class.getName(), talk.getComponent().getClassName());
        // The extras are searched as text, so the check does not depend on which key holds the
        // chat id.
        assertTrue(talk.getExtras().toString(), talk.getExtras().toString().contains("g-doc"));
    }

    /**
     * Walks depth-first, children in index order, and returns the first ItemDoctorPatientTeam. It
     * returns null when the tree holds none, and the click above then fails on null.
     */
    private static View find(View view) {
        if (view instanceof ItemDoctorPatientTeam) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
