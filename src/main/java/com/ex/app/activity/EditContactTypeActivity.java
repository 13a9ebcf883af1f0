/*
 * Shows a patient's family contacts as a table and keeps it in step with changes made on other
 * screens. onCreate registers on the default EventBus, reads the patient id from
 * PatientInfoActivity's shared entity and fills the table from its contacts array. The next button
 * opens AddPatientContactsActivity for that patient. When a ContactsEvent arrives, the full
 * patient pack is fetched again, stored back into the shared entity, and the table is rebuilt.
 * onDestroy unregisters, pairing the registration made in onCreate.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.event.ContactsEvent;
import com.ex.app.view.ItemPatient;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EzEntityManager;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditContactTypeActivity extends BaseActivity {
    @Bind(R.id.eztableview) EzTableView eztableview;
    @Bind(R.id.item_patient) ItemPatient item_patient;
    private Map<String,Object> map;
    private String patientNid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_contact_type);
        setCustomTitle("家属联系方式");
        img_next.setVisibility(View.VISIBLE);
        img_next.setImageDrawable(getResources().getDrawable(R.drawable.more));
        EventBus.getDefault().register(this);
        EZDrupalEntity entity = PatientInfoActivity.mainEntity;
        patientNid = (String) entity.getSingleFieldValue("id");
        item_patient.setContentData(PatientInfoActivity.itempatientMapitem);
        initContacts();
    }

    private void initContacts() {
        // When the contacts field is missing or is an empty array, setContentData is skipped and
        // the table keeps whatever rows it already had.
        JSONArray arry_contact = (JSONArray) PatientInfoActivity.mainEntity.getSingleFieldValue("contacts");
        if (arry_contact != null) {
            String contacts = arry_contact.toString();
            if (contacts!=null && !contacts.equals("[]")){
                List<MapItem> datas = EzParseJson2Map.paresJsonFromArray(contacts);
                eztableview.setContentData(datas);
            }
        }
    }

    /**
     * EventBus finds this handler by its method name and calls it for each ContactsEvent posted
     * while this screen is registered.
     */
    public void onEvent(ContactsEvent event){
        initPatientinfo();
    }

    private void initPatientinfo() {
        EzEntityManager.getEntity("patient_info_pack", "id", patientNid, "entity_patient_info_pack", 0L, new retrofit.Callback<EZDrupalEntity>() {
            @Override
            public void success(EZDrupalEntity entity, Response response) {
                // Replacing the shared mainEntity also changes what other screens reading
                // PatientInfoActivity.mainEntity will see.
                PatientInfoActivity.mainEntity = entity;
                initContacts();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(EditContactTypeActivity.this, error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.btn_go_next})
    public void myClick(View view){
        switch (view.getId()) {
            case  R.id.btn_go_next:
                Intent intent = new Intent(EditContactTypeActivity.this,AddPatientContactsActivity.class);
                intent.putExtra("patientnid", patientNid);
                startActivity(intent);
                break;
        }
    }
}
