/*
 * Shows the current team's doctor members by handing the table view a request URL rather than a
 * list.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.Bind;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.view.EzTableView;

public class ChooseDoctorActivity extends BaseActivity {

    @Bind(R.id.eztableview)
    EzTableView eztableview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_doctor);

        setCustomTitle("选择医生");
        // The team id is appended as is, without encoding: with currentTeamId 7 the URL ends in
        // "?teamid=7".
        eztableview.setContentData(EZGlobalProperties.USER_URL + "/userapi/team_doctor_member_list?teamid=" + WindowsActivity.currentTeamId);
    }
}
