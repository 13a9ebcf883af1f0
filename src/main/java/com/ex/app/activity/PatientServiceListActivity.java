/*
 * Shows the patient service list layout under a fixed title, with no data loading or event
 * handling of its own.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ex.app.R;

public class PatientServiceListActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_service_list);
        setCustomTitle("服务列表");
    }
}
