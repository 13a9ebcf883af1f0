/*
 * Creates or edits a group term in the team-group vocabulary (WindowsActivity.TeamGroupVid),
 * chosen by the created extra. In edit mode the name, description and tid come from the cell map
 * and the term is updated in place. In create mode the group needs a parent term for the team: if
 * the map has no field_team_group_tid, creatTeamGroup first makes one named after the team, stores
 * its tid in the map, then both creates the group under it and links it to the team entity.
 * Otherwise the group is created directly under the existing parent. A successful create or update
 * posts TeamGroupEvent and closes the screen.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.event.TeamEvent;
import com.ex.app.event.TeamGroupEvent;
import com.ex.app.utils.ApiUtil;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditTeamGroupActivity extends BaseActivity {
    @Bind(R.id.et_group_describe)
    EditText et_group_describe;
    @Bind(R.id.et_group_name)
    EditText et_group_name;

    /**
     * The fields of the cell extra; the extra must be present, since onCreate reads its map
     * without a check.
     */
    private Map<String, Object> map;
    /**
     * True when a new group is being created; false, the default, means the cell map describes an
     * existing group to edit.
     */
    private boolean created;
    private String name;
    private String description;
    /**
     * In edit mode the tid of the group being updated; in create mode it is overwritten on each
     * click with the parent tid from the map.
     */
    private String field_team_group_tid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_team_group);
        setCustomTitle("创建/编辑分组");
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("完成");
        Intent intent = getIntent();
        MapItem mapItem = (MapItem) intent.getSerializableExtra("cell");
        map = mapItem.getMap();
        created = intent.getBooleanExtra("created", false);
        // Only edit mode prefills the fields; in create mode they start empty.
        if (!created) {
            name = (String) map.get("name");
            description = (String) map.get("description");
            field_team_group_tid = (String) map.get("tid");
            et_group_name.setText(name);
            et_group_describe.setText(description);
        }

        et_group_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only warns when the length reaches exactly 15; it does not block further input,
                // which afterTextChanged then cuts.
                if (s.toString().length() == 15) {
                    ToastUtil.show("最大15个汉字");
                    return;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                /** 超过最大数后截断，并记录光标结束位置进行控制 */
                Editable editable = et_group_name.getText();
                int len = editable.length();
                // For example, pasting to 18 characters with the cursor at 18 cuts the text to 15
                // and clamps the cursor to 15. setText fires the watcher again, but the new length
                // of 15 passes this check, so it does not loop.
                if (len > 15) {
                    ToastUtil.show("最多15个字");
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, 15);
                    et_group_name.setText(newStr);
                    // setText replaced the content, so the editable is read again before the
                    // cursor is placed.
                    editable = et_group_name.getText();

                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);

                }
            }
        });
    }


    @OnClick({R.id.btn_go_next})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_go_next:
                if (created) {
                    // Read from the map on each click, so once creatTeamGroup has stored a parent
                    // tid, a later tap reuses it.
                    field_team_group_tid = (String) map.get("field_team_group_tid");
                    DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                    // A null or empty parent tid means the team has no parent group term yet.
                    if (field_team_group_tid == null || field_team_group_tid.isEmpty()) {
                        creatTeamGroup();
                    } else {
                        createGroup(field_team_group_tid);
                    }

                } else {
                    updateTeamGroupDetail();
                }
                break;
        }

    }

    /**
     * Creates the team's parent term at top level, named from field_team_name plus a fixed suffix,
     * with an empty description.
     */
    private void creatTeamGroup() {
        String team_name = (String) map.get("field_team_name");
        final String name = team_name + "的分组";
        final String description = "";
        final String parent = "0";
        ApiUtil.userApi.creatTaxonomyTerm(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), WindowsActivity.TeamGroupVid, name, description, parent, new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // The group and team link follow only when the response parses into a map.
                MapItem mapitem = EzParseJson2Map.parseJsonFromObject(s);
                if (mapitem != null) {
                    // Storing the new tid in the map lets later clicks skip making another parent
                    // term.
                    map.put("field_team_group_tid", mapitem.getMap().get("tid"));
                    // createGroup and updateTeamInfo start at the same time; either success
                    // dismisses the busy dialog, and only createGroup's success closes the screen.
                    createGroup((String) mapitem.getMap().get("tid"));
                    updateTeamInfo((String) mapitem.getMap().get("tid"));

                }
            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                ErrorUtil.init(EditTeamGroupActivity.this, error);
            }
        });
    }

    /**
     * Writes the parent tid into the team entity's field_team_group_tid, then posts TeamEvent
     * without closing the screen.
     */
    private void updateTeamInfo(String tid) {
        EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
        ezDrupalEntity.setUrl("entity_team");
        ezDrupalEntity.setIDName("id");
        ezDrupalEntity.setId(WindowsActivity.currentTeamId);
        Map<String, Object> fields = new HashMap<>();
        fields.put("type", "team");
        fields.put("field_team_group_tid", tid);
        ezDrupalEntity.setFields(fields);
        ezDrupalEntity.updateNode(new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                EventBus.getDefault().post(new TeamEvent());

            }

            @Override
            public void failure(RetrofitError error) {
                // ErrorUtil dismisses the busy dialog and shows the matching message.
                ErrorUtil.init(EditTeamGroupActivity.this, error);
                Log.e("", error.toString());
            }
        });
    }

    /**
     * Reads both fields at call time and creates the group term under the given parent tid.
     */
    private void createGroup(String tid) {
        name = et_group_name.getText().toString();
        description = et_group_describe.getText().toString();
        // An empty name sends nothing; the dialog is dismissed and a toast shown. When reached
        // from creatTeamGroup, the parent term has already been created by then, and the next
        // click reuses it from the map.
        if (name.isEmpty()) {
            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            ToastUtil.show("请填写分组名称");
        } else {
            final String parent = tid;
            ApiUtil.userApi.creatTaxonomyTerm(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), WindowsActivity.TeamGroupVid, name, description, parent, new retrofit.Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    EventBus.getDefault().post(new TeamGroupEvent());
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    ErrorUtil.init(EditTeamGroupActivity.this, error);
                }
            });
        }
    }


    /**
     * Updates the term field_team_group_tid read from the cell map in onCreate, using the current
     * name and description.
     */
    public void updateTeamGroupDetail() {
        name = et_group_name.getText().toString();
        description = et_group_describe.getText().toString();
        ApiUtil.userApi.updateTaxonomyTree(WindowsActivity.TeamGroupVid, field_team_group_tid, name, description,
                EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new retrofit.Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        EventBus.getDefault().post(new TeamGroupEvent());
                        finish();

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // ErrorUtil dismisses any busy dialog and shows the matching message.
                        ErrorUtil.init(EditTeamGroupActivity.this, error);
                    }
                });
    }
}
