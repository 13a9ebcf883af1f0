/*
 * Checks that the screen under test routes each of its rows to the right activity. The base-info
 * row opens PatientBaseInfoActivity. Three more rows each open PatientRecordActivity with a type
 * extra taken from a string resource and a name extra.
 */
package com.ex.app.fragment;

import android.content.Intent;

import com.ex.app.R;
import com.ex.app.ShellTest;
import com.ex.app.activity.PatientBaseInfoActivity;
import com.ex.app.activity.PatientRecordActivity;
import com.ex.app.activity.PatientZiliaoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PatientZiliaoTest extends ShellTest {
    @Test
    public void eachMaterialsRowOpensItsRecords() throws Exception {
        // Per CoreTest.loggedIn, cacheUser stores a login that the following restartApp starts
        // over. The lambda hands the cached user to the shell before that restart.
        cacheUser("13800000025", u -> shell().addDoctor(u, "1"));
        restartApp();
        // The screen is built straight from a plain intent, with no navigation to it. setup() runs
        // it through create, start and resume, so its rows exist and take clicks.
        PatientZiliaoActivity ziliao = Robolectric.buildActivity(PatientZiliaoActivity.class,
                new Intent(app(), PatientZiliaoActivity.class)).setup().get();

        click(ziliao.findViewById(R.id.ll_base_info));
        // getNextStartedActivity removes the intent from the shadow's queue, so each later click
        // is checked only against the intent it started.
        assertEquals(PatientBaseInfoActivity.class.getName(), shadowOf(ziliao).getNextStartedActivity().getComponent().getClassName());
        // The three arrays are parallel. Index i pairs a row id with its expected type resource
        // and its expected name literal, so all three must stay in the same order.
        int[] rows = {R.id.ll_checklist, R.id.ll_medicine, R.id.ll_scale};
        int[] types = {R.string.jianchadan_tid, R.string.yongyao_tid, R.string.liangbiao_tid};
        String[] names = {"检查单", "用药", "量表"};
        for (int i = 0; i < rows.length; i++) {
            click(ziliao.findViewById(rows[i]));
            Intent record = shadowOf(ziliao).getNextStartedActivity();
            assertEquals(PatientRecordActivity.class.getName(), record.getComponent().getClassName());
            // The expected type is read through getString, so the check follows the resource's
            // value wherever it is defined.
            assertEquals(app().getString(types[i]), record.getStringExtra("type"));
            assertEquals(names[i], record.getStringExtra("name"));
        }
    }
}
