/*
 * Edits a patient's allergy tags using the patient entity held statically by PatientInfoActivity.
 * onCreate may first swap the title and the vocabulary id based on the package name, then calls
 * initData. initData fetches every term of that vocabulary, marks those whose tid is among the
 * preselected tags, and fills the tag cloud. Adding a term creates it and reruns initData with the
 * cloud's current picks as the preselection. Saving sends the cloud's tags as
 * field_patient_allergy, posts a PatientEvent and finishes the activity.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.event.PatientEvent;
import com.ex.app.utils.ApiUtil;
import com.ex.app.view.PatientShortInfoView;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.EzDrupalTerm;
import com.ez08.module.zone.view.TagCloudView;
import com.ez08.tools.DiaLogProgressUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditIrritabilityActivity extends BaseActivity {

    @Bind(R.id.tag_cloud_view)
    TagCloudView tag_cloud_view;
    @Bind(R.id.txt_term_name)
    EditText txt_term_name;
    /**
     * Found by the same id as tag_cloud_view, so initData fills the cloud that save and add read
     * from.
     */
    TagCloudView listView;
    /**
     * Kept from PatientInfoActivity's static entity; onCreate reads the patient id, the stored
     * allergies and the header data from it.
     */
    EZDrupalEntity mainEntity;
    @Bind(R.id.ll_patient_shotr_info)
    PatientShortInfoView ll_patient_shotr_info;
    @Bind({R.id.progress})
    ProgressBar progress;
    private String patientNid;
    /**
     * Tags preselected on reload: the patient's stored allergies at first, later the cloud's picks
     * captured before each reload.
     */
    private List<EzDrupalTerm> tags;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_irritability);

        // When the package name matches, the title changes and the static vocabulary id is
        // overwritten from a string resource. Because both initData and the add-term request read
        // that static field, the overwrite must happen before initData runs. Other packages keep
        // whatever value WindowsActivity already holds.
        if (getPackageName().equals("com.dorvitro.app")) {
            setCustomTitle("编辑家族史");
            WindowsActivity.field_teamconfig_allergy_vid = getResources().
                    getString(R.string.field_teamconfig_allergy_vid);
        } else {
            setCustomTitle("编辑过敏史");

        }
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("保存");
        divide_line.setVisibility(View.GONE);

        mainEntity = PatientInfoActivity.mainEntity;
        // Throws if PatientInfoActivity has not set its static entity before this screen opens.
        patientNid = (String) mainEntity.getSingleFieldValue("id");

        listView = (TagCloudView) findViewById(R.id.tag_cloud_view);
        // An unchecked cast; a null or empty value leaves every fetched term unselected.
        tags = (List<EzDrupalTerm>) mainEntity.getFiledValue("field_patient_allergy");
        initData();
        ll_patient_shotr_info.setContentData(mainEntity);
    }

    /**
     * Runs at start and after each added term. Each run rebuilds the whole list from tags, which
     * holds the cloud's picks after an added term.
     */
    private void initData() {
        EzZoneHelper.getTerm(WindowsActivity.field_teamconfig_allergy_vid, new Callback<String>() {
            @Override
            public void success(String response, Response response2) {
                Gson gson = new Gson();
                List<EzDrupalTerm> terms = gson.fromJson(response, new TypeToken<List<EzDrupalTerm>>() {
                }.getType());

                // Each fetched term is compared by tid with every tag. For fetched tids 2, 4 and 9
                // and tags 4 and 9, only 4 and 9 are marked selected.
                for (EzDrupalTerm term : terms) {
                    if (tags != null && tags.size() != 0) {
                        for (EzDrupalTerm tag : tags) {
                            if (term.tid.equals(tag.tid)) {
                                term.isSelect = true;
                            }
                        }
                    }
                }
                // setTags replaces the cloud's contents, so picks survive a reload only through
                // tags.
                listView.setTags(terms);
                progress.setVisibility(View.GONE);

            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(EditIrritabilityActivity.this, error);
            }
        });
    }

    @OnClick({R.id.btn_go_next, R.id.bt_add_tag})
    public void myClick(View view) {
        // Branches on view id because the binder routes both buttons here.
        switch (view.getId()) {
            case R.id.btn_go_next:
                // The busy dialog is dismissed in the success callback, which also finishes the
                // screen.
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);

                // Builds a partial update for the entity_patient_info endpoint, keyed by the
                // patient id, with only the type and the allergy field.
                EZDrupalEntity patientInfo = new EZDrupalEntity();
                patientInfo.setUrl("entity_patient_info");
                patientInfo.setIDName("id");
                patientInfo.setId(patientNid);
                Map<String, Object> keyAndName = new HashMap();
                keyAndName.put("type", "patient_info");
                // The cloud's full getTags result becomes the new allergy value, including terms
                // added during this session.
                keyAndName.put("field_patient_allergy", tag_cloud_view.getTags());
                patientInfo.setFields(keyAndName);
                patientInfo.updateNode(new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        // PatientEvent is posted before finish so subscribers can reload the
                        // patient.
                        EventBus.getDefault().post(new PatientEvent());
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(EditIrritabilityActivity.this, error);
                        Log.e("", error.toString());
                    }
                });
                break;

            case R.id.bt_add_tag:
                // Empty input shows a toast and returns before any dialog or request.
                if (txt_term_name.getText().toString().isEmpty()) {
                    ToastUtil.show("请填写内容");
                    return;
                }
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);

                String name = txt_term_name.getText().toString();
                String desc = "";
                // The term goes into the allergy vocabulary chosen in onCreate, with an empty
                // description and parent "0".
                String parent = "0";
                ApiUtil.userApi.creatTaxonomyTerm(EzAuthHelper.getToken(), EzAuthHelper.getCookie(),
                        WindowsActivity.field_teamconfig_allergy_vid, name, desc, parent, new Callback<String>() {
                            @Override
                            public void success(String s, Response response) {
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                // The cloud's picks are captured before initData replaces its
                                // contents, so the selections made so far survive the reload.
                                tags = tag_cloud_view.getTags();
                                initData();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                ErrorUtil.init(EditIrritabilityActivity.this, error);
                            }
                        });
                break;
        }
    }
}
