/*
 * Edits a patient's case number and register number on the report entity and saves them. onCreate
 * pre-fills both boxes from the bd_info entity of PatientInfoActivity.mainEntity and, for one
 * application package with a patient logged in, hides the register-number row. myClick sends the
 * non-empty values back and, on success, notifies subscribers and closes.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.event.PatientEvent;
import com.ex.app.event.PatientListEvent;
import com.ex.app.utils.UserUtil;
import com.ex.app.view.PatientShortInfoView;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EzEntityManager;
import com.ez08.tools.DiaLogProgressUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 这里进行病案号和登记编号修改
 */
public class EditPatientRegisterActivity extends BaseActivity {
    @Bind(R.id.et_case_id)
    EditText et_case_id;
    @Bind(R.id.et_register_id)
    EditText et_register_id;
    @Bind(R.id.ll_patient_shotr_info)
    PatientShortInfoView ll_patient_shotr_info;
    /**
     * Id of the bd_info report entity; save targets this id.
     */
    private String field_bd_id;
    private String field_bd_case_id;
    private String field_bd_register_id;

    @Bind(R.id.rl_register_id)
    RelativeLayout rl_register_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_patient_register);
        if(getPackageName().equals("com.dorvitro.app")){
            setCustomTitle("编辑登记编号");
        }else {
            setCustomTitle("编辑登记信息");
        }
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("保存");
        divide_line.setVisibility(View.GONE);
        EZDrupalEntity mainEntity = PatientInfoActivity.mainEntity;
        ll_patient_shotr_info.setContentData(mainEntity);
        // Requires PatientInfoActivity.mainEntity to be set and to hold a bd_info entity, because
        // nothing is read from the intent.
        EZDrupalEntity field_entity = mainEntity.getFieldEntity("bd_info");
        field_bd_id = (String) field_entity.getSingleFieldValue("id");
        field_bd_case_id = (String) field_entity.getSingleFieldValue("field_bd_case_num");
        field_bd_register_id = (String) field_entity.getSingleFieldValue("field_bd_register_num");
        // Null or empty stored values leave the box as it was inflated.
        if (field_bd_case_id != null && !field_bd_case_id.isEmpty()) {
            et_case_id.setText(field_bd_case_id);
        }
        if (field_bd_register_id != null && !field_bd_register_id.isEmpty()) {
            et_register_id.setText(field_bd_register_id);
        }

        // For patient logins in that one package the register-number row is hidden, but a
        // prefilled register number is still sent on save because the box keeps its text.
        if(getPackageName().equals("com.dorvitro.app")&&UserUtil.isPatientLogin()){
            rl_register_id.setVisibility(View.GONE);
        }
    }

    @OnClick({ R.id.btn_go_next})
    public void myClick(View view) {
        switch (view.getId()) {
            case R.id.btn_go_next:
                EZDrupalEntity ezdrupalentity = new EZDrupalEntity();
                ezdrupalentity.setUrl("entity_team_report_info");
                ezdrupalentity.setIDName("id");
                ezdrupalentity.setId(field_bd_id);
                Map<String, Object> mFields = new HashMap<String, Object>();
                mFields.put("type", "team_report_info");
                // Empty boxes add no entry, so clearing a box sends nothing for that field rather
                // than an empty value. For example, case "A12" with an empty register box sends
                // only type and field_bd_case_num.
                if (et_case_id.getText().toString() != null && !et_case_id.getText().toString().isEmpty()) {
                    mFields.put("field_bd_case_num", et_case_id.getText().toString());
                }
                if (et_register_id.getText().toString() != null && !et_register_id.getText().toString().isEmpty()) {
                    mFields.put("field_bd_register_num", et_register_id.getText().toString());
                }
                ezdrupalentity.setFields(mFields);
                EzEntityManager.updateEntity("entity", "id", "entity_team_report_info", ezdrupalentity, new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        // Posts both PatientEvent and PatientListEvent so subscribers of either
                        // can reload, then closes.
                        EventBus.getDefault().post(new PatientEvent());
                        EventBus.getDefault().post(new PatientListEvent());
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the activity stays open with the typed values, and the error
                        // is both reported and logged with an empty tag.
                        ErrorUtil.init(EditPatientRegisterActivity.this, error);
                        Log.e("", error.toString());
                    }
                });
                break;

        }
    }
}
