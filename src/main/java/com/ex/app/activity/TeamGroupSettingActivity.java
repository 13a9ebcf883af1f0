/*
 * Shows the groups of the current team in a table and opens EditTeamGroupActivity from
 * btn_go_next. onCreate takes the team's fields from WindowsActivity.teamCell, then
 * getTeamGroupDetail fetches the taxonomy tree under field_team_group_tid and fills the table. The
 * activity is registered on the EventBus from onCreate to onDestroy, and each TeamGroupEvent
 * received in that span reloads the list.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.event.TeamGroupEvent;
import com.ex.app.utils.ApiUtil;
import com.ex.app.utils.UserUtil;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TeamGroupSettingActivity extends BaseActivity {


    @Bind(R.id.eztableview)
    EzTableView eztableview;

    /**
     * Fields of WindowsActivity.teamCell, taken in onCreate; getTeamGroupDetail reads the group
     * tid from them and click passes them on under "cell".
     */
    private Map<String, Object> map;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_setting);
        setCustomTitle("分组信息");

        // Only doctor managers see the right toolbar text; for every other user it is set to GONE.
        if (UserUtil.isDoctorManager()) {
            toolbar_right_txt.setVisibility(View.VISIBLE);
            toolbar_right_txt.setText("创建组");
        } else {
            toolbar_right_txt.setVisibility(View.GONE);
        }


        eztableview.setEmptyLayot(LayoutInflater.from(this).inflate(R.layout.empty_image_layout, null));
        EventBus.getDefault().register(this);
        // teamCell must be set before this screen opens, and map must be assigned before the first
        // load, because getTeamGroupDetail reads it without a null check.
        map = WindowsActivity.teamCell.getFields();
        getTeamGroupDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.btn_go_next})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_go_next:
                Intent intent = new Intent(this, EditTeamGroupActivity.class);

                intent.putExtra("created", true);
                MapItem mapItem = new MapItem();
                mapItem.setMap(map);
                intent.putExtra("cell", mapItem);
                startActivity(intent);
                break;
        }
    }

    public void onEvent(TeamGroupEvent event) {
        getTeamGroupDetail();
    }

    /**
     * Makes no request when the team has no group tid, so the table keeps what it shows. Otherwise
     * the success callback parses the JSON array into MapItems and replaces the table content, and
     * a failure is handed to ErrorUtil.
     */
    public void getTeamGroupDetail() {
        String field_team_group_tid = (String) map.get("field_team_group_tid");

        // 查询所有分组
        if (field_team_group_tid == null || field_team_group_tid.isEmpty()) {
            return;
        }
        ApiUtil.userApi.getTaxonomyTree(WindowsActivity.TeamGroupVid, field_team_group_tid, "5", EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                List<MapItem> modelList = EzParseJson2Map.paresJsonFromArray(s);
                eztableview.setContentData(modelList);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(TeamGroupSettingActivity.this, error);
            }
        });
    }

    public  void    updateTeamGroupDetail(){

    }
}
