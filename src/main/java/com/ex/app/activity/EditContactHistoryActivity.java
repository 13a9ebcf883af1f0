/*
 * Edits a patient's contact history as a set of selectable taxonomy tags. onCreate takes the
 * patient id and the current contact-history terms from PatientInfoActivity's shared entity.
 * initData then fetches every term in the contact vocabulary, marks those already on the patient
 * as selected and shows them in the tag cloud. Adding a tag creates a new term in that vocabulary
 * and reloads the list. Saving writes the cloud's tags back to the patient record, posts a
 * PatientEvent and closes. The title and one shared vocabulary id depend on which app package is
 * running.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditContactHistoryActivity extends BaseActivity {
    @Bind(R.id.tag_cloud_view) TagCloudView tag_cloud_view;
    @Bind(R.id.txt_term_name) EditText txt_term_name;
    @Bind(R.id.progress) ProgressBar progress;
    @Bind(R.id.ll_patient_shotr_info)
    PatientShortInfoView ll_patient_shotr_info;
    /**
     * listView and tag_cloud_view refer to the same view id; initData fills listView while the
     * save reads tag_cloud_view.
     */
    TagCloudView listView;
    private String patientNid;
    /**
     * Terms already stored on the patient, used only to preselect matches in initData; the list
     * may be null or empty.
     */
    private List<EzDrupalTerm> tags;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_history_disease);
        // Under one package name the screen is titled as a marriage and childbearing history and
        // the allergy vocabulary id is loaded from resources; otherwise it is titled as a contact
        // history. The fetch and the term creation below use field_teamconfig_contact_vid in both
        // cases.
        if(getPackageName().equals("com.dorvitro.app")) {
            setCustomTitle("编辑婚育史");
            WindowsActivity.field_teamconfig_allergy_vid = getResources().getString(R.string.field_teamconfig_allergy_vid);
        } else {
            setCustomTitle("编辑接触史");
        }

        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("保存");
        divide_line.setVisibility(View.GONE);
        EZDrupalEntity entity = PatientInfoActivity.mainEntity;
        patientNid = (String) entity.getSingleFieldValue("id");
        listView = (TagCloudView) findViewById(R.id.tag_cloud_view);
        // Read before initData runs, so the fetched terms can be matched against it.
        tags = (List) entity.getFiledValue("field_patient_contact_history");
        initData();
        ll_patient_shotr_info.setContentData(entity);
    }

    private void initData() {
        EzZoneHelper.getTerm(WindowsActivity.field_teamconfig_contact_vid, new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // The vocabulary arrives as a JSON string and Gson turns it into a list of
                // EzDrupalTerm through a TypeToken, because the generic element type is erased at
                // runtime.
                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<List<EzDrupalTerm>>() {
                }.getType();
                List<EzDrupalTerm> ezDrupalTerms = gson.fromJson(s, type);
                // A fetched term is marked selected when its tid equals any stored term's tid. For
                // example, stored tids {3, 7} against fetched {1, 3, 5, 7} select 3 and 7.
                for (EzDrupalTerm ezDrupalTerm1 : ezDrupalTerms) {
                    if (tags != null && tags.size() != 0) {
                        for (EzDrupalTerm ezDrupalTerm2 : tags) {
                            if (ezDrupalTerm1.tid.equals(ezDrupalTerm2.tid)) {
                                ezDrupalTerm1.isSelect = true;
                            }
                        }
                    }
                }
                // The progress bar is hidden only after a successful load; after a failure it
                // stays visible.
                listView.setTags(ezDrupalTerms);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(EditContactHistoryActivity.this, error);
            }
        });
    }

    @OnClick({R.id.btn_go_next, R.id.bt_add_tag})
    public void myClick(View view){
        switch (view.getId())
        {
            case R.id.btn_go_next://完成
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(EditContactHistoryActivity.this);
                EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
                ezDrupalEntity.setUrl("entity_patient_info");
                ezDrupalEntity.setIDName("id");
                ezDrupalEntity.setId(patientNid);
                Map<String, Object> fields = new HashMap<>();
                fields.put("type", "patient_info");
                // Sends whatever tags the cloud currently reports, addressed to the patient id
                // read in onCreate.
                fields.put("field_patient_contact_history", tag_cloud_view.getTags());
                ezDrupalEntity.setFields(fields);
                ezDrupalEntity.updateNode(new retrofit.Callback() {
                    @Override
                    public void success(Object nodePostResult, Response response) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        EventBus.getDefault().post(new PatientEvent());
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        ErrorUtil.init(EditContactHistoryActivity.this,error);
                    }
                });
                break;

            case R.id.bt_add_tag://添加标签
                // An empty name shows a prompt and returns before any dialog opens or request is
                // sent.
                if(txt_term_name.getText().toString().isEmpty()){
                    ToastUtil.show("请填写内容");
                    return;
                }
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(EditContactHistoryActivity.this);
                String name = txt_term_name.getText().toString();
                // New terms are created at the vocabulary root, with parent "0" and an empty
                // description, using the current auth token and cookie.
                String description = "";String parent = "0";
                 ApiUtil.userApi.creatTaxonomyTerm(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), WindowsActivity.field_teamconfig_contact_vid,
                        name,description,parent,new retrofit.Callback<String>() {

                    @Override
                    public void success(String res, Response response) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        // Re-fetching through initData makes the new term appear. Selection marks
                        // on the reloaded list come only from the tags loaded in onCreate.
                        initData();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        ErrorUtil.init(EditContactHistoryActivity.this,error);
                    }
                });
                break;
        }
    }

}
