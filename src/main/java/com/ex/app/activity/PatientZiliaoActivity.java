/*
 * Shows the patient's materials in a PatientZiliaoFragment created with a null argument. The
 * fragment sits in the same framelayout container that the record screen's layout provides.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ex.app.R;
import com.ex.app.fragment.PatientZiliaoFragment;

public class PatientZiliaoActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_record);
        setCustomTitle("资料");
        // The fragment is added only on first creation, so a recreated activity keeps the restored
        // fragment rather than adding a second one.
        if (savedInstanceState == null) {
            PatientZiliaoFragment fragment=new PatientZiliaoFragment(null);
            getSupportFragmentManager().beginTransaction().add(R.id.framelayout,fragment).commit();
        }
    }
}
