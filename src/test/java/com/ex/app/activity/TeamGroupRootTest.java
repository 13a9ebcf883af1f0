/*
 * Checks that saving a team's first group creates a root term for the team's groups when the team
 * has none. The root term sits at the top level, its id is written into the team config, and the
 * new group goes under it.
 */
package com.ex.app.activity;

import com.ex.app.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class TeamGroupRootTest extends TeamTest {
    @Test
    public void theFirstGroupOfATeamGetsTheTeamsRootGroup() throws Exception {
        manager("13800000828");
        final Map<String, String> config = shell().teams.get("1").config;
        // An empty field_team_group_tid is the case under test: the team has no root group yet.
        config.put("field_team_group_tid", "");
        TeamGroupSettingActivity groups = fromTile("分组设置", TeamGroupSettingActivity.class);
        tap(groups, R.id.btn_go_next);
        EditTeamGroupActivity create = next(groups, EditTeamGroupActivity.class);

        ((android.widget.EditText) create.findViewById(R.id.et_group_name)).setText("心衰组");
        tap(create, R.id.btn_go_next);
        // Both the new root id and the editor closing are awaited before the root term is read.
        waitFor("the team's root group", () -> !config.get("field_team_group_tid").isEmpty());
        waitFor("the editor to close", create::isFinishing);
        JSONObject root = team().term(config.get("field_team_group_tid"));
        assertEquals("医疗团队的分组", root.getString("termName"));
        assertEquals("0", root.getString("parentTermID"));
        assertEquals(Collections.singletonList("心衰组"), team().groupNames(root.getString("termID")));
    }
}
