/*
 * Shows a help article list whose server query depends on the logged-in role. Patients get
 * help_type 2. Doctor managers get help_type 3 when the app's package name equals one specific
 * value, and 1 otherwise. Everyone else gets 1.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ex.app.R;
import com.ex.app.utils.UserUtil;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.view.EzTableView;

public class HelpActivity extends BaseActivity {
    EzTableView tableView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setCustomTitle("帮助");

        tableView=(EzTableView)findViewById(R.id.recyclerview_info);
        // The patient check runs first, so a user who passes both checks gets the patient list.
        if (UserUtil.isPatientLogin()){
            tableView.setContentData(EZGlobalProperties.USER_URL+"/userapi/articlelist?type=2&help_type=2");
        }else if(UserUtil.isDoctorManager()){


			   if (getPackageName().equals("com.dorvitro.app")) {

				   tableView.setContentData(EZGlobalProperties.USER_URL+"/userapi/articlelist?type=2&help_type=3");
			   }else{
				   tableView.setContentData(EZGlobalProperties.USER_URL+"/userapi/articlelist?type=2&help_type=1");
			   }

        }else{
            tableView.setContentData(EZGlobalProperties.USER_URL+"/userapi/articlelist?type=2&help_type=1");
        }
    }
}
