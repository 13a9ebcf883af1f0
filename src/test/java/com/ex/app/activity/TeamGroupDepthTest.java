package com.ex.app.activity;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;

import standin.CoreRoutes;

import static org.junit.Assert.assertNull;

/** The team's group tree is asked for five levels below its root group (not the vocabulary id, 15, as depth). */
public class TeamGroupDepthTest extends TeamTest {
    @Test
    public void theGroupSettingsShowFiveLevelsOfGroups() throws Exception {
        manager("13800000825");
        String parent = "31";
        for (int level = 2; level <= 6; level++) {
            JSONObject group = server.part(CoreRoutes.class).term("15", "vocabulary15", "第" + level + "级组", parent);
            parent = group.getString("termID");
        }
        TeamGroupSettingActivity groups = fromTile("分组设置", TeamGroupSettingActivity.class);
        final View list = groups.getWindow().getDecorView();

        waitFor("the fifth level", () -> find(list, "第5级组") != null);
        assertNull(find(list, "第6级组"));
    }
}
