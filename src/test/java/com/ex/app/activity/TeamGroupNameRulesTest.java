/*
 * Checks the group editor's name rules. An empty name is refused with a toast and nothing is
 * created. A longer name is cut to 15 characters by the input box, and the cut name is saved under
 * group 30.
 */
package com.ex.app.activity;

import android.widget.EditText;

import com.ex.app.R;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TeamGroupNameRulesTest extends TeamTest {
    @Test
    public void aGroupNeedsANameOfAtMost15Characters() throws Exception {
        manager("13800000827");
        TeamGroupSettingActivity groups = fromTile("分组设置", TeamGroupSettingActivity.class);
        tap(groups, R.id.btn_go_next);
        EditTeamGroupActivity create = next(groups, EditTeamGroupActivity.class);

        tap(create, R.id.btn_go_next);
        pause();
        assertToast("请填写分组名称");
        assertFalse(create.isFinishing());
        // The group list still holds only the two existing groups.
        assertEquals(Arrays.asList("高血压组", "冠心病组"), team().groupNames("30"));

        EditText name = (EditText) create.findViewById(R.id.et_group_name);
        name.setText("一二三四五六七八九十甲乙丙丁戊己庚");
        // Seventeen characters are typed and only the first 15 stay.
        assertEquals("一二三四五六七八九十甲乙丙丁戊", name.getText().toString());
        tap(create, R.id.btn_go_next);
        waitFor("the editor to close", create::isFinishing);
        assertEquals(Arrays.asList("高血压组", "冠心病组", "一二三四五六七八九十甲乙丙丁戊"), team().groupNames("30"));
    }
}
