/*
 * Lets a doctor edit a patient's group assignments and identifying labels, then save them onto the
 * patient's report entity. onCreate reads the current patient from PatientInfoActivity.mainEntity,
 * fills the summary view and starts two independent network loads. initGroupData fills the level
 * view with the team's group terms and ticks the saved ones, while initData fills the tag cloud
 * with label terms and marks the saved labels. myClick either creates a new group term and reloads
 * the group list while keeping the current picks, or writes the picked groups and labels back and
 * closes on success.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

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
import com.ez08.module.qz17.Qz17ZoneHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.EzDrupalTerm;
import com.ez08.module.zone.view.TagCloudView;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.view.tag.TagHighLevelView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * desc: 医生, 编辑患者标签使用
 */
public class EditPatientLabelActivity extends BaseActivity {
    @Bind(R.id.tag_cloud_view)
    TagCloudView tag_cloud_view;
    @Bind(R.id.txt_term_group_name)
    EditText txt_term_group_name;
    @Bind(R.id.ll_patient_shotr_info)
    PatientShortInfoView ll_patient_shotr_info;
    @Bind(R.id.level_view)
    TagHighLevelView levelView;
    /**
     * Vocabulary ids read from string resources in onCreate; groupVid is also the vocabulary that
     * new group terms are created in.
     */
    private String lableVid;
    private String groupVid;
    private String id;
    /**
     * Groups and labels saved on the report, read once in onCreate and used only to preselect
     * items after the terms load.
     */
    private List<EzDrupalTerm> groupTags;
    private List<EzDrupalTerm> lableTags;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_lable);
        setCustomTitle("患者标注");
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("完成");
        divide_line.setVisibility(View.GONE);
        groupVid = getResources().getString(R.string.patient_groups);
        lableVid = getResources().getString(R.string.patient_disease_level);
        // PatientInfoActivity.mainEntity must already hold the patient with a bd_info field
        // entity, because no intent extras are read.
        EZDrupalEntity ReportEntity = PatientInfoActivity.mainEntity;
        ll_patient_shotr_info.setContentData(ReportEntity);
        EZDrupalEntity field_entity = ReportEntity.getFieldEntity("bd_info");
        id = (String) field_entity.getSingleFieldValue("id");
        // Unchecked casts expecting lists of EzDrupalTerm; a null value is treated as no saved
        // entries further on.
        groupTags = (List<EzDrupalTerm>) field_entity.getFiledValue("field_bd_group");
        lableTags = (List<EzDrupalTerm>) field_entity.getFiledValue("field_bd_identify");
        initGroupData(groupVid, groupTags);
        initData(lableVid, lableTags);
    }


    /**
     * 特事特办
     */
    private void initGroupData(final String groupVid, final List<EzDrupalTerm> groupTags) {
        // Tid of the team's root group term; when it is null or empty no groups are requested and
        // the level view stays unfilled.
        final String field_team_group_tid = (String) WindowsActivity.teamCell.getFields().get("field_team_group_tid");

        /**
         * 特殊化处理
         */
        if (getResources().getString(R.string.appId).equals("yijisong_phone")) {
            if (field_team_group_tid != null && !field_team_group_tid.isEmpty()) {
                // Fetches the terms of WindowsActivity.TeamGroupVid, not the groupVid argument,
                // and hands the raw JSON plus the root tid to the level view to build its list.
                Qz17ZoneHelper.getQz17Terms(WindowsActivity.TeamGroupVid, new Callback<String>() {
                    @Override
                    public void success(String result, Response response) {
                        levelView.setContentData(result, field_team_group_tid);
                        // Preselects groups by tid from the groupTags argument: null gives an
                        // empty array and nothing is ticked, while tags with tids 12 and 15 give
                        // {"12", "15"}. After an add, the argument is the list rebuilt from the
                        // on-screen picks.
                        int length = groupTags == null ? 0 : groupTags.size();
                        String[] tids = new String[length];
                        for (int m = 0; m < length; m++) {
                            tids[m] = groupTags.get(m).tid;
                        }
                        levelView.setChoosedTerms(tids);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(EditPatientLabelActivity.this, error);
                    }
                });
            }
        } else {//没有特殊化处理
            if (field_team_group_tid != null && !field_team_group_tid.isEmpty()) {
                Qz17ZoneHelper.getQz17Terms(WindowsActivity.TeamGroupVid, new Callback<String>() {
                    @Override
                    public void success(String result, Response response) {
                        levelView.setContentData(result, field_team_group_tid);
                        int length = groupTags == null ? 0 : groupTags.size();
                        String[] tids = new String[length];
                        for (int m = 0; m < length; m++) {
                            tids[m] = groupTags.get(m).tid;
                        }
                        levelView.setChoosedTerms(tids);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(EditPatientLabelActivity.this, error);
                    }
                });
            }
        }
    }


    /**
     * Loads every term of vocabulary vid, marks those saved on the report, shows them in the tag
     * cloud and closes the busy dialog.
     */
    private void initData(final String vid, final List<EzDrupalTerm> tags) {
        EzZoneHelper.getTerm(vid, new Callback<String>() {
            @Override
            public void success(String result, Response response) {
                Gson gson = new Gson();
                // A TypeToken carries the generic List<EzDrupalTerm> type that Gson needs, since
                // List.class alone would lose the element type.
                Type type = new TypeToken<List<EzDrupalTerm>>() {
                }.getType();
                final List<EzDrupalTerm> ezDrupalTerms = gson.fromJson(result, type);
                // Only the label vocabulary is marked and shown; a call with any other vid parses
                // the result and then does nothing, not even closing the dialog.
                if (vid.equals(lableVid)) {
                    for (EzDrupalTerm term : ezDrupalTerms) {
                        if (tags != null && tags.size() != 0) {
                            // Matching is by tid against lableTags. If the server returns tids 3,
                            // 4 and 5 and the report holds 4, only term 4 gets isSelect. The cost
                            // grows with the number of server terms times the number of saved
                            // labels.
                            for (EzDrupalTerm selectedterm : lableTags) {
                                if (term.tid.equals(selectedterm.tid)) {
                                    term.isSelect = true;
                                }
                            }
                        }
                    }
                    tag_cloud_view.setTags(ezDrupalTerms);
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                ErrorUtil.init(EditPatientLabelActivity.this, error);
            }
        });
    }


    @OnClick({R.id.bt_add_group_tag, R.id.btn_go_next})
    public void myClick(View view) {
        // Both bound buttons arrive here, and the view id decides which action runs.
        switch (view.getId()) {
            case R.id.bt_add_group_tag://添加组标签
                // An empty name shows a toast and sends nothing; whitespace-only text is not
                // treated as empty.
                if (txt_term_group_name.getText().toString().isEmpty()) {
                    ToastUtil.show("请填写内容");
                } else {
                    DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                    String name = txt_term_group_name.getText().toString();
                    String description = "";
                    // The new group goes under the team's root group term, where the group list
                    // above shows the team's groups.
                    String parent = (String) WindowsActivity.teamCell.getFields().get("field_team_group_tid");
                    // Creates the term in the groupVid vocabulary with the current login token and
                    // cookie; the typed name stays in the box after either outcome.
                    ApiUtil.userApi.creatTaxonomyTerm(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), groupVid, name, description, parent, new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            // Reloading the groups shows the new term, and keeps the picks made
                            // on screen.
                            List<EzDrupalTerm> chosenTags = new ArrayList<>();
                            for (String tid : levelView.getChoosedTerms()) {
                                // Each rebuilt term carries only its tid, which is all
                                // initGroupData reads from it.
                                EzDrupalTerm chosenTag = new EzDrupalTerm();
                                chosenTag.tid = tid;
                                chosenTags.add(chosenTag);
                            }
                            initGroupData(groupVid, chosenTags);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ErrorUtil.init(EditPatientLabelActivity.this, error);
                        }
                    });
                }
                break;
            case R.id.btn_go_next:
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                // Saves onto the existing bd_info report entity identified by id, sending only the
                // type and the two term fields.
                EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
                ezDrupalEntity.setUrl("entity_team_report_info");
                ezDrupalEntity.setIDName("id");
                ezDrupalEntity.setId(id);
                Map<String, Object> hfields = new HashMap<>();
                hfields.put("type", "team_report_info");
                // Groups go out as bare terms that each hold only a tid, so picks {"12"} become a
                // list with one term whose tid is "12".
                String[] array = levelView.getChoosedTerms();
                List<EzDrupalTerm> selectTags = new ArrayList<>();
                for (int i = 0; i < array.length; i++) {
                    EzDrupalTerm ezDrupalTerm = new EzDrupalTerm();
                    ezDrupalTerm.tid = array[i];
                    selectTags.add(ezDrupalTerm);
                }
                hfields.put("field_bd_group", selectTags);

                // Labels are sent as the terms selected in the cloud.
                hfields.put("field_bd_identify", tag_cloud_view.getTags());
                ezDrupalEntity.setFields(hfields);
                // On success, PatientEvent is posted before finish so subscribers can reload the
                // patient; on failure the activity stays open with the user's choices intact.
                ezDrupalEntity.updateNode(new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        PatientEvent patientEvent = new PatientEvent();
                        EventBus.getDefault().post(patientEvent);
                        finish();

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(EditPatientLabelActivity.this, error);
                    }
                });
                break;
        }
    }
}
