/*
 * Shows a follow-up appointment for the patient held in PatientInfoActivity.mainEntity. The screen
 * has a patient header, the appointment's date, time slot, doctors and remark, and, except under
 * one package name, a checkbox list of team checklists and scales with the appointment's picks
 * ticked. onCreate fills the header synchronously, then starts the service-info request and, where
 * the list is shown, a checklist request that chains into a scale request. These callbacks share
 * scaleList and the two comma-separated id strings, so the selected items are marked whichever
 * response arrives last. The appointment details are applied only when the "type" extra is "1".
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.entity.Scale;
import com.ex.app.utils.ApiUtil;
import com.ex.app.view.AgeTextView;
import com.ex.app.view.BottomMenuDialog;
import com.ex.app.view.LinearLayoutForListView;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzSimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 复诊预约
 */
public class SubsequentVisitNoEditActivity extends BaseActivity {

    @Bind(R.id.txt_fz_doctor)
    TextView txt_fz_doctor;
    @Bind(R.id.listview_scale)
    LinearLayoutForListView listview_scale;
    @Bind(R.id.txt_date)
    TextView txt_date;
    @Bind(R.id.txt_time)
    TextView txt_time;
    @Bind(R.id.txt_bd_register_id)
    TextView txt_bd_register_id;
    @Bind(R.id.txt_bd_case_id)
    TextView txt_bd_case_id;
    @Bind(R.id.txt_patient_name)
    TextView txt_patient_name;
    @Bind(R.id.family_member_sex)
    TextView family_member_sex;
    @Bind(R.id.txt_dise_level)
    TextView txt_dise_level;
    @Bind(R.id.age)
    AgeTextView age;
    @Bind(R.id.ll_zhunbei)
    LinearLayout ll_zhunbei;
    @Bind(R.id.ez_img_patient_avator)
    EzSimpleDraweeView ez_img_patient_avator;
    @Bind(R.id.txt_date_name)
    TextView txt_date_name;
    @Bind(R.id.txt_time_name)
    TextView txt_time_name;
    @Bind(R.id.txt_doctor_name)
    TextView txt_doctor_name;
    @Bind(R.id.et_remark)
    EditText et_remark;

    /**
     * Must already hold the patient entity before onCreate runs. Its sub-entities
     * patient_vist_subscribe, bd_info and short_info are read here.
     */
    private EZDrupalEntity mainEntity;
    /**
     * Starts empty, and the service-info response appends to it. Names are joined with commas, so
     * two entries give "X,Y".
     */
    private String field_fzyy_doctor_nickname = "";
    private BottomMenuDialog dialog;
    /**
     * Holds checklists (type "1") followed by scales (type "0"). It is null until the checklist
     * response parses, and the adapter and the checkbox click listener both use it.
     */
    private List<Scale> scaleList;
    /**
     * Comma-separated ids of the selected checklists from the service-info response. It stays null
     * until that response arrives, and the checklist parser treats null as nothing selected.
     */
    private String field_fzyy_checklists;
    /**
     * Comma-separated ids of the selected scales, filled and read the same way as
     * field_fzyy_checklists.
     */
    private String field_fzyy_scals;
    private String field_fzyy_id;
    /**
     * The "type" intent extra. Only the value "1" lets the service-info response fill the date,
     * time, doctors, remark and selections.
     */
    private String type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subsequent_visit_noedit);
        divide_line.setVisibility(View.GONE);
        // The title depends on the package name: one package gets a "service information" title,
        // all others a "follow-up information" title.
        if(getPackageName().equals("com.dorvitro.app")){
            setCustomTitle("服务信息");
        }else{
            setCustomTitle("复诊信息");
        }
        // Read before initPatientInfo and the service id lookup, because both dereference it.
        mainEntity = PatientInfoActivity.mainEntity;
        initPatientInfo();
        type = getIntent().getStringExtra("type");
        // The appointment id comes from the "id" field of the patient_vist_subscribe sub-entity.
        // It is sent with the current auth token and cookie.
        String serviceid = (String) mainEntity.getFieldEntity("patient_vist_subscribe").getSingleFieldValue("id");
        ApiUtil.userApi.getServiceInfo(serviceid, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new retrofit.Callback<String>() {
            @Override
            public void success(final String s, Response response) {
                // The response is a JSON array. Each element's field_doctor_name is appended, with
                // a comma after every element except the last.
                List<MapItem> mapItems = EzParseJson2Map.paresJsonFromArray(s);
                if (mapItems != null && mapItems.size() > 0) {
                    for (int i = 0; i < mapItems.size(); i++) {
                        MapItem mapItem = mapItems.get(i);
                        if (i == mapItems.size() - 1) {
                            field_fzyy_doctor_nickname += (String) mapItem.getMap().get("field_doctor_name");
                        } else {
                            field_fzyy_doctor_nickname += mapItem.getMap().get("field_doctor_name") + ",";
                        }
                    }
                    // Only the first element supplies the appointment's own fields.
                    MapItem mapItem = mapItems.get(0);
                    // type is checked for null first, so equals is never called on null.
                    if(type!=null&&type.equals("1")) {
                        field_fzyy_checklists = (String) mapItem.getMap().get("field_fzyy_checklists");
                        field_fzyy_scals = (String) mapItem.getMap().get("field_fzyy_scals");
                        field_fzyy_id = (String) mapItem.getMap().get("id");
                        // If the team lists have already arrived, the selections are marked here.
                        // Items of type "1" are matched against the checklist ids and all others
                        // against the scale ids, after trimming, so " 12" matches "12". If
                        // scaleList is still null, the list parsers do the marking later, because
                        // the id strings are now set.
                        if (scaleList != null) {
                            for (Scale scale : scaleList) {
                                String ids = "1".equals(scale.type) ? field_fzyy_checklists : field_fzyy_scals;
                                if (ids != null) {
                                    for (String str : ids.trim().split(",")) {
                                        if (str.trim().equals(scale.id)) {
                                            scale.ischecked = true;
                                        }
                                    }
                                }
                            }
                            listview_scale.setAdapter(new ScaleAdapter(scaleList));
                            listview_scale.bindLinearLayout();
                        }
                        //得到服务时间和备注
                        String date = (String) mapItem.getMap().get("field_fzyy_date");
                        String remark = (String) mapItem.getMap().get("field_fzyy_remark");
                        String time = (String) mapItem.getMap().get("field_fzyy_time");
                        et_remark.setText(remark);
                        // The date is split on spaces. Element 0 becomes the shown date, and
                        // element 1, when present, is the fallback time.
                        String[] split = date.split(" ");
                        date = split[0];
                        //有时段时显示时段，否则取日期中的时间部分
                        if (time != null) {
                            // Slot codes "0", "1" and "2" become the morning, afternoon and
                            // evening labels. Any other slot value is shown unchanged.
                            if (time.equals("0")) {
                                time = "上午";
                            } else if (time.equals("1")) {
                                time = "下午";
                            } else if (time.equals("2")) {
                                time = "晚上";
                            }
                            txt_time.setText(time);
                        } else if (split.length > 1) {
                            txt_time.setText(split[1]);
                        }
                        txt_date.setText(date);
                        txt_fz_doctor.setText(field_fzyy_doctor_nickname);

                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // ErrorUtil.init handles the failure with this activity as context. No view on the
                // screen is changed.
                ErrorUtil.init(SubsequentVisitNoEditActivity.this, error);
            }
        });

        //该包名下文字显示不同，量表等就隐藏
        if(getPackageName().equals("com.dorvitro.app")){
            // Under this package the preparation block and the list are hidden and the labels use
            // service wording. No checklist or scale request is sent.
            ll_zhunbei.setVisibility(View.GONE);
            listview_scale.setVisibility(View.GONE);
            txt_date_name.setText("服务日期");
            txt_time_name.setText("服务时间");
            txt_doctor_name.setText("服务医生");
        }else{
            //请求量表
            DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
            // This request runs alongside the service-info request. If it answers first, the
            // service-info response marks the selected items and renders the list again.
            ApiUtil.userApi.getTeamCheckList(WindowsActivity.currentTeamId,EzAuthHelper.getToken(),EzAuthHelper.getCookie(), new retrofit.Callback<String>() {

                @Override
                public void success(String s, Response response) {
                    // Parses the checklist array into a new scaleList as type "1" items. An item
                    // is ticked when its id appears in field_fzyy_checklists, if service info came
                    // first.
                    try {
                        JSONArray jsonarray = new JSONArray(s);
                        scaleList = new ArrayList<>();
                        for(int i=0;i<jsonarray.length();i++){
                            JSONObject jsonobject = (JSONObject) jsonarray.get(i);
                            Scale scale = new Scale();
                            // org.json's get throws JSONException when a key is absent. Control
                            // then jumps to the outer catch, so no scale request is made.
                            scale.title = (String) jsonobject.get("field_checklist_title");
                            scale.id = (String) jsonobject.get("field_checklist_id");
                            scale.description = (String) jsonobject.get("field_checklist_description");
                            scale.type = "1";
                            if (field_fzyy_checklists != null) {
                                String[] split = field_fzyy_checklists.trim().split(",");
                                for (int x = 0; x < split.length; x++) {
                                    String str = split[x];
                                    if(str.trim().equals(scale.id)){
                                        scale.ischecked = true;
                                    }
                                }
                            }
                            scaleList.add(scale);
                        }
                        // The scale request starts only after the checklists are parsed, so scales
                        // are always appended after the checklists in the same list.
                        ApiUtil.userApi.getTeamScaleList(WindowsActivity.currentTeamId, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new retrofit.Callback<String>() {

                            @Override
                            public void success(String s, Response response) {
                                try {
                                    JSONArray jsonarray = new JSONArray(s);
                                    for(int i=0;i<jsonarray.length();i++){
                                        JSONObject jsonobject = (JSONObject) jsonarray.get(i);
                                        Scale scale = new Scale();
                                        scale.title = (String) jsonobject.get("field_scale_title");
                                        scale.id = (String)jsonobject.get("field_scale_id");
                                        scale.description = (String) jsonobject.get("field_scale_description");
                                        // Scales are tagged "0", which the service-info callback
                                        // uses to match them against field_fzyy_scals instead of
                                        // the checklist ids.
                                        scale.type = "0";
                                        // Same trimmed id match as for checklists, but against the
                                        // selected scale ids.
                                        if (field_fzyy_scals != null) {
                                            String[] split = field_fzyy_scals.trim().split(",");
                                            for (int x = 0; x < split.length; x++) {
                                                String str = split[x];
                                                if (str.trim().equals(scale.id)) {
                                                    scale.ischecked = true;
                                                }
                                            }
                                        }
                                        scaleList.add(scale);
                                    }
                                    // The list is rendered here once both team responses have
                                    // been parsed. bindLinearLayout has to run after setAdapter.
                                    listview_scale.setAdapter(new ScaleAdapter(scaleList));
                                    listview_scale.bindLinearLayout();
                                } catch (JSONException e) {
                                    // On a parse error the list is not rendered from this
                                    // callback.
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // By now the busy dialog has already been dismissed after the
                                // scale request was sent, so only the error is reported.
                                ErrorUtil.init(SubsequentVisitNoEditActivity.this, error);
                            }
                        });
                        // Runs as soon as the scale request is sent, not when it completes. The
                        // busy dialog therefore covers only the checklist request.
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    } catch (JSONException e) {
                        // A malformed checklist response also closes the dialog, and no scale
                        // request follows.
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        e.printStackTrace();
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    // The dialog is closed before the error is reported, so it does not stay up
                    // after a failed request.
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    ErrorUtil.init(SubsequentVisitNoEditActivity.this, error);
                }
            });
        }

    }
    /**
     * Fills the patient header from mainEntity without any network call. The case id and register
     * id are set only when they are non-empty, otherwise the layout's own text remains.
     */
    private void initPatientInfo() {
        EZDrupalEntity bdEzDrupalEntity = mainEntity.getFieldEntity("bd_info");
        if (bdEzDrupalEntity != null) {
            String isAgree = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_isagree");
            String bdId = (String) bdEzDrupalEntity.getSingleFieldValue("id");
            String field_bd_case_id = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_case_id");
            String field_bd_register_id = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_register_id");
            if (field_bd_case_id != null && !field_bd_case_id.isEmpty()) {
                txt_bd_case_id.setText(field_bd_case_id);
            }
            if (field_bd_register_id != null && !field_bd_register_id.isEmpty()) {
                txt_bd_register_id.setText(field_bd_register_id);
            }
        }

        EZDrupalEntity shortInfoEntity = mainEntity.getFieldEntity("short_info");
        // short_info's fields are copied into a MapItem when that sub-entity exists, and the
        // lookups below read that map.
        MapItem itempatientMapitem = new MapItem();
        if (shortInfoEntity != null) {
            itempatientMapitem.setMap(shortInfoEntity.getFields());
        }
        Map<String, Object> fields = itempatientMapitem.getMap();
        String field_bd_identify = (String) fields.get("field_bd_identify");
        // An empty severity hides the label. The values 轻, 中 and 重 get the level 1, 2 and 3
        // backgrounds, and any other value keeps its text on the default background.
        if (field_bd_identify == null || field_bd_identify.isEmpty()) {
            txt_dise_level.setVisibility(View.GONE);
        } else {
            txt_dise_level.setText(field_bd_identify);
            txt_dise_level.setVisibility(View.VISIBLE);
            if (field_bd_identify.equals("轻")) {
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level1);
            } else if (field_bd_identify.equals("中")) {
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level2);
            } else if (field_bd_identify.equals("重")) {
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level3);
            }
        }
        String field_patient_name = (String) fields.get("field_patient_name");
        txt_patient_name.setText(field_patient_name);
        String field_patient_birthday = (String) fields.get("field_patient_birthday");
        // The raw birthday string is handed to the AgeTextView.
        age.setText(field_patient_birthday);
        String field_patient_gender = (String) fields.get("field_patient_gender");
        family_member_sex.setText(field_patient_gender);
        try {
            JSONObject jsonObject = new JSONObject(mainEntity.getJson());
            JSONObject avatorJson = (JSONObject) jsonObject.get("field_patient_avator");
            JSONArray jsonArray = (JSONArray) avatorJson.get("und");
            List<String> avators = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                // Each element has its own try, so one bad entry does not stop the others.
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String url = object.getString("uri");

                    if (url.contains("http")) {
                        ez_img_patient_avator.setContentData(url);
                    } else if (url.contains("public")) {
                        ez_img_patient_avator.setContentData(EZGlobalProperties.IMAGE_URL + url.substring(9));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws each Scale as a checkbox labelled with its title, in list order.
     */
    private class ScaleAdapter extends BaseAdapter {
        List<Scale> list;
        public ScaleAdapter(List<Scale> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            convertView = LayoutInflater.from(SubsequentVisitNoEditActivity.this).inflate(R.layout.item_sub_check_list, null);
            CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            checkbox.setText(list.get(position).title);
            // The checkbox state comes from ischecked, so re-rendering keeps earlier ticks.
            if (list.get(position).ischecked) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click writes back into the activity's scaleList, which is the same list
                    // this adapter was built from. The final position is captured for that.
                    scaleList.get(position).ischecked = ((CheckBox) v).isChecked();
                }
            });
            return convertView;
        }
    }
}
