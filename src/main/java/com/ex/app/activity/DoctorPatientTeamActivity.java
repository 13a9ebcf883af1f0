/*
 * Lists the current doctor's groups within the current team. initData requests the doctor team
 * config for WindowsActivity.currentTeamId and the logged-in uid. It turns each returned entity's
 * field map, unchanged, into a table row. An empty-image layout is set as the table's empty view.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;

import butterknife.Bind;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EzEntityManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DoctorPatientTeamActivity extends BaseActivity {
    @Bind(R.id.eztableview)
    EzTableView eztableview;
    private List<EZDrupalEntity> ezDrupalEntities;
    /**
     * Rows for the table, cleared before each fill so the directly returned list and the callback
     * do not stack rows.
     */
    private List<MapItem> list = new ArrayList<MapItem>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_patient_team);
        setCustomTitle("分组");
        eztableview.setEmptyLayot(LayoutInflater.from(this).inflate(R.layout.empty_image_layout, null));
        initData();
    }

    private void initData() {
        // Both ids are read at call time; the uid comes from EzAuthHelper.
        String s = "get_doctor_team_config?team_id=" + WindowsActivity.currentTeamId + "&doctor_uid=" + EzAuthHelper.getUid();
        // getEntitys both returns a list and answers through the callback; either path rebuilds
        // the same rows from each entity's fields.
        ezDrupalEntities = EzEntityManager.getEntitys("entity", "field_doctor_uid", null, s, 0, new Callback<List<EZDrupalEntity>>() {
            @Override
            public void success(List<EZDrupalEntity> ezDrupalEntities, Response response) {
                list.clear();
                for (EZDrupalEntity ezDrupalEntity : ezDrupalEntities) {
                    Map<String, Object> map = ezDrupalEntity.getFields();
                    MapItem item = new MapItem();
                    item.setMap(map);
                    list.add(item);
                }
                eztableview.setContentData(list);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the table keeps whatever rows it already had, possibly those built
                // from the directly returned list.
                ErrorUtil.init(DoctorPatientTeamActivity.this, error);

            }
        });
        if (ezDrupalEntities != null) {
            list.clear();
            for (EZDrupalEntity ezDrupalEntity : ezDrupalEntities) {
                Map<String, Object> map = ezDrupalEntity.getFields();
                MapItem item = new MapItem();
                item.setMap(map);
                list.add(item);
            }
            eztableview.setContentData(list);
        }
    }
}
