/*
 * Edits a patient's past-history tags using the patient entity that PatientInfoActivity holds in a
 * static field. onCreate reads that entity and then calls initData, which fetches every term of
 * the history vocabulary, marks the ones whose tid is among the preselected tags, and fills the
 * tag cloud. Adding a term creates it on the server and reruns initData with the cloud's current
 * picks as the preselection. Saving sends the cloud's tags as field_patient_history, posts a
 * PatientEvent and closes the screen.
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

public class EditHistoryDiseaseActivity extends BaseActivity {

    @Bind(R.id.tag_cloud_view)
    TagCloudView tag_cloud_view;
    @Bind(R.id.txt_term_name)
    EditText txt_term_name;
    @Bind({R.id.progress})
    ProgressBar progress;
    @Bind(R.id.ll_patient_shotr_info)
    PatientShortInfoView ll_patient_shotr_info;

    /**
     * Looked up by the same id as tag_cloud_view, so initData fills the cloud that the save and
     * add steps read back.
     */
    TagCloudView listView;
    private String patientNid;
    /**
     * Tags shown as selected: first the patient's stored history, then the cloud's picks captured
     * just before each reload.
     */
    private List<EzDrupalTerm> tags;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_history_disease);
        setCustomTitle("编辑既往病史");
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("保存");
        divide_line.setVisibility(View.GONE);

        // The static entity must already be set by PatientInfoActivity; if it is null, the next
        // line throws.
        EZDrupalEntity mainEntity = PatientInfoActivity.mainEntity;
        patientNid = (String) mainEntity.getSingleFieldValue("id");
        ll_patient_shotr_info.setContentData(mainEntity);

        listView = (TagCloudView) findViewById(R.id.tag_cloud_view);
        // An unchecked cast. A null or empty value simply leaves every fetched term unselected.
        tags = (List<EzDrupalTerm>) mainEntity.getFiledValue("field_patient_history");

        initData();
    }

    /**
     * Runs at start and again after each added term. Each run replaces the whole tag list;
     * preselection comes from tags, which holds the cloud's picks after an added term.
     */
    private void initData() {
        EzZoneHelper.getTerm(WindowsActivity.field_teamconfig_history_vid, new Callback<String>() {
            @Override
            public void success(String response, Response response2) {
                Gson gson = new Gson();
                List<EzDrupalTerm> terms = gson.fromJson(response, new TypeToken<List<EzDrupalTerm>>() {
                }.getType());
                // Each fetched term is compared by tid with every tag. For fetched tids 3, 5 and 8
                // and tags 5 and 8, only 5 and 8 are marked. The cost is terms × tags.
                for (EzDrupalTerm term : terms) {
                    if (tags != null && tags.size() != 0) {
                        for (EzDrupalTerm tag : tags) {
                            if (term.tid.equals(tag.tid)) {
                                term.isSelect = true;
                            }
                        }
                    }
                }
                listView.setTags(terms);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(EditHistoryDiseaseActivity.this, error);
            }
        });
    }

    @OnClick({R.id.btn_go_next, R.id.bt_add_tag})
    public void myClick(View view) {
        // Branches on view id because the binder sends both buttons here.
        switch (view.getId()) {
            case R.id.btn_go_next:
                // The busy dialog is dismissed in the success callback, which also finishes the
                // activity.
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                // Builds a partial update for the entity_patient_info endpoint, keyed by the
                // patient id, that carries only the type and the history field.
                EZDrupalEntity patientInfo = new EZDrupalEntity();
                patientInfo.setUrl("entity_patient_info");
                patientInfo.setIDName("id");
                patientInfo.setId(patientNid);
                Map<String, Object> keyAndName = new HashMap();
                keyAndName.put("type", "patient_info");
                // Whatever the cloud returns from getTags becomes the new history value, so
                // unsaved additions and deselections are included.
                keyAndName.put("field_patient_history", tag_cloud_view.getTags());
                patientInfo.setFields(keyAndName);
                patientInfo.updateNode(new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        // Subscribers to PatientEvent are notified before this screen finishes, so
                        // they can reload the patient.
                        EventBus.getDefault().post(new PatientEvent());
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(EditHistoryDiseaseActivity.this, error);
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
                // The new term goes into the history vocabulary with an empty description and
                // parent "0".
                String desc = "";
                String parent = "0";
                ApiUtil.userApi.creatTaxonomyTerm(EzAuthHelper.getToken(), EzAuthHelper.getCookie(),
                        WindowsActivity.field_teamconfig_history_vid, name, desc, parent, new Callback<String>() {
                            @Override
                            public void success(String s, Response response) {
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                // The cloud's picks are captured before initData replaces its
                                // contents, so the selections survive the reload. The new term
                                // appears unselected unless its tid matches one of them.
                                tags = tag_cloud_view.getTags();
                                initData();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                ErrorUtil.init(EditHistoryDiseaseActivity.this, error);
                            }
                        });
                break;
        }
    }
}
