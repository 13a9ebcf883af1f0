/*
 * Shows the current user's family members by giving the table view a URL built from
 * EZGlobalProperties.USER_URL, the patient_contacts path and the uid from EzAuthHelper as a query
 * parameter, after the layout and title are set.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.Bind;

import com.ex.app.R;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.view.EzTableView;

public class PatientFamilyActivity extends BaseActivity {
    @Bind(R.id.eztableview)
    EzTableView eztableview;//家庭成员列表

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_family);
        setCustomTitle("家庭成员");//标题
        //请求user模块接口,获取当前用户家庭成员json数据
        eztableview.setContentData(EZGlobalProperties.USER_URL + "/userapi/patient_contacts?uid=" + EzAuthHelper.getUid());
    }
}
