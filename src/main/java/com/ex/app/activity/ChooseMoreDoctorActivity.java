/*
 * Lets the user pick several temporary doctors of the current team and returns them to the caller.
 * The incoming "cell" extra seeds entities, the selected list. initData fetches the team's doctors
 * and marks each one as checked when its field_doctor_uid appears in entities. Toggle events
 * arriving over EventBus update entities. The done button returns entities as the result. The
 * EventBus registration in onCreate is paired with the unregister in onDestroy.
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
import com.ex.app.event.TempDoctorChangeEvent;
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

public class ChooseMoreDoctorActivity extends BaseActivity {

    @Bind(R.id.eztableview)
    EzTableView eztableview;

    /**
     * Return value of the server request; a non-null value is shown right away.
     */
    private List<EZDrupalEntity> ezDrupalEntities;
    private List<MapItem> list = new ArrayList<MapItem>();
    /**
     * The current selection; it starts from the caller's list and is what the done button returns.
     */
    private List<EZDrupalEntity> entities;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_more_doctor);
        setCustomTitle("选择医生");
        toolbar_right_txt.setText("完成");
        toolbar_right_txt.setVisibility(View.VISIBLE);
        EventBus.getDefault().register(this);
        eztableview.setEmptyLayot(LayoutInflater.from(this).inflate(R.layout.empty_image_layout,null));

        entities = (List<EZDrupalEntity>) getIntent().getSerializableExtra("cell");

        initData();
    }

    private void initData() {
        // The team id comes from WindowsActivity.currentTeamId at request time, so it must be set
        // before this activity starts.
        String url = "get_team_temporary_doctors?teamid="
                + WindowsActivity.currentTeamId;
        ezDrupalEntities = EzEntityManager.getEntitys("entity",
                "field_doctor_uid", null, url, 0L,
                new Callback<List<EZDrupalEntity>>() {
                    @Override
                    public void success(List<EZDrupalEntity> ezDrupalEntities,
                                        Response response) {
                        list.clear();
                        for (EZDrupalEntity ezDrupalEntity : ezDrupalEntities) {
                            Map<String, Object> m = ezDrupalEntity.getFields();
                            // Each fetched doctor is compared with every selected entity by
                            // field_doctor_uid. With selection [A, B], doctor B gets false after
                            // checking A, then true on B and the loop breaks. Doctor C ends with
                            // false. With no selection, every doctor gets false.
                            if (entities != null && entities.size()>0){
                                for (EZDrupalEntity entity : entities){
                                    String entityId = (String) entity.getSingleFieldValue("field_doctor_uid");
                                    String id = (String) m.get("field_doctor_uid");
                                    if (entityId.equals(id)){
                                        m.put("ischecked",true);
                                        break;
                                    }
                                    m.put("ischecked",false);
                                }
                            }else{
                                m.put("ischecked", false);
                            }
                            MapItem mapItem = new MapItem();
                            mapItem.setMap(m);
                            list.add(mapItem);
                        }

                            eztableview.setContentData(list);

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(ChooseMoreDoctorActivity.this, error);
                    }
                });

        // Same marking as the callback, applied to a list returned directly by getEntitys.
        if (null != ezDrupalEntities) {
            list.clear();
            for (EZDrupalEntity ezDrupalEntity : ezDrupalEntities) {
                Map<String, Object> m = ezDrupalEntity.getFields();
                if (entities != null && entities.size()>0){
                    for (EZDrupalEntity entity : entities){
                        String entityId = (String) entity.getSingleFieldValue("field_doctor_uid");
                        String id = (String) m.get("field_doctor_uid");
                        if (entityId.equals(id)){
                            m.put("ischecked",true);
                            break;
                        }
                        m.put("ischecked",false);
                    }
                }else{
                    m.put("ischecked", false);
                }
                MapItem mapItem = new MapItem();
                mapItem.setMap(m);
                list.add(mapItem);
            }
            eztableview.setContentData(list);
        }
    }

    @OnClick({R.id.btn_go_next})
    public void onclick(View view){
        switch (view.getId()){
            case R.id.btn_go_next:
                // The result uses code 200 and carries the selection under the same "cell" key the
                // activity was started with.
                Intent intent = new Intent();
                intent.putExtra("cell",(Serializable)entities);
                setResult(200,intent);
                finish();
                break;
        }
    }

    /**
     * Toggles one doctor in the selection. Entries with the event's field_doctor_uid are removed
     * from entities. The event's map is added back as a new entity only if its "ischecked" value
     * is true, so unchecking removes the doctor and checking adds it once.
     */
    public void onEvent(TempDoctorChangeEvent event){
        MapItem mapItem = event.mapItem;
        EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
        ezDrupalEntity.setFields(mapItem.getMap());
        if (entities == null) {
            entities = new ArrayList<EZDrupalEntity>();
        }
        for (int k = 0; k<entities.size(); k++){
            EZDrupalEntity entity = entities.get(k);
            String eId = (String) mapItem.getMap().get("field_doctor_uid");
            String eId1 = (String) entity.getSingleFieldValue("field_doctor_uid");
            if (eId.equals(eId1)){
                entities.remove(k);
            }
        }
        Boolean ischecked = (Boolean) ezDrupalEntity.getFields().get("ischecked");
        if (ischecked){
            entities.add(ezDrupalEntity);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from delivering events to this finished activity.
        EventBus.getDefault().unregister(this);
    }
}
