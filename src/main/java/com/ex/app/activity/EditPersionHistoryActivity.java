/*
 * Lets the user pick person-history tags for the patient held in PatientInfoActivity.mainEntity,
 * add new terms to the vocabulary, and save the picks to the patient record. onCreate reads the
 * patient's current tags. initData then fetches every term of the vocabulary, marks those whose
 * tid matches a current tag, and hands the list to the tag cloud. Adding a term creates it on the
 * server and then reloads through initData. Saving writes the cloud's tags to
 * field_patient_gerenshi, posts a PatientEvent and closes the screen.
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

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditPersionHistoryActivity extends BaseActivity {
    @Bind(R.id.tag_cloud_view)
    TagCloudView tag_cloud_view;
    @Bind(R.id.txt_term_name)
    EditText txt_term_name;
    @Bind(R.id.ll_patient_shotr_info)
    PatientShortInfoView ll_patient_shotr_info;
    @Bind(R.id.progress)
    ProgressBar progress;
    /**
     * Shared with PatientInfoActivity through its static field, so that screen must have set it
     * before this one opens, or onCreate fails on the id lookup.
     */
    EZDrupalEntity mainEntity;
    /**
     * Points to the same view as tag_cloud_view, found again by id after setContentView.
     */
    TagCloudView listView;
    private String patientNid;

    /**
     * Terms that count as selected when the vocabulary list is marked; it starts from the patient
     * record and is replaced by the cloud's state after a term is added.
     */
    private List<EzDrupalTerm> tags;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_irritability);
        // The title is set and the vocabulary id read from resources only under one specific
        // package name; under any other, WindowsActivity.field_teamconfig_gerenshi_vid keeps the
        // value it already has.
        if (getPackageName().equals("com.dorvitro.app")) {
            setCustomTitle("编辑个人史");
            WindowsActivity.field_teamconfig_gerenshi_vid = getResources().getString(R.string.field_teamconfig_gerenshi_vid);
        }
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("保存");
        divide_line.setVisibility(View.GONE);
        mainEntity = PatientInfoActivity.mainEntity;
        patientNid = (String) mainEntity.getSingleFieldValue("id");
        listView = (TagCloudView) findViewById(R.id.tag_cloud_view);
        // The patient field is cast to a list of terms without a check; a null value is handled in
        // initData by marking nothing.
        tags = (List<EzDrupalTerm>) mainEntity.getFiledValue("field_patient_gerenshi");
        initData();
        ll_patient_shotr_info.setContentData(mainEntity);
    }

    private void initData() {
        // Fetches the terms of the person-history vocabulary as a JSON string and parses it with
        // Gson into fresh term objects.
        EzZoneHelper.getTerm(WindowsActivity.field_teamconfig_gerenshi_vid, new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Gson gson = new Gson();
                List<EzDrupalTerm> ezDrupalTerms = gson.fromJson(s, new TypeToken<List<EzDrupalTerm>>() {
                }.getType());
                // Marks a term when its tid equals the tid of any current tag. For example, tags
                // with tids 3 and 7 against server terms 3, 5 and 7 select 3 and 7 only. An empty
                // or null tags list breaks out at once, so nothing is selected.
                for (EzDrupalTerm t1 : ezDrupalTerms) {
                    if (tags == null || tags.size() == 0) {
                        break;
                    }
                    for (EzDrupalTerm t2 : tags) {
                        if (t1.tid.equals(t2.tid)) {
                            t1.isSelect = true;
                        }
                    }
                }
                // Replaces the whole cloud content; the progress bar is hidden only on a
                // successful load.
                listView.setTags(ezDrupalTerms);
                progress.setVisibility(View.GONE);

            }

            @Override
            public void failure(RetrofitError error) {
                // ErrorUtil dismisses any busy dialog and shows the matching message.
                ErrorUtil.init(EditPersionHistoryActivity.this, error);
            }
        });

    }

    @OnClick({R.id.bt_add_tag, R.id.btn_go_next})
    public void myClick(View view) {
        switch (view.getId()) {
            case R.id.bt_add_tag:
                // Only a fully empty field is refused; text made only of spaces is still sent.
                if (txt_term_name.getText().toString().isEmpty()) {
                    ToastUtil.show("请填写内容");
                    break;
                }
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                final String name = txt_term_name.getText().toString();
                // The new term goes in at top level (parent "0") with an empty description, in the
                // same vocabulary that initData loads.
                final String description = "";
                final String parent = "0";
                ApiUtil.userApi.creatTaxonomyTerm(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), WindowsActivity.field_teamconfig_gerenshi_vid, name, description, parent, new retrofit.Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        // Reloads so the new term shows up, keeping the picks made on screen.
                        tags = tag_cloud_view.getTags();
                        initData();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        ErrorUtil.init(EditPersionHistoryActivity.this, error);
                    }
                });
                break;
            case R.id.btn_go_next:
                // Saving sends the patient_info entity with only its type and the tag list taken
                // from the cloud, keyed by the patient id read in onCreate.
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
                ezDrupalEntity.setUrl("entity_patient_info");
                ezDrupalEntity.setIDName("id");
                ezDrupalEntity.setId(patientNid);
                Map<String, Object> fields = new HashMap<>();
                fields.put("type", "patient_info");
                fields.put("field_patient_gerenshi", tag_cloud_view.getTags());
                ezDrupalEntity.setFields(fields);
                ezDrupalEntity.updateNode(new retrofit.Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        // PatientEvent lets listening screens refresh the patient before this one
                        // closes.
                        EventBus.getDefault().post(new PatientEvent());
                        finish();

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // ErrorUtil also dismisses the busy dialog shown at the start of the save.
                        ErrorUtil.init(EditPersionHistoryActivity.this, error);
                        Log.e("", error.toString());
                    }
                });
                break;
        }
    }
}
