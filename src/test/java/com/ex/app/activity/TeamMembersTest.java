/*
 * Checks that the team page lists only the doctors of the viewer's team, and that the header and
 * member rows span the list's full width.
 */
package com.ex.app.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ex.app.R;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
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
        // This colleague belongs to team 2, so must not be listed.
        assertFalse(shown.toString(), shown.contains("赵医生"));
        // The header and the member rows fill the list's width.
        for (View row : new View[]{page.findViewById(R.id.ll_team_describe), find(page.getWindow().getDecorView(), "王医生")}) {
            while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
            // Each view has been climbed to the RecyclerView's direct child, which is the row, and
            // that row's width must equal the list's width.
            assertEquals(((View) row.getParent()).getWidth(), row.getWidth());
        }
    }
}
