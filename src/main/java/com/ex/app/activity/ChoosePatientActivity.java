/*
 * Lists the entities passed in through the "cell" extra in a table, with the title chosen by the
 * "type" extra. It makes no server request; the list comes from the caller.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.Bind;

import com.ex.app.R;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChoosePatientActivity extends BaseActivity {

    @Bind(R.id.eztableview)
            EzTableView eztableview;


    private List<MapItem> list = new ArrayList<MapItem>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_patient);
        setCustomTitle("谁的资料？");

        Intent intent = getIntent();
        // A missing "type" extra defaults to 0, giving the same title as the line above; any
        // non-zero value switches to the other title.
        int type = intent.getIntExtra("type",0);
        if (type == 0){
            setCustomTitle("谁的资料？");
        }else {
            setCustomTitle("谁的医生？");
        }
        List<EZDrupalEntity> patientDrupalEntities = (List<EZDrupalEntity>) intent.getSerializableExtra("cell");
        list.clear();
        // Each entity's field map becomes one MapItem, kept in the order the caller passed.
        for (EZDrupalEntity ezDrupalEntity : patientDrupalEntities) {
            Map<String, Object> m = ezDrupalEntity.getFields();
            MapItem mapItem = new MapItem();
            mapItem.setMap(m);
            list.add(mapItem);
        }

        eztableview.setContentData(list);
    }
}
