/*
 * Shows the current team's temporary doctors by handing the table a request URL, with no selection
 * logic or result.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.Bind;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.view.EzTableView;

public class ChooseOutDoctorActivity extends BaseActivity {

    @Bind(R.id.eztableview)
    EzTableView eztableview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_doctor);
        setCustomTitle("选择医生");
        // Unlike the other pickers, this passes setContentData a URL string built from
        // EZGlobalProperties.USER_URL and the current team id, not a list of MapItems.
        eztableview.setContentData(EZGlobalProperties.USER_URL + "/userapi/get_team_temporary_doctors?teamid=" + WindowsActivity.currentTeamId);
    }
}
