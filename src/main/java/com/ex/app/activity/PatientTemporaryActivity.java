/*
 * Lists the external experts for the current patient and team in a table, and reloads them
 * whenever a TempDoctorListEvent arrives. initData requests the list from the
 * get_temporary_doctors endpoint. It keeps the raw entities for the next screen and turns each
 * entity's field map into a row. The button hands those entities to ChooseTempDoctorActivity.
 * EventBus registration in onCreate is paired with unregistration in onDestroy.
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
import com.ex.app.event.TempDoctorListEvent;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EzEntityManager;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PatientTemporaryActivity extends BaseActivity {

    @Bind(R.id.eztableview)
    EzTableView eztableview;
    /**
     * Rows shown in the table; the same list is cleared and refilled on each load, so a reload
     * replaces rows instead of appending them.
     */
    private List<MapItem> list=new ArrayList<>();
    /**
     * Entities from the last successful response, null before the first one; they are forwarded to
     * the next screen as they are.
     */
    private List<EZDrupalEntity>ezEntities;
    private String isagree="1";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ativity_patient_temporary);
        setCustomTitle("外聘专家");
        EventBus.getDefault().register(this);
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("设置");
        // The table shows this view when its content is empty, for example when the response holds
        // zero entities.
        View emptyview= LayoutInflater.from(this).inflate(R.layout.empty_image_layout,null);
        eztableview.setEmptyLayot(emptyview);
        initData();
    }

    @OnClick({R.id.btn_go_next})
    public void onclick(View view){
        switch ((view.getId())){
            case R.id.btn_go_next:
                Intent intent=new Intent(PatientTemporaryActivity.this,ChooseTempDoctorActivity.class);
                // The entities are passed under the key "cell"; the cast requires the list
                // returned by the request to be Serializable at runtime.
                intent.putExtra("cell", (Serializable) ezEntities);
                startActivity(intent);
                break;


        }
    }

    /**
     * EventBus calls methods named onEvent according to their parameter type, so each posted
     * TempDoctorListEvent triggers a full reload.
     */
    public  void onEvent(TempDoctorListEvent event){
        initData();
    }
    private void initData(){
        // Both query values are static fields of other activities, read at call time, so the
        // request uses whichever patient and team were set last.
        String apiUrl ="get_temporary_doctors?patientid="+PatientInfoActivity.patientNid+"&teamid="+ WindowsActivity.currentTeamId;
        EzEntityManager.getEntitys("entity", "field_bd_id", null, apiUrl, 0L, new Callback<List<EZDrupalEntity>>() {
            @Override
            public void success(List<EZDrupalEntity> ezDrupalEntityList, Response response) {
                ezEntities=ezDrupalEntityList;
                list.clear();

                for(EZDrupalEntity ezDrupalEntity:ezDrupalEntityList){
                    Map<String, Object> mMap=ezDrupalEntity.getFields();
                    MapItem item=new MapItem();
                    item.setMap(mMap);
                    list.add(item);
                }
                eztableview.setContentData(list);

            }

            @Override
            public void failure(RetrofitError error) {
                // Failures go to ErrorUtil, and the table keeps the rows from the previous load.
                ErrorUtil.init(PatientTemporaryActivity.this,error);
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
