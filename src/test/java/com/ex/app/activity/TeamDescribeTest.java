/*
 * Has the manager change the team description through the share menu's editor. It checks that the
 * editor opens with the old text, that the server's team config receives the new text, and that
 * the team page then shows it.
 */
package com.ex.app.activity;

import android.widget.EditText;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.github.dubu.expandabletextview.ExpandableTextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TeamDescribeTest extends PatientTest {
    @Test
    public void theManagerRewritesTheTeamsDescription() throws Exception {
        manager("13800000812");
        shell().teams.get("1").config.put("field_team_describe", "心内科");
        WindowsActivity main = startMain("我的团队");
        click(tile(main, "我的团队"));
        final TeamActivity team = next(main, TeamActivity.class);
        waitFor("the description", () -> "心内科".equals(describe(team)));

        tap(team, R.id.bt_shared);
        chooseMenu("科室简介设置");
        EditTeamDescribeActivity edit = next(team, EditTeamDescribeActivity.class);
        EditText box = (EditText) edit.findViewById(R.id.et_team_describe);
        assertEquals("心内科", box.getText().toString());
        box.setText("心内科，擅长高血压");
        tap(edit, R.id.btn_go_next);

        waitFor("the editor to close", edit::isFinishing);
        // The server's config is checked first, and the page needs its own wait before it shows
        // the new text.
        assertEquals("心内科，擅长高血压", shell().teams.get("1").config.get("field_team_describe"));
        waitFor("the new description", () -> "心内科，擅长高血压".equals(describe(team)));
    }

    /**
     * Returns null when the description view is not in the layout, so waits keep polling instead
     * of failing.
     */
    private static String describe(TeamActivity team) {
        ExpandableTextView view = (ExpandableTextView) team.findViewById(R.id.txt_team_describe);
        return view == null ? null : String.valueOf(view.getText());
    }
}
