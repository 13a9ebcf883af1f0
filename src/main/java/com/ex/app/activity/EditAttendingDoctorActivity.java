/*
 * Lets the user replace a patient's attending doctor. onCreate reads the shared patient entity
 * from PatientInfoActivity, shows its current attending doctor's nickname and keeps the record id.
 * Tapping the new-doctor label opens a chooser for a result, and onActivityResult stores the
 * chosen doctor's uid and nickname. The next button then sends an update of that record pointing
 * at the new doctor, posts a PatientEvent and closes on success. A doctor must be picked first,
 * since newDoctorUid gates the save.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.event.PatientEvent;
import com.ex.app.view.ItemPatient;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditAttendingDoctorActivity extends BaseActivity {

    @Bind(R.id.txt_doctor_name2) TextView txt_doctor_name2;
    @Bind(R.id.txt_new_doctor) TextView txt_new_doctor;
    @Bind(R.id.item_patient) ItemPatient item_patient;
    private Map<String,Object> map;
    private String user,id,newDoctorUid;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_attending_doctor);
        setCustomTitle(getResources().getString(R.string.edit_attend_doctor_title));
        btn_go_next.setVisibility(View.VISIBLE);
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("完成");
        // Requires PatientInfoActivity to have set mainEntity and itempatientMapitem before this
        // screen starts.
        EZDrupalEntity entity = PatientInfoActivity.mainEntity;
        item_patient.setContentData(PatientInfoActivity.itempatientMapitem);
        // The attending doctor lives in the nested bd_info entity, not on the patient entity
        // itself, and that entity's id is the record the save updates.
        EZDrupalEntity EZDrupalEntity = entity.getFieldEntity("bd_info");
        id = (String) EZDrupalEntity.getSingleFieldValue("id");
        String field_bd_attending_doctor = (String) EZDrupalEntity.getSingleFieldValue("field_bd_attending_doctor_nickname");
        txt_doctor_name2.setText(field_bd_attending_doctor);

    }

    @OnClick({R.id.btn_go_next, R.id.txt_new_doctor})
    public void myClick(View view){
        switch (view.getId()) {
            case R.id.txt_new_doctor:
                // One specific package name opens ChooseOutDoctorActivity and every other package
                // opens ChooseDoctorActivity. Both use request code 200, which onActivityResult
                // matches.
                if(getPackageName().equals("com.dorvitro.app")) {
                    startActivityForResult(new Intent(EditAttendingDoctorActivity.this,ChooseOutDoctorActivity.class),200);
                } else {
                    startActivityForResult(new Intent(EditAttendingDoctorActivity.this,ChooseDoctorActivity.class),200);
                }

                break;
            case  R.id.btn_go_next:
                // Until a doctor has been chosen, the tap does nothing and no request is sent.
                if (newDoctorUid == null) break;
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(EditAttendingDoctorActivity.this);
                EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
                ezDrupalEntity.setUrl("entity_team_report_info");
                ezDrupalEntity.setIDName("id");
                ezDrupalEntity.setId(id);
                Map<String, Object> fields = new HashMap<String, Object>();
                fields.put("type", "team_report_info");
                //+field_bd_attending_doctor
                EZDrupalEntity entity1 = new EZDrupalEntity();
                entity1.setId(newDoctorUid);
                fields.put("field_bd_attending_doctor",entity1);
                ezDrupalEntity.setFields(fields);
                ezDrupalEntity.updateNode(new retrofit.Callback() {
                    @Override
                    public void success(Object nodePostResult, Response response) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        // Posting PatientEvent before finishing lets subscribers refresh the
                        // patient data.
                        EventBus.getDefault().post(new PatientEvent());
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(EditAttendingDoctorActivity.this,error);
                        Log.e("",error.toString());
                    }
                });
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 with a non-null Intent is handled. The MapItem under "cell"
        // supplies both the nickname shown and the uid the save sends.
        if (requestCode==200 && data!=null){
            MapItem item = (MapItem) data.getSerializableExtra("cell");
            txt_new_doctor.setText((String)item.getMap().get("field_nickname"));
            newDoctorUid = (String) item.getMap().get("field_doctor_uid");
        }
    }
}
