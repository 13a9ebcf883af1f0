/*
 * Screen for creating, editing or viewing one consultation schedule entry, a
 * patient_vist_subscribe entity, for the patient held in PatientInfoActivity.mainEntity. onCreate
 * fills the patient header, fixes the mode from the intent and calls initServiceInfo, which in
 * edit and view modes loads the entry into the form before initZhunbei loads the team's checklist
 * and scale rows. Date, time and doctor choices come back through onDateSet, a time picker
 * fragment and onActivityResult, and a doctor pick rebuilds doctorUids and doctorName together.
 * The save button validates the form, builds a fields map and updates or creates the node; for
 * service types "1" to "3" with no chat id, createGroupChat and build first create a group chat
 * and store its id. A successful save posts ServiceEvent and PatientEvent and finishes.
 */
package com.ex.app.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.entity.Scale;
import com.ex.app.event.PatientEvent;
import com.ex.app.event.ServiceEvent;
import com.ex.app.fragment.TimePickerFragment;
import com.ex.app.utils.ApiUtil;
import com.ex.app.utils.DateUtils;
import com.ex.app.view.AgeTextView;
import com.ex.app.view.BottomMenuDialog;
import com.ex.app.view.LinearLayoutForListView;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.tools.DownloadImage;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.NetworkUtils;
import com.ez08.view.EzSimpleDraweeView;
import com.ez08.view.EzViewRootFrame;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity is its own date-set listener, so showDatePickerDialog passes this and the chosen
 * date arrives in onDateSet.
 */
public class EditServiceActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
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
    @Bind(R.id.img_date)
    ImageView img_date;
    @Bind(R.id.img_add_time)
    ImageView img_add_time;
    @Bind(R.id.txt_choose_fz_doctor)
    TextView txt_choose_fz_doctor;
    @Bind(R.id.ez_img_patient_avator)
    EzSimpleDraweeView ez_img_patient_avator;
    @Bind(R.id.rg_service_type)
    RadioGroup rg_service_type;
    @Bind(R.id.et_money)
    EditText et_money;
    /**
     * Comma-joined nicknames of the loaded entry's doctors or of the last doctor pick. The
     * group-chat branches of myClick split it.
     */
    String doctorName;
    @Bind(R.id.txt_fz_doctor)
    TextView txt_fz_doctor;
    @Bind(R.id.et_remark)
    EditText et_remark;
    @Bind(R.id.ezviewrootframe)
    EzViewRootFrame ezviewrootframe;
    @Bind(R.id.listview_scale)
    LinearLayoutForListView listview_scale;
    private BottomMenuDialog dialog;
    /**
     * Read from PatientInfoActivity's static field in onCreate, so that field must be set before
     * this screen starts; onCreate dereferences it right away.
     */
    private EZDrupalEntity mainEntity;
    /**
     * Patient node id; both save branches send it as the id of field_fzyy_patient.
     */
    private String patientNid;
    /**
     * Mode: "0" edits the loaded entry, "1" shows it and makes the save button return early, and
     * any other value creates a new entry.
     */
    private String type;
    /**
     * user is the patient's account uid and always takes slot 0 of a new group chat; serviceid is
     * the entry id sent to getServiceInfo.
     */
    private String serviceid,user;
    /**
     * Replaced by the server's list when an entry loads, and again on each doctor pick. Its
     * order must match doctorName, because both feed the group-chat participator and name arrays.
     */
    private List<String> doctorUids = new ArrayList<>();
    /**
     * Comma-separated checklist and scale ids of the loaded entry; initZhunbei splits them to
     * pre-check rows. In create mode they keep their initial empty value.
     */
    private String field_fzyy_checklists = "";
    private String field_fzyy_scals = "";
    /**
     * Filled only by appending in the getServiceInfo callback, which is why it starts as an empty
     * string rather than null.
     */
    private String field_fzyy_doctor_nickname = "";
    /**
     * Holds checklists (type "1") followed by scales (type "0"); row checkboxes write ischecked
     * back into it and the save branches read it to build both id lists.
     */
    private List<Scale> scaleList = new ArrayList<>();
    /**
     * Service code "0" to "3", set by the radio listener or the loaded entry; the save button
     * refuses to proceed while it is null or empty.
     */
    String service_type = "";
    /**
     * field_fzyy_group_chatid, when non-empty, lets a remote-type save skip chat creation;
     * field_fzyy_id is the id the edit branch gives the entity so updateNode targets the loaded
     * entry.
     */
    private String field_fzyy_group_chatid, field_fzyy_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eidt_service);
        // The button and toolbar views come from the base class; the toolbar text is shown but
        // gets no handler here, so saving goes through btn_go_next.
        btn_go_next.setVisibility(View.VISIBLE);
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("完成");


        divide_line.setVisibility(View.GONE);

        mainEntity = PatientInfoActivity.mainEntity;
        patientNid = (String) mainEntity.getSingleFieldValue("id");
        user = (String) mainEntity.getSingleFieldValue("user");
        if(user==null||user.isEmpty()){
            // Fall back to the first contact's uid
            JSONArray jsonArray = (JSONArray)mainEntity.getSingleFieldValue("contacts");
            if(jsonArray!=null) {
                String s = jsonArray.toString();
                // Checking for "[]" means get(0) below only runs on a contacts array with at least
                // one element.
                if (s != null && !s.equals("[]")) {
                    List<MapItem> modelList = EzParseJson2Map.paresJsonFromArray(s);

                    user = (String) modelList.get(0).getMap().get("uid");
                }
            }
        }
        // Runs before the mode is read because it only needs mainEntity, which was set above.
        initPatientInfo();
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        // Without a type extra the caller sends a "cell" MapItem and the screen opens in edit
        // mode. initServiceInfo then replaces serviceid with the id held in mainEntity, so the
        // cell's id is not what gets requested.
        if (type == null || type.isEmpty()) {
            MapItem mapItem = (MapItem) intent.getSerializableExtra("cell");
            serviceid = (String) mapItem.getMap().get("id");
            type = "0";
        }
        initServiceInfo();
        // Maps the checked button's label to a code: the four labels give "0", "1", "2" and "3",
        // and any other label keeps the previous code. The local named type only shadows the mode
        // field, which stays unchanged. Checks made in code by initServiceInfo also pass through
        // here.
        rg_service_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                String type = radioButton.getText().toString();
                if (type.equals("门诊")) {
                    service_type = "0";
                } else if (type.equals("图文")) {
                    service_type = "1";
                } else if (type.equals("语音")) {
                    service_type = "2";
                } else if (type.equals("视频")) {
                    service_type = "3";
                }
            }
        });

    }

    /**
     * For modes "0" and "1" the entry is fetched and the row load is started from inside the
     * success callback, after field_fzyy_checklists and field_fzyy_scals are filled, so saved ids
     * can pre-check rows. In create mode the rows load at once with nothing saved to match.
     */
    private void initServiceInfo() {
        if (type != null && (type.equals("0") || type.equals("1"))) {
            setCustomTitle("编辑会诊安排");
            // The requested id always comes from the patient's own patient_vist_subscribe field,
            // regardless of what the intent carried.
            serviceid = (String) mainEntity.getFieldEntity("patient_vist_subscribe").getSingleFieldValue("id");
            img_date.setVisibility(View.VISIBLE);
            txt_choose_fz_doctor.setVisibility(View.VISIBLE);
            img_add_time.setVisibility(View.VISIBLE);
            ApiUtil.userApi.getServiceInfo(serviceid, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    List<MapItem> mapItems = EzParseJson2Map.paresJsonFromArray(s);
                    if (mapItems != null && mapItems.size() > 0) {
                        // Joins field_doctor_name of every row with commas and no trailing comma:
                        // rows named A and B give "A,B".
                        for (int i = 0; i < mapItems.size(); i++) {
                            MapItem mapItem1 = mapItems.get(i);
                            if (i == mapItems.size() - 1) {
                                field_fzyy_doctor_nickname = field_fzyy_doctor_nickname + (String) mapItem1.getMap().get("field_doctor_name");
                            } else {
                                field_fzyy_doctor_nickname = field_fzyy_doctor_nickname + mapItem1.getMap().get("field_doctor_name") + ",";
                            }

                        }
                        MapItem mapItem = mapItems.get(0);
                        // Uids come only from the first row's comma-separated field: "12,34" gives
                        // ["12","34"]. Copying into an ArrayList matters because the fixed-size
                        // list from Arrays.asList would throw when onActivityResult clears it.
                        String doctorUid = (String) mapItem.getMap().get("field_fzyy_doctor");
                        doctorUids = new ArrayList<>(Arrays.asList(doctorUid.trim().split(",")));
                        field_fzyy_id = (String) mapItem.getMap().get("field_fzyy_id");
                        String field_fzyy_money = (String) mapItem.getMap().get("field_fzyy_money");
                        et_money.setText(field_fzyy_money);
                        service_type = (String) mapItem.getMap().get("field_fzyy_service_type");
                        // Each code checks a fixed child of the group; that check fires the radio
                        // listener, which sets service_type again from the button's label.
                        if (service_type != null) {
                            if (service_type.equals("0")) {
                                ((RadioButton)rg_service_type.getChildAt(0)).setChecked(true);
                            } else if (service_type.equals("1")) {
                                ((RadioButton)rg_service_type.getChildAt(3)).setChecked(true);
                            } else if (service_type.equals("2")) {
                                ((RadioButton)rg_service_type.getChildAt(2)).setChecked(true);
                            } else if (service_type.equals("3")) {
                                ((RadioButton)rg_service_type.getChildAt(1)).setChecked(true);
                            }
                        }

                        // doctorName is filled here as well, so a save that needs a group chat has
                        // names to split even when no doctor was picked on this screen.
                        txt_fz_doctor.setText(doctorName = field_fzyy_doctor_nickname);
                        field_fzyy_group_chatid = (String) mapItem.getMap().get("field_fzyy_group_chatid");
                        field_fzyy_checklists = (String) mapItem.getMap().get("field_fzyy_checklists");
                        field_fzyy_scals = (String) mapItem.getMap().get("field_fzyy_scals");
                        field_fzyy_id = (String) mapItem.getMap().get("id");
                        String field_fzyy_date = (String) mapItem.getMap().get("field_fzyy_date");
                        String field_fzyy_remark = (String) mapItem.getMap().get("field_fzyy_remark");
                        String field_fzyy_time = (String) mapItem.getMap().get("field_fzyy_time");
                        et_remark.setText(field_fzyy_remark);
                        // The stored date may carry a time after a space; only the part before the
                        // first space is shown, and the part after it is used only when
                        // field_fzyy_time is null.
                        String str[] = field_fzyy_date.split(" ");
                        field_fzyy_date = str[0];
                        if (field_fzyy_time != null) {
                            // Time codes "0", "1" and "2" become the morning, afternoon and
                            // evening labels; any other value is shown as it arrived.
                            if (field_fzyy_time.equals("0")) {
                                field_fzyy_time = "上午";
                            } else if (field_fzyy_time.equals("1")) {
                                field_fzyy_time = "下午";
                            } else if (field_fzyy_time.equals("2")) {
                                field_fzyy_time = "晚上";
                            }
                            txt_time.setText(field_fzyy_time);
                        } else {
                            if (str.length > 1) {
                                txt_time.setText(str[1]);
                            }
                        }

                        txt_date.setText(field_fzyy_date);
                        txt_fz_doctor.setText(field_fzyy_doctor_nickname);
                        // View mode hides all three pickers and changes the title after the form
                        // is filled.
                        if (type != null) {
                            if (type.equals("1")) {
                                img_date.setVisibility(View.GONE);
                                img_add_time.setVisibility(View.GONE);
                                txt_choose_fz_doctor.setVisibility(View.GONE);
                                setCustomTitle("服务信息");
                            }
                        }
                        // The checklist and scale rows are loaded unless the app's package name
                        // equals one specific id, in which case scaleList stays empty and no row
                        // ids are sent.
                        if(!getPackageName().equals("com.dorvitro.app")){
                        initZhunbei();
                        }
                    }


                }


                @Override

                public void failure(RetrofitError error) {
                    ErrorUtil.init(EditServiceActivity.this, error);
                }
            });
        } else {
            // Create mode: pickers visible, no entry fetched, so the form starts blank apart from
            // the patient header.
            img_date.setVisibility(View.VISIBLE);
            img_add_time.setVisibility(View.VISIBLE);
            txt_choose_fz_doctor.setVisibility(View.VISIBLE);
            setCustomTitle("创建会诊安排");
            if(!getPackageName().equals("com.dorvitro.app")){
            initZhunbei();}


        }


    }

    /**
     * Loads the team's checklists and then, inside that success callback, its scales, both for
     * WindowsActivity.currentTeamId. The adapter is set only after both lists are in, so the rows
     * appear at once. A JSON error in the checklist response stops before the scale request is
     * sent.
     */
    private void initZhunbei() {
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        ApiUtil.userApi.getTeamCheckList(WindowsActivity.currentTeamId, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {

                JSONArray jsonarray = null;
                try {
                    jsonarray = new JSONArray(s);
                    // A fresh list per load, so rows are not appended twice to the list of an
                    // earlier load.
                    scaleList = new ArrayList<>();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = (JSONObject) jsonarray.get(i);
                        Scale scale = new Scale();
                        scale.title = (String) jsonobject.get("field_checklist_title");
                        scale.id = (String) jsonobject.get("field_checklist_id");
                        scale.description = (String) jsonobject.get("field_checklist_description");
                        scale.type = "1";
                        // A row starts checked when its id equals one trimmed entry of the saved
                        // list: a saved "5, 8" checks ids 5 and 8.
                        if (field_fzyy_checklists != null) {
                            String checklists[] = field_fzyy_checklists.trim().split(",");
                            for (int x = 0; x < checklists.length; x++) {
                                String str = checklists[x];
                                if (str.trim().equals(scale.id)) {
                                    scale.ischecked = true;
                                }
                            }
                        }
                        scaleList.add(scale);

                    }

                    // The scales request is sent only after the checklist items are in scaleList,
                    // so scales always follow checklists in the list.
                    ApiUtil.userApi.getTeamScaleList(WindowsActivity.currentTeamId, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            JSONArray jsonarray = null;
                            try {
                                jsonarray = new JSONArray(s);
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobject = (JSONObject) jsonarray.get(i);
                                    Scale scale = new Scale();
                                    scale.title = (String) jsonobject.get("field_scale_title");
                                    scale.id = (String) jsonobject.get("field_scale_id");
                                    scale.description = (String) jsonobject.get("field_scale_description");
                                    scale.type = "0";
                                    if (field_fzyy_scals != null) {
                                        String scals[] = field_fzyy_scals.trim().split(",");
                                        for (int x = 0; x < scals.length; x++) {
                                            String str = scals[x];
                                            if (str.trim().equals(scale.id)) {
                                                scale.ischecked = true;
                                            }
                                        }
                                    }
                                    scaleList.add(scale);

                                }
                                // The adapter gets the same list object that its checkbox
                                // listeners update through scaleList, so ticks made on screen
                                // reach the save branches.
                                listview_scale.setAdapter(new ScaleAdapter(scaleList));
                                listview_scale.bindLinearLayout();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ErrorUtil.init(EditServiceActivity.this, error);
                        }
                    });
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                } catch (JSONException e) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    e.printStackTrace();
                }


            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                ErrorUtil.init(EditServiceActivity.this, error);
            }
        });
    }

    /**
     * Fills the header from bd_info, which is optional, and short_info, whose fields read as
     * empty when it is missing.
     */
    private void initPatientInfo() {


        EZDrupalEntity bdEzDrupalEntity = mainEntity.getFieldEntity("bd_info");
        if (bdEzDrupalEntity != null) {
            String bdid = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_isagree");
            String nid = (String) bdEzDrupalEntity.getSingleFieldValue("id");
            String field_bd_case_id = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_case_id");
            String field_bd_register_id = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_register_id");
            // Case and registry ids are set only when non-empty; otherwise the views keep the text
            // they already had.
            if (field_bd_case_id != null && !field_bd_case_id.isEmpty()) {
                txt_bd_case_id.setText(field_bd_case_id);
            }
            if (field_bd_register_id != null && !field_bd_register_id.isEmpty()) {
                txt_bd_register_id.setText(field_bd_register_id);
            }

        }
        EZDrupalEntity ezDrupalEntity = mainEntity.getFieldEntity("short_info");


        MapItem itempatientMapitem = new MapItem();
        if (ezDrupalEntity != null) {
            itempatientMapitem.setMap(ezDrupalEntity.getFields());
        }
        Map<String, Object> map = itempatientMapitem.getMap();
        String field_bd_identify = (String) map.get("field_bd_identify");
        // The three severity values each pick a background; any other non-empty value is shown
        // with the view's existing background, and an empty one hides the badge.
        if (field_bd_identify != null && !field_bd_identify.isEmpty()) {
            txt_dise_level.setText(field_bd_identify);
            txt_dise_level.setVisibility(View.VISIBLE);
            if (field_bd_identify.equals("轻")) {
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level1);
            } else if (field_bd_identify.equals("中")) {
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level2);
            } else if (field_bd_identify.equals("重")) {
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level3);
            }
        } else {
            txt_dise_level.setVisibility(View.GONE);
        }
        String name = (String) map.get("field_patient_name");
        txt_patient_name.setText(name);
        String age2 = (String) map.get("field_patient_birthday");
        age.setText(age2);
        String gender = (String) map.get("field_patient_gender");
        family_member_sex.setText(gender);
        try {
            // Reads field_patient_avator.und from the raw entity JSON. A uri containing http is
            // used as is; otherwise one containing public gets IMAGE_URL plus the uri after its
            // first nine characters. Every entry is applied in turn, so the last match wins. A
            // field of another JSON type raises ClassCastException, which is caught and skips the
            // avatar.
            JSONObject obj = new JSONObject(mainEntity.getJson());
            JSONObject photojson = (JSONObject) obj.get("field_patient_avator");
            JSONArray jsonArray = (JSONArray) photojson.get("und");
            List<String> alist = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject js = null;
                try {
                    js = jsonArray.getJSONObject(i);
                    String url = js.getString("uri");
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
     * Routes all seven clickable views by id: date views open the date picker, time views the time
     * picker fragment, doctor views the chooser, and btn_go_next validates and saves.
     */
    @OnClick({R.id.txt_date, R.id.img_date, R.id.btn_go_next, R.id.txt_time, R.id.img_add_time, R.id.txt_fz_doctor, R.id.txt_choose_fz_doctor})
    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.txt_date:
            case R.id.img_date:
                showDatePickerDialog();
                break;
            case R.id.btn_go_next:
                // View mode never saves.
                if (type != null && type.equals("1")) {
                    return;
                }
                // Checks run in the order date, time, doctor, service type; the first empty one
                // shows its toast and stops the save.
                if (txt_date.getText().toString().isEmpty()) {
                    ToastUtil.show("请选择日期");
                    return;
                }
                if (txt_time.getText().toString().isEmpty()) {
                    ToastUtil.show("请选择时间");
                    return;
                }
                if (txt_fz_doctor.getText().toString().isEmpty()) {
                    ToastUtil.show("请选择医生");
                    return;
                }
                if (service_type == null || service_type.isEmpty()) {
                    ToastUtil.show("请选择服务类型");
                    return;
                }
                // Edit branch: the entity gets field_fzyy_id as its id so updateNode changes the
                // loaded entry.
                if (type != null && type.equals("0")) {
                    DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                    final EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
                    ezDrupalEntity.setUrl("entity_patient_vist_subscribe");
                    ezDrupalEntity.setIDName("id");
                    ezDrupalEntity.setId(field_fzyy_id);
                    final Map<String, Object> fieldsMap = new HashMap<String, Object>();
                    fieldsMap.put("type", "patient_vist_subscribe");
                    // The title is the patient name, a space and the picked date.
                    fieldsMap.put("title", txt_patient_name.getText().toString() + " " + txt_date.getText().toString());

                    EZDrupalEntity ezDrupalEntityPatient = new EZDrupalEntity();
                    ezDrupalEntityPatient.setId(patientNid);

                    fieldsMap.put("field_fzyy_patient", ezDrupalEntityPatient);
                    String timeStr = txt_time.getText().toString();
                    // The date is sent with the time text after a space, the same shape
                    // initServiceInfo splits on the first space when loading.
                    fieldsMap.put("field_fzyy_date", txt_date.getText().toString() + " " + timeStr);
                    // Each uid becomes an entity carrying only its id, in doctorUids order; an
                    // empty doctorUids sends an empty list.
                    List<EZDrupalEntity> doctorUidsListArray = new ArrayList<>();
                    for (int m = 0; m < doctorUids.size(); m++) {

                        if (doctorUids != null && !doctorUids.isEmpty()) {
                            EZDrupalEntity drupalEntity = new EZDrupalEntity();
                            drupalEntity.setId(doctorUids.get(m));
                            doctorUidsListArray.add(drupalEntity);
                        }
                    }
                    fieldsMap.put("field_fzyy_doctor", doctorUidsListArray);

                    String remark = et_remark.getText().toString();
                    if (remark != null) {
                        fieldsMap.put("field_fzyy_remark", remark);
                    }
                    // Checked rows are split by type into scales ("0") and checklists ("1"); each
                    // field is sent only when its list is non-empty.
                    List<EZDrupalEntity> scale_list = new ArrayList<>();
                    List<EZDrupalEntity> check_list = new ArrayList<>();
                    for (Scale scale : scaleList) {
                        if (scale.ischecked) {
                            if (scale.type.equals("0")) {
                                EZDrupalEntity ezDrupalEntity1 = new EZDrupalEntity();
                                ezDrupalEntity1.setId(scale.id);
                                scale_list.add(ezDrupalEntity1);

                            } else if (scale.type.equals("1")) {
                                EZDrupalEntity ezDrupalEntity1 = new EZDrupalEntity();
                                ezDrupalEntity1.setId(scale.id);
                                check_list.add(ezDrupalEntity1);
                            }
                        }
                    }
                    if (scale_list.size() > 0) {
                        fieldsMap.put("field_fzyy_scals", scale_list);
                    }
                    if (check_list.size() > 0) {
                        fieldsMap.put("field_fzyy_checklists", check_list);
                    }
                    fieldsMap.put("field_fzyy_service_type", service_type);

                    String money = et_money.getText().toString();
                    // Money other than empty or "0" is sent with pay status "0"; in this edit
                    // branch nothing about payment is sent otherwise.
                    if (money != null && !money.isEmpty() && !money.equals("0")) {
                        fieldsMap.put("field_fzyy_money", money);
                        fieldsMap.put("field_fzyy_pay_status", "0");
                    }
                    EZDrupalEntity ezDrupalEntityUser = new EZDrupalEntity();
                    ezDrupalEntityUser.setId(EzAuthHelper.getUid());
                    fieldsMap.put("field_fzyy_doctor_manager", ezDrupalEntityUser);
                    // Remote service types need a group chat before the node is saved
                    if (service_type.equals("1") || service_type.equals("2") || service_type.equals("3")) {
                        // When the loaded entry already has a chat id, no new chat is created and
                        // the node is saved directly.
                        if (field_fzyy_group_chatid == null || field_fzyy_group_chatid.isEmpty()) {
                            // Slot 0 is the patient's account, slot 1 the current user, then each
                            // doctor: with two doctors both arrays have length 4. Doctor names are
                            // taken from doctorName's comma pieces, so its piece count has to
                            // match doctorUids.
                            String[] participators = new String[2 + doctorUids.size()];
                            String[] names = new String[2 + doctorUids.size()];
                            participators[0] = user;
                            names[0] = txt_patient_name.getText().toString();
                            participators[1] = EzAuthHelper.getUid();
                            names[1] = EzAuthHelper.getNickName();
                            for (int i = 0; i < doctorUids.size(); i++) {
                                participators[i + 2] = doctorUids.get(i);
                            }
                            String str[] = doctorName.split(",");
                            for (int k = 0; k < str.length; k++) {
                                names[k+2] = str[k];
                            }
                            String target_avatar = ez_img_patient_avator.getDataUrl();
                            String title = txt_patient_name.getText().toString() + "的小组";
                            // Flag 0 tells build to update the existing node once the chat exists.
                            createGroupChat(participators, names, target_avatar, title, ezDrupalEntity, fieldsMap, 0);
                        } else {

                            // The fields are attached only now, just before updateNode, after the
                            // map is complete.
                            ezDrupalEntity.setFields(fieldsMap);
                            ezDrupalEntity.updateNode(new Callback() {
                                @Override
                                public void success(Object o, Response response) {

                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();

                                    // Listeners of both events learn the entry changed before this
                                    // screen closes.
                                    EventBus.getDefault().post(new ServiceEvent());
                                    EventBus.getDefault().post(new PatientEvent());
                                    finish();

                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    ErrorUtil.init(EditServiceActivity.this, error);
                                    Log.e("", error.toString());
                                }
                            });
                        }
                    } else {
                        ezDrupalEntity.setFields(fieldsMap);
                        ezDrupalEntity.updateNode(new Callback() {
                            @Override
                            public void success(Object o, Response response) {

                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();

                                EventBus.getDefault().post(new ServiceEvent());
                                EventBus.getDefault().post(new PatientEvent());
                                finish();

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                ErrorUtil.init(EditServiceActivity.this, error);
                                Log.e("", error.toString());
                            }
                        });
                    }


                } else {
                    // Create branch: no id is set on the entity, so createNode makes a new entry.
                    DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                    final EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
                    ezDrupalEntity.setUrl("entity_patient_vist_subscribe");
                    final Map<String, Object> fieldsMap = new HashMap<String, Object>();
                    fieldsMap.put("type", "patient_vist_subscribe");
                    fieldsMap.put("title", txt_patient_name.getText().toString() + " " + txt_date.getText().toString());

                    EZDrupalEntity ezDrupalEntityPatient = new EZDrupalEntity();
                    ezDrupalEntityPatient.setId(patientNid);

                    fieldsMap.put("field_fzyy_patient", ezDrupalEntityPatient);
                    String timeStr = txt_time.getText().toString();
                    fieldsMap.put("field_fzyy_date", txt_date.getText().toString() + " " + timeStr);
                    List<EZDrupalEntity> doctorUidsListArray = new ArrayList<>();
                    for (int m = 0; m < doctorUids.size(); m++) {

                        if (doctorUids != null && !doctorUids.isEmpty()) {
                            EZDrupalEntity drupalEntity = new EZDrupalEntity();
                            drupalEntity.setId(doctorUids.get(m));
                            doctorUidsListArray.add(drupalEntity);
                        }
                    }
                    fieldsMap.put("field_fzyy_doctor", doctorUidsListArray);

                    EZDrupalEntity ezDrupalEntityUser = new EZDrupalEntity();
                    ezDrupalEntityUser.setId(EzAuthHelper.getUid());
                    fieldsMap.put("field_fzyy_doctor_manager", ezDrupalEntityUser);

                    String remark = et_remark.getText().toString();
                    if (remark != null && !remark.isEmpty()) {
                        fieldsMap.put("field_fzyy_remark", remark);
                    }
                    List<EZDrupalEntity> scale_list = new ArrayList<>();
                    List<EZDrupalEntity> check_list = new ArrayList<>();
                    for (Scale scale : scaleList) {
                        if (scale.ischecked) {
                            if (scale.type.equals("0")) {
                                EZDrupalEntity ezDrupalEntity1 = new EZDrupalEntity();
                                ezDrupalEntity1.setId(scale.id);
                                scale_list.add(ezDrupalEntity1);

                            } else if (scale.type.equals("1")) {
                                EZDrupalEntity ezDrupalEntity1 = new EZDrupalEntity();
                                ezDrupalEntity1.setId(scale.id);
                                check_list.add(ezDrupalEntity1);
                            }
                        }
                    }
                    if (scale_list.size() > 0) {
                        fieldsMap.put("field_fzyy_scals", scale_list);
                    }
                    if (check_list.size() > 0) {
                        fieldsMap.put("field_fzyy_checklists", check_list);
                    }
                    fieldsMap.put("field_fzyy_service_type", service_type);
                    String money = et_money.getText().toString();
                    if (money != null && !money.isEmpty() && !money.equals("0")) {
                        fieldsMap.put("field_fzyy_money", money);
                        fieldsMap.put("field_fzyy_pay_status", "0");
                    } else {
                        fieldsMap.put("field_fzyy_pay_status", "1");

                    }
                    if (service_type.equals("1") || service_type.equals("2") || service_type.equals("3")) {
                        if (field_fzyy_group_chatid == null || field_fzyy_group_chatid.isEmpty()) {
                            String[] participators = new String[2 + doctorUids.size()];
                            String[] names = new String[2 + doctorUids.size()];
                            participators[0] = user;
                            names[0] = txt_patient_name.getText().toString();
                            participators[1] = EzAuthHelper.getUid();
                            names[1] = EzAuthHelper.getNickName();

                            for (int i = 0; i < doctorUids.size(); i++) {
                                participators[i + 2] = doctorUids.get(i);
                            }
                            String str[] = doctorName.split(",");
                            for (int k = 0; k < str.length; k++) {
                                names[k+2] = str[k];
                            }

                            String target_avatar = ez_img_patient_avator.getDataUrl();
                            // The chat title suffix here differs from the one used by the edit
                            // branch.
                            String title = txt_patient_name.getText().toString() + "的会诊室";
                            // Flag 1 tells build to create the node once the chat exists.
                            createGroupChat(participators, names, target_avatar, title, ezDrupalEntity, fieldsMap, 1);
                        } else {

                            ezDrupalEntity.setFields(fieldsMap);

                            ezDrupalEntity.createNode(new Callback() {
                                @Override
                                public void success(Object o, Response response) {

                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                    EventBus.getDefault().post(new ServiceEvent());
                                    EventBus.getDefault().post(new PatientEvent());
                                    finish();


                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    ErrorUtil.init(EditServiceActivity.this, error);
                                    Log.e("", error.toString());
                                }
                            });
                        }
                    } else {
                        ezDrupalEntity.setFields(fieldsMap);

                        ezDrupalEntity.createNode(new Callback() {
                            @Override
                            public void success(Object o, Response response) {

                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                EventBus.getDefault().post(new ServiceEvent());
                                EventBus.getDefault().post(new PatientEvent());
                                finish();


                            }

                            @Override
                            public void failure(RetrofitError error) {
                                ErrorUtil.init(EditServiceActivity.this, error);
                                Log.e("", error.toString());
                            }
                        });
                    }
                }
                break;

            case R.id.txt_time:
            case R.id.img_add_time:
                // The fragment receives txt_time itself; nothing in this class reads a result back
                // from it.
                TimePickerFragment timePicker = new TimePickerFragment(txt_time);
                timePicker.show(getFragmentManager(), "timePicker");
                break;
            case R.id.txt_fz_doctor:
            case R.id.txt_choose_fz_doctor:
                // Passes the last selection to the chooser under "cell" and waits for request code
                // 200. ezEntities is filled only by onActivityResult, so when editing, the first
                // launch passes an empty list even though doctors are shown.
                Intent intent = new Intent(this, ChooseMoreDoctorActivity.class);
                intent.putExtra("cell", (Serializable) ezEntities);
                startActivityForResult(intent, 200);
                break;
        }
    }

    /**
     * Last selection returned by the doctor chooser.
     */
    List<EZDrupalEntity> ezEntities = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored and only null data is skipped. The picker returns the whole
        // selection, which replaces the doctors shown and sent.
        if (requestCode == 200) {
            if (data != null) {
                List<EZDrupalEntity> ezDrupalEntities = (List<EZDrupalEntity>) data.getSerializableExtra("cell");
                // Names and uids are rebuilt together in the chooser's order: nicknames N1 and N2
                // give "N1,N2" and two uids, keeping slots aligned for group-chat creation.
                doctorName = "";
                doctorUids.clear();
                for (int x = 0; x < ezDrupalEntities.size(); x++) {
                    EZDrupalEntity ezDrupalEntity = ezDrupalEntities.get(x);
                    if (x == ezDrupalEntities.size() - 1) {
                        doctorName = doctorName + (String) ezDrupalEntity.getSingleFieldValue("field_nickname");
                    } else {
                        doctorName = doctorName + ezDrupalEntity.getSingleFieldValue("field_nickname") + ",";
                    }
                    doctorUids.add((String) ezDrupalEntity.getSingleFieldValue("field_doctor_uid"));

                }

                txt_fz_doctor.setText(doctorName);
                // Kept so the next chooser launch starts from this selection.
                ezEntities = ezDrupalEntities;
            }

        }


    }

    /**
     * Each showDatePickerDialog call replaces these before the dialog reads them.
     */
    int defaultYear = 2016;
    int defaultMounth = 0;
    int defaultDay = 1;

    public void showDatePickerDialog() {
        Calendar c = Calendar.getInstance();
        // The dialog opens on tomorrow, while the minimum set below is today.
        c.add(Calendar.DATE, 1);
        defaultYear = c.get(Calendar.YEAR);
        defaultMounth = c.get(Calendar.MONTH);
        defaultDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePicker = new DatePickerDialog(this, this, defaultYear, defaultMounth, defaultDay);

        DatePicker picker = datePicker.getDatePicker();
        // Days before today cannot be picked; the upper bound is a fixed date parsed by DateUtils.
        picker.setMinDate(DateUtils.getInstance().format(DateUtils.getInstance().getToday()).getTime());
        picker.setMaxDate(DateUtils.getInstance().format("2050-01-01").getTime());

        datePicker.show();


    }

    /**
     * Last date text built by onDateSet; it is only used to fill txt_date.
     */
    private String birthDay;

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Log.d("OnDateSet", "select year:" + year + ";month:" + month + ";day:" + day);
        if (month + 1 < 10 && day < 10) {
            birthDay = year + "-0" + (month + 1) + "-0" + day;
        } else if (month + 1 < 10 && day >= 10) {
            birthDay = year + "-0" + (month + 1) + "-" + day;
        } else if (month + 1 >= 10 && day < 10) {
            birthDay = year + "-" + (month + 1) + "-0" + day;
        } else {
            birthDay = year + "-" + (month + 1) + "-" + day;
        }
        txt_date.setText(birthDay);
    }

    /**
     * Shows one checkbox row per Scale, with its title as the checkbox text.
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
            View view = LayoutInflater.from(EditServiceActivity.this).inflate(R.layout.item_sub_check_list, null);
            CheckBox button = (CheckBox) view.findViewById(R.id.checkbox);
            button.setText(list.get(position).title);
            // The state is set from ischecked on every call, so a row drawn again shows the stored
            // choice.
            if (list.get(position).ischecked) {
                button.setChecked(true);
            } else {
                button.setChecked(false);
            }
            // Writes to the activity's scaleList at this position rather than to this adapter's
            // list; both are the same object when the adapter is built in initZhunbei.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    scaleList.get(position).ischecked = ((CheckBox) v).isChecked();


                }
            });
            return view;
        }
    }
    /**
     * With no network it shows a toast and closes the busy dialog. An http(s) avatar is first downloaded and the result
     * is passed to build, and a failed download stops there.
     */
    private void createGroupChat(String[] participators, String[] names, String targetAvatar, String title, final EZDrupalEntity ezDrupalEntity, final Map<String, Object> fieldsMap, final int type) {
        if (!NetworkUtils.isNetworkAvaliable(this)) {
            ToastUtil.show("无可用网络");
            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            return;
        }
        // Any other avatar value, including null, goes to build unchanged.
        if (targetAvatar != null && (targetAvatar.startsWith("http") || targetAvatar.startsWith("https"))) {
            // Download avatar from network
            DownloadImage downloader = new DownloadImage(this);
            // On success the downloaded data, not the url, is passed to build as the avatar.
            downloader.download(targetAvatar, "groupAvatar.txt", new DownloadImage.Callback() {
                @Override
                public void onResult(boolean result, String data) {
                    if (result) {
                        build(participators, names, data, title, ezDrupalEntity, fieldsMap, type);
                    } else {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        ToastUtil.show(EditServiceActivity.this, "下载群头像失败，请重试");
                    }
                }
            });
        } else {
            build(participators, names, targetAvatar, title, ezDrupalEntity, fieldsMap, type);
        }
    }

    /**
     * Creates the group chat and, only when that call succeeds, stores the new chat id in
     * fieldsMap and saves: type 0 updates the node, any other value creates it. A failed chat
     * creation reports the error and saves nothing.
     */
    private void build(String[] participators, String[] names, String targetAvatar, String title, final EZDrupalEntity ezDrupalEntity, final Map<String, Object> fieldsMap, final int type) {

        // The chat is tied to a path built from PatientInfoActivity.field_bd_id, the current uid
        // is passed for both of the next two arguments, and the last argument is "T" followed by
        // the current time in milliseconds.
        final EzChatInfo i = new EzChatInfo(this, "curegroupmembers/" + PatientInfoActivity.field_bd_id, EzAuthHelper.getUid(), EzAuthHelper.getUid(),
                1, participators, names,
                title,
                targetAvatar,
                "T" + System.currentTimeMillis());

        i.createGroupChat(new Callback<String>() {

            @Override
            public void success(String s, Response response) {
                // The chat id is read from the chat object after creation succeeds, so it is only
                // available here.
                fieldsMap.put("field_fzyy_group_chatid", i.getChatId());
                ezDrupalEntity.setFields(fieldsMap);
                if (type == 0) {
                    ezDrupalEntity.updateNode(new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            EventBus.getDefault().post(new ServiceEvent());
                            EventBus.getDefault().post(new PatientEvent());
                            finish();

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ErrorUtil.init(EditServiceActivity.this, error);
                            Log.e("", error.toString());
                        }
                    });
                } else {
                    ezDrupalEntity.createNode(new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            EventBus.getDefault().post(new ServiceEvent());
                            EventBus.getDefault().post(new PatientEvent());
                            finish();


                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ErrorUtil.init(EditServiceActivity.this, error);
                            Log.e("", error.toString());
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(EditServiceActivity.this, error);
            }
        }, this);

    }

}
