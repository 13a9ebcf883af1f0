/*
 * Takes a team group through create, rename and delete on the group settings screen. The save
 * helper fills the editor and waits for it to finish. Each step is checked against the server's
 * group list under group 30 and then awaited in the screen's list.
 */
package com.ex.app.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ex.app.R;
import com.ex.app.view.ItemTeamGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class TeamGroupsTest extends TeamTest {
    @Test
    public void theManagerCreatesRenamesAndDeletesATeamGroup() throws Exception {
        manager("13800000826");
        final TeamGroupSettingActivity groups = fromTile("分组设置", TeamGroupSettingActivity.class);
        final View list = groups.getWindow().getDecorView();
        // Waiting for an existing group makes sure the list has loaded before the add button is
        // used.
        waitFor("the team's groups", () -> find(list, "冠心病组") != null);

        tap(groups, R.id.btn_go_next);
        EditTeamGroupActivity create = next(groups, EditTeamGroupActivity.class);
        save(create, "糖尿病组", "血糖管理");
        assertEquals(Arrays.asList("高血压组", "冠心病组", "糖尿病组"), team().groupNames("30"));
        waitFor("the new group", () -> find(list, "糖尿病组") != null);

        // Tapping a group row opens the editor filled with that group's data.
        click(list, "糖尿病组");
        EditTeamGroupActivity edit = next(groups, EditTeamGroupActivity.class);
        assertEquals("血糖管理", ((EditText) edit.findViewById(R.id.et_group_describe)).getText().toString());
        save(edit, "糖尿病一组", "血糖管理");
        assertEquals(Arrays.asList("高血压组", "冠心病组", "糖尿病一组"), team().groupNames("30"));
        waitFor("the renamed group", () -> find(list, "糖尿病一组") != null);

        // The text view is climbed up to its enclosing ItemTeamGroup row, which holds that group's
        // delete control.
        View row = find(list, "糖尿病一组");
        while (!(row instanceof ItemTeamGroup)) row = (View) row.getParent();
        // The delete control must have an image, not merely exist.
        assertNotNull("the delete control shows", ((ImageView) row.findViewById(R.id.txt_group_del)).getDrawable());
        click(row.findViewById(R.id.txt_group_del));
        // Deleting asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the group deleted", () -> team().groupNames("30").equals(Arrays.asList("高血压组", "冠心病组")));
        waitFor("the group gone from the list", () -> find(list, "糖尿病一组") == null);
    }

    /** Fills in the group's name and description and taps 完成: the editor closes once the server took it. */
    private void save(final EditTeamGroupActivity editor, String name, String describe) throws Exception {
        ((EditText) editor.findViewById(R.id.et_group_name)).setText(name);
        ((EditText) editor.findViewById(R.id.et_group_describe)).setText(describe);
        tap(editor, R.id.btn_go_next);
        waitFor("the editor to close", editor::isFinishing);
    }
}
