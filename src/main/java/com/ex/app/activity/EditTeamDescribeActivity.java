/*
 * Edits the description of the team whose id is in WindowsActivity.currentTeamId. The current text
 * arrives as the team_describe intent extra and fills the field. On save, unchanged text only
 * posts a TeamEvent and closes. Changed text is written to the team entity's field_team_describe,
 * and on success a TeamEvent is posted and the screen closes.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.event.TeamEvent;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 编辑简介
 */
public class EditTeamDescribeActivity extends BaseActivity {
    @Bind(R.id.et_team_describe)
    EditText et_team_describe;
    /**
     * The text the screen opened with, kept to tell whether anything changed. If the extra is
     * missing it is null, so the comparison never matches and every save goes to the server.
     */
    private String describe;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_team_describe);
        setCustomTitle("科室简介设置");
        btn_go_next.setVisibility(View.VISIBLE);
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("完成");
        describe = getIntent().getStringExtra("team_describe");
        et_team_describe.setText(describe);
    }

    @OnClick({R.id.btn_go_next})
    public void myClick(View view) {
        switch (view.getId()) {
            case R.id.btn_go_next:
                // Unchanged text still posts TeamEvent, so listeners refresh the same way in both
                // paths.
                if (et_team_describe.getText().toString().equals(describe)) {
                    EventBus.getDefault().post(new TeamEvent());
                    ToastUtil.show("编辑完成");
                    finish();
                } else {
                    DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                    EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
                    // Only type and field_team_describe are sent for the team entity.
                    ezDrupalEntity.setUrl("entity_team");
                    ezDrupalEntity.setIDName("id");
                    ezDrupalEntity.setId(WindowsActivity.currentTeamId);
                    Map<String, Object> fields = new HashMap<>();
                    fields.put("type", "team");
                    fields.put("field_team_describe", et_team_describe.getText().toString());
                    ezDrupalEntity.setFields(fields);
                    ezDrupalEntity.updateNode(new retrofit.Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            EventBus.getDefault().post(new TeamEvent());
                            finish();

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // ErrorUtil dismisses the busy dialog; the screen stays open so the
                            // user can retry.
                            ErrorUtil.init(EditTeamDescribeActivity.this, error);
                            Log.e("", error.toString());
                        }
                    });
                }
                break;
        }
    }
}
