/*
 * Shows a patient's health-record timeline in a fragment placed in the framelayout container, with
 * a title chosen from the record type passed in the "type" extra.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ex.app.R;
import com.ex.app.fragment.PatientTimeLineFragment;

public class PatientRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_record);
        // tid is compared with type ids held in string resources; a missing extra and an unmatched
        // value both get the general health-record title.
        String tid=getIntent().getStringExtra("type");
        if (tid != null) {
            if (tid.equals(getResources().getString(R.string.jianchadan_tid))) {
                setCustomTitle("检查单");
            }else if(tid.equals(getResources().getString(R.string.liangbiao_tid))){
                setCustomTitle("量表");
            }
            else if(tid.equals(getResources().getString(R.string.yongyao_tid))){
                setCustomTitle("用药");
            }
            else {
                setCustomTitle("健康记录");
            }
        }
        else {
            setCustomTitle("健康记录");
        }
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            // The patient comes from PatientInfoActivity's static patientNid, so that value must
            // be set before this screen opens; tid, which may be null, is passed on unchanged.
            PatientTimeLineFragment fragment=PatientTimeLineFragment.getInstance(PatientInfoActivity.patientNid,tid);
            getSupportFragmentManager().beginTransaction().add(R.id.framelayout,fragment).commit();
        }
    }

}
