/*
 * Lets the user tick temporary doctors for the current team and saves the ticked set to a team
 * report. onCreate registers with EventBus, reads the already chosen doctors from the intent and
 * calls initData. initData fetches the team's temporary doctors and marks each row ischecked when
 * its field_doctor_uid matches a chosen one. Each TempDoctorChangeEvent received updates the
 * entities list. The next button writes that list to the report entity, posts TempDoctorListEvent
 * and closes. The entities list is the state these three paths share.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.event.TempDoctorChangeEvent;
import com.ex.app.event.TempDoctorListEvent;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EzEntityManager;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChooseTempDoctorActivity extends BaseActivity {
    @Bind(R.id.eztableview)
    EzTableView eztableview;
    /**
     * Rows handed to the table; they are cleared and rebuilt on each fill so a second fill does
     * not duplicate them.
     */
    private List<MapItem> list = new ArrayList<MapItem>();
    /**
     * List returned directly by getEntitys; when it is non-null it fills the table at once, and
     * the callback may fill it again.
     */
    private List<EZDrupalEntity> ezDrupalEntities;
    /**
     * Currently selected doctors: seeded from the intent extra, edited by onEvent, and saved by
     * the next button.
     */
    private List<EZDrupalEntity> entities;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_temp_doctor);
        setCustomTitle("选择外聘专家");
        toolbar_right_txt.setText("完成");
        toolbar_right_txt.setVisibility(View.VISIBLE);
        // Paired with the unregister in onDestroy; without it the bus would keep delivering events
        // to the finished activity.
        EventBus.getDefault().register(this);
        eztableview.setEmptyLayot(LayoutInflater.from(this).inflate(R.layout.empty_image_layout, null));
        // Doctors already chosen, passed in under "cell". A null or empty list means every row
        // starts unticked; null (the caller's list not loaded yet) starts an empty selection.
        entities = (List<EZDrupalEntity>) getIntent().getSerializableExtra("cell");
        if (entities == null) entities = new ArrayList<>();
        initData();
    }

    private void initData() {
        // Query path for the current team's temporary doctors; currentTeamId is read from
        // WindowsActivity at call time.
        String s = "get_team_temporary_doctors?teamid=" + WindowsActivity.currentTeamId;
        ezDrupalEntities = EzEntityManager.getEntitys("entity", "field_doctor_uid", null, s, 0, new Callback<List<EZDrupalEntity>>() {
            @Override
            public void success(List<EZDrupalEntity> ezDrupalEntities, Response response) {

                list.clear();
                for (EZDrupalEntity ezDrupalEntity : ezDrupalEntities) {
                    Map<String, Object> map = ezDrupalEntity.getFields();
                    // With no prior selection every row is unticked and the match loop is skipped.
                    if (entities == null || entities.size() <= 0) {
                        map.put("ischecked", false);
                    } else {
                        // A row is ticked when any chosen doctor has the same field_doctor_uid,
                        // e.g. chosen uids "7","9" and row uid "9": the first pass sets false, the
                        // second sets true and breaks.
                        for (EZDrupalEntity entity : entities) {
                            String uid1 = (String) entity.getSingleFieldValue("field_doctor_uid");
                            String uid2 = (String) map.get("field_doctor_uid");
                            if (uid1.equals(uid2)) {
                                map.put("ischecked", true);
                                break;
                            } else {
                                map.put("ischecked", false);
                            }
                        }
                    }
                    MapItem item = new MapItem();
                    item.setMap(map);
                    list.add(item);
                }
                eztableview.setContentData(list);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(ChooseTempDoctorActivity.this, error);
            }
        });
        // Same row building as the callback, applied to the list getEntitys returned directly.
        if (ezDrupalEntities != null) {
            list.clear();
            for (EZDrupalEntity ezDrupalEntity : ezDrupalEntities) {
                Map<String, Object> map = ezDrupalEntity.getFields();
                if (entities == null || entities.size() <= 0) {
                    map.put("ischecked", false);
                } else {
                    for (EZDrupalEntity entity : entities) {
                        String uid1 = (String) entity.getSingleFieldValue("field_doctor_uid");
                        String uid2 = (String) map.get("field_doctor_uid");
                        if (uid1.equals(uid2)) {
                            map.put("ischecked", true);
                            break;
                        } else {
                            map.put("ischecked", false);
                        }
                    }
                }
                MapItem item = new MapItem();
                item.setMap(map);
                list.add(item);
            }
            eztableview.setContentData(list);

        }

    }

    @OnClick({R.id.btn_go_next})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.btn_go_next:
                // Builds an update entity for the team report whose id is taken from
                // PatientInfoActivity.bdEzDrupalEntity, so that entity must be set before this
                // button is pressed.
                EZDrupalEntity ezdrupalentity = new EZDrupalEntity();
                ezdrupalentity.setUrl("entity_team_report_info");
                ezdrupalentity.setIDName("id");
                String id = (String) PatientInfoActivity.bdEzDrupalEntity.getSingleFieldValue("id");
                ezdrupalentity.setId(id);

                Map<String, Object> mFields = new HashMap<String, Object>();
                mFields.put("type", "team_report_info");
                // Each chosen doctor becomes a bare entity whose id is its field_doctor_uid, so
                // the saved field holds references by uid; an empty selection saves an empty list.
                List<EZDrupalEntity> list = new ArrayList<>();
                for (EZDrupalEntity ezDrupalEntity : entities) {
                    EZDrupalEntity entity = new EZDrupalEntity();
                    String uid = (String) ezDrupalEntity.getSingleFieldValue("field_doctor_uid");
                    entity.setId(uid);
                    list.add(entity);
                }
                mFields.put("field_bd_temporary_doctors", list);
                ezdrupalentity.setFields(mFields);
                // On success the busy dialog is dismissed, TempDoctorListEvent is posted for
                // subscribers and the screen closes; on failure the error is reported and the
                // screen stays open.
                EzEntityManager.updateEntity("entity", "id", "entity_team_report_info", ezdrupalentity, new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        EventBus.getDefault().post(new TempDoctorListEvent());
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(ChooseTempDoctorActivity.this, error);
                    }
                });
                break;


        }
    }

    /**
     * Runs for each TempDoctorChangeEvent posted on the bus. It first drops any chosen doctor with
     * the row's uid, then adds the row as a new entity only when its ischecked flag is true. For
     * example, ticking row "9" with selection ["7"] gives ["7","9"], and unticking it again gives
     * ["7"].
     */
    public void onEvent(TempDoctorChangeEvent event) {
        MapItem item = event.mapItem;
        EZDrupalEntity entity = new EZDrupalEntity();
        entity.setFields(item.getMap());

        for (int i = 0; i < entities.size(); i++) {
            EZDrupalEntity drupalEntity = entities.get(i);
            String uid = (String) item.getMap().get("field_doctor_uid");
            String uid2 = (String) drupalEntity.getSingleFieldValue("field_doctor_uid");
            if (uid.equals(uid2)) {
                entities.remove(i);
            }

        }
        // ischecked is unboxed here, so the row map must carry it; rows built by initData always
        // set it.
        Boolean ischecked = (Boolean) entity.getFields().get("ischecked");
        if (ischecked) {
            entities.add(entity);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
