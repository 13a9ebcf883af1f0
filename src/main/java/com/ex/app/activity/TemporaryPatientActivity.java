/*
 * Lists the current team's patients whose temporary_doctors_id is the logged-in user's uid, with
 * isagree fixed at "1". onCreate builds the query path and then asks EzEntityManager for the
 * entities. If that call returns a non-null list, the table is filled at once. The success
 * callback later clears and refills the same list with the fetched entities.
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

public class TemporaryPatientActivity extends BaseActivity {

    @Bind(R.id.eztableview)
    EzTableView eztableview;

    /**
     * Backing list for the table, shared by both fill paths; each path clears it first so rows are
     * never duplicated.
     */
    private List<MapItem> list = new ArrayList<>();

    private String isagree = "1";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ativity_temporary_patient);
        setCustomTitle("患者列表");

        eztableview.setEmptyLayot(LayoutInflater.from(this).inflate(R.layout.empty_image_layout, null));

        // attend_doctor_uid is always sent empty. For example, team 7 and uid 42 give
        // team_patient_list_all?teamid=7&attend_doctor_uid=&isagree=1&temporary_doctors_id=42.
        String url = "team_patient_list_all?teamid=" + WindowsActivity.currentTeamId + "&attend_doctor_uid=&isagree=" + isagree + "&temporary_doctors_id=" + EzAuthHelper.getUid();
        List<EZDrupalEntity> ezDrupalEntities = EzEntityManager.getEntitys("entity", "id", null, url, 0L, new Callback<List<EZDrupalEntity>>() {
            @Override
            public void success(List<EZDrupalEntity> ezDrupalEntities, Response response) {
                list.clear();
                for (EZDrupalEntity ezDrupalEntity : ezDrupalEntities) {
                    Map<String, Object> map = ezDrupalEntity.getFields();
                    MapItem mapItem = new MapItem();
                    mapItem.setMap(map);
                    list.add(mapItem);
                }
                eztableview.setContentData(list);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(TemporaryPatientActivity.this, error);
            }
        });
        // Both paths turn each entity's fields into a MapItem in the same way. The callback clears
        // the list first, so its result replaces these rows rather than being appended after them.
        if (ezDrupalEntities != null) {
            list.clear();
            for (EZDrupalEntity ezDrupalEntity : ezDrupalEntities) {
                Map<String, Object> map = ezDrupalEntity.getFields();
                MapItem mapItem = new MapItem();
                mapItem.setMap(map);
                list.add(mapItem);
            }
            eztableview.setContentData(list);
        }

    }

}
