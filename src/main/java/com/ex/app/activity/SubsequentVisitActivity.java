/*
 * Shows a patient's summary and a form for booking a follow-up visit, then saves the booking to
 * the server as a new or updated entity. onCreate reads the patient entity held by
 * PatientInfoActivity, fills the header through initPatientInfo and sets up edit, view or create
 * mode from the intent's type extra. It then loads the team's checklists, followed by its scales,
 * into one list shown as checkboxes. myClick handles the date picker, the time menu, doctor choice
 * through ChooseDoctorActivity and the save button; onDateSet and onActivityResult write picked
 * values back into the form views that the save reads. After a successful save a PatientEvent is
 * posted and the screen closes.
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
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.entity.Scale;
import com.ex.app.event.PatientEvent;
import com.ex.app.utils.ApiUtil;
import com.ex.app.utils.DateUtils;
import com.ex.app.view.AgeTextView;
import com.ex.app.view.BottomMenuDialog;
import com.ex.app.view.LinearLayoutForListView;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.view.EzSimpleDraweeView;
import com.ez08.view.EzViewRootFrame;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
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
 * 复诊预约   新增与编辑 进入该页面 ：    0 为编辑复诊预约， 1为查看复诊     其他为新建复诊
 */
public class SubsequentVisitActivity  extends BaseActivity implements DatePickerDialog.OnDateSetListener{
    /**
     * Patient entity shared from PatientInfoActivity; its fields feed the header and, in edit
     * mode, the existing booking.
     */
    private EZDrupalEntity mainEntity;
    /**
     * Last date picked, in yyyy-MM-dd form as built by onDateSet.
     */
    private String birthDay;
    /**
     * Time-of-day menu, kept as a field so that each menu item's listener can dismiss it.
     */
    private BottomMenuDialog dialog;

    /**
     * Holds checklists (type "1") and scales (type "0") in one list, checklists first. The adapter
     * writes checkbox state back into these items, and the save reads it from here.
     */
    private List<Scale> scaleList = new ArrayList<>();
    /**
     * Id of the booking being edited; it becomes the entity id for updateNode.
     */
    private String field_fzyy_id;
    /**
     * Read in onCreate to set up the screen and again by the save button; only "0" leads to an
     * update rather than a create.
     */
    private String type;


    @Bind(R.id.txt_fz_doctor) TextView txt_fz_doctor;
    @Bind(R.id.et_remark) EditText et_remark;
    /**
     * Uid of the chosen doctor, set from the existing booking in edit mode or from
     * ChooseDoctorActivity's result, and sent only when non-empty.
     */
    private String doctorUid;
    @Bind(R.id.ezviewrootframe) EzViewRootFrame ezviewrootframe;
    @Bind(R.id.listview_scale) LinearLayoutForListView listview_scale;
    @Bind(R.id.txt_date) TextView txt_date;
    @Bind(R.id.txt_time) TextView txt_time;

    @Bind(R.id.txt_bd_register_id) TextView txt_bd_register_id;
    @Bind(R.id.txt_bd_case_id) TextView txt_bd_case_id;
    @Bind(R.id.txt_patient_name) TextView txt_patient_name;
    @Bind(R.id.family_member_sex) TextView family_member_sex;
    @Bind(R.id.txt_dise_level) TextView txt_dise_level;
    @Bind(R.id.age) AgeTextView age;
    @Bind(R.id.img_date) ImageView img_date;
    @Bind(R.id.img_add_time) ImageView img_add_time;
    @Bind(R.id.txt_choose_fz_doctor) TextView txt_choose_fz_doctor;
    @Bind(R.id.ez_img_patient_avator) EzSimpleDraweeView ez_img_patient_avator;

    private String field_fzyy_doctor_nickname;
    /**
     * Id of the patient, attached as field_fzyy_patient on every save.
     */
    private String patientNid;
    /**
     * Ids of checklists and scales already on the booking. They are filled only in edit mode and
     * used to pre-check matching items as the lists arrive.
     */
    private List<String> field_fzyy_checklists;
    private List<String> field_fzyy_scals;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eidt_service);
        // Shows the next button that triggers the save, plus a right-hand toolbar label.
        btn_go_next.setVisibility(View.VISIBLE);
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("完成");
        divide_line.setVisibility(View.GONE);

        // PatientInfoActivity.mainEntity must be set before this screen starts; a null value fails
        // on the next line.
        mainEntity = PatientInfoActivity.mainEntity;
        patientNid = (String) mainEntity.getSingleFieldValue("id");

        initPatientInfo();


        type = getIntent().getStringExtra("type");
        // Fetched in every mode but read only in edit mode.
        EZDrupalEntity vistEntity = mainEntity.getFieldEntity("patient_vist_subscribe");

        // The null check comes before equals, so a missing extra falls through to the create
        // branch.
        if (type!=null && type.equals("0")) {     //编辑复诊预约

            setCustomTitle("编辑复诊预约");
            img_date.setVisibility(View.VISIBLE);
            txt_choose_fz_doctor.setVisibility(View.VISIBLE);
            img_add_time.setVisibility(View.VISIBLE);

            vistEntity.showFields(ezviewrootframe);
            doctorUid = (String) vistEntity.getSingleFieldValue("field_doctor_uid");
            // The casts expect lists of id strings, which are later matched against item ids after
            // trimming.
            field_fzyy_checklists = (List<String>) vistEntity.getFields().get("field_fzyy_checklists");
            field_fzyy_doctor_nickname = (String) vistEntity.getFields().get("field_fzyy_doctor_nickname");
            field_fzyy_scals = (List<String>) vistEntity.getFields().get("field_fzyy_scals");
            field_fzyy_id = (String) vistEntity.getSingleFieldValue("field_fzyy_id");


            String date = (String) vistEntity.getSingleFieldValue("field_fzyy_date");
            String time = (String) vistEntity.getSingleFieldValue("field_fzyy_time");
            // Keeps only the part before the first space, so a stored value such as "D 00:00:00"
            // shows as "D".
            date = date.split(" ")[0];
            // Stored codes 0, 1 and 2 become the three period labels the time menu uses, and any
            // other code is shown unchanged. The save maps these labels back to the same codes.
            if(time.equals("0")){
                time ="上午";
            }else if(time.equals("1")){
                time ="下午";
            }else if(time.equals("2")){
                time ="晚上";
            }
            txt_date.setText(date);
            txt_time.setText(time);
            txt_fz_doctor.setText(field_fzyy_doctor_nickname);



        }else if(type!=null && type.equals("1")){   //查看复诊信息

            // Only the icons and the choose-doctor view are hidden; the date, time and doctor text
            // views keep their click listeners.
            img_date.setVisibility(View.GONE);
            img_add_time.setVisibility(View.GONE);
            txt_choose_fz_doctor.setVisibility(View.GONE);
            setCustomTitle("复诊信息");



        }else{ //新建复诊预约


            img_date.setVisibility(View.VISIBLE);
            img_add_time.setVisibility(View.VISIBLE);
            txt_choose_fz_doctor.setVisibility(View.VISIBLE);
            setCustomTitle("创建复诊预约");
        }


        // The busy dialog covers the checklist request and is dismissed once that reply is parsed
        // or fails.
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        // Checklists load first, and only after they parse is the scale request sent, so the list
        // order is checklists, then scales.
        ApiUtil.userApi.getTeamCheckList(WindowsActivity.currentTeamId, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {

                try {
                    JSONArray jsonarray = new JSONArray(s);
                    // A fresh list for each reply, so a repeated load does not append to old
                    // items.
                    scaleList = new ArrayList<>();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = (JSONObject) jsonarray.get(i);
                        Scale scale = new Scale();

                        // JSONObject.get throws JSONException on a missing key, and the catch
                        // below then drops the whole reply.
                        scale.title = (String) jsonobject.get("field_checklist_title");
                        scale.id = (String) jsonobject.get("field_checklist_id");
                        scale.description = (String) jsonobject.get("field_checklist_description");
                        scale.type = "1";

                        // Pre-checks the item when the booking already holds its id. Ids are
                        // trimmed before comparing, so " 12" matches "12".
                        if(field_fzyy_checklists!=null){
                            for(String scaleId:field_fzyy_checklists){
                                if(scaleId.trim().equals(scale.id)){
                                    scale.ischecked = true;

                                }
                            }
                        }

                        scaleList.add(scale);
                    }

                    // Nested so that scales are appended to the list that already holds the
                    // checklists.
                    ApiUtil.userApi.getTeamScaleList(WindowsActivity.currentTeamId, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            try {
                                JSONArray jsonarray = new JSONArray(s);
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobject = (JSONObject) jsonarray.get(i);
                                    Scale scale = new Scale();

                                    scale.title = (String) jsonobject.get("field_scale_title");
                                    scale.id = (String) jsonobject.get("field_scale_id");
                                    scale.description = (String) jsonobject.get("field_scale_description");
                                    scale.type = "0";

                                    if (field_fzyy_scals != null) {
                                        for (String scaleId : field_fzyy_scals) {
                                            if (scaleId.trim().equals(scale.id)) {
                                                scale.ischecked = true;
                                            }
                                        }
                                    }
                                    scaleList.add(scale);
                                }

                                // The adapter receives the same list object, so checkbox changes
                                // made through it are what the save sees.
                                listview_scale.setAdapter(new ScaleAdapter((scaleList)));
                                listview_scale.bindLinearLayout();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void failure(RetrofitError error) {

                            ErrorUtil.init(SubsequentVisitActivity.this,error);
                        }
                    });

                    // Runs right after the scale request is sent, not when its reply arrives.
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();

                } catch (JSONException e) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                ErrorUtil.init(SubsequentVisitActivity.this,error);
            }
        });







    }



    /**
     * Fills the header from the patient entity: case and register ids from bd_info; name,
     * birthday, gender and disease level from short_info; and the avatar from the raw JSON.
     */
    private void initPatientInfo(){
        EZDrupalEntity bdEzDrupalEntity=mainEntity.getFieldEntity("bd_info");
        if (bdEzDrupalEntity!=null) {
            String singleFieldValue = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_isagree");
            String singleFieldValue1 = (String) bdEzDrupalEntity.getSingleFieldValue("id");
            String field_bd_case_id = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_case_id");
            String field_bd_register_id = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_register_id");


            // Each id is written only when present, so an empty value leaves the view's existing
            // text.
            if (field_bd_case_id != null && !field_bd_case_id.isEmpty()) {
                txt_bd_case_id.setText(field_bd_case_id);
            }
            if (field_bd_register_id != null && !field_bd_register_id.isEmpty()) {
                txt_bd_register_id.setText(field_bd_register_id);
            }

        }

        //基本讯息
        EZDrupalEntity ezDrupalEntity1= mainEntity.getFieldEntity("short_info");
        // short_info is optional; when it is absent, the item's map is never set from it.
        MapItem itempatientMapitem = new MapItem();
        if (ezDrupalEntity1!=null) {
            itempatientMapitem.setMap(ezDrupalEntity1.getFields());
        }
        Map<String, Object> map1 = itempatientMapitem.getMap();
        String field_bd_identify=(String) map1.get("field_bd_identify");
        // Labels 轻, 中 and 重 select backgrounds 1, 2 and 3. Any other non-empty label is shown
        // without a background change, and an empty or missing one hides the view.
        if (field_bd_identify!=null && !field_bd_identify.isEmpty()) {
            txt_dise_level.setText(field_bd_identify);
            txt_dise_level.setVisibility(View.VISIBLE);
            if(field_bd_identify.equals("轻")){
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level1);
            }else if(field_bd_identify.equals("中")){
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level2);
            }else if(field_bd_identify.equals("重")){
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level3);
            }

        }
        else {
            txt_dise_level.setVisibility(View.GONE);
        }
        String field_patient_name=(String) map1.get("field_patient_name");
        txt_patient_name.setText(field_patient_name);
        String field_patient_birthday=(String) map1.get("field_patient_birthday");
        age.setText(field_patient_birthday);
        String field_patient_gender=(String) map1.get("field_patient_gender");
        family_member_sex.setText(field_patient_gender);

        try{

            // The avatar is read from the raw entity JSON, following field_patient_avator, then
            // its und array of file objects.
            JSONObject jsonObject= new JSONObject(mainEntity.getJson());
            JSONObject fieldpatientavator=(JSONObject) jsonObject.get("field_patient_avator");
            JSONArray und=(JSONArray) fieldpatientavator.get("und");
            ArrayList<String> avatorList = new ArrayList<>();
            // Each entry with a usable uri overwrites the image, so the last such entry wins.
            for (int i = 0; i < und.length(); i++) {
                // A malformed entry is skipped without stopping the loop.
                try{
                    JSONObject obj=und.getJSONObject(i);
                    String url = obj.getString("uri");
                    // A uri containing http is used as is; otherwise one containing public is
                    // joined to IMAGE_URL.
                    if(url.contains("http")) {
                        ez_img_patient_avator.setContentData(url);
                    }else if(url.contains("public")){
                        ez_img_patient_avator.setContentData(EZGlobalProperties.IMAGE_URL+url.substring(9));  //9个字节，正好是public://
                    }

                }catch (JSONException e){e.printStackTrace();}
            }

        }catch (ClassCastException e){e.printStackTrace();
        }catch (JSONException e){e.printStackTrace();}


    }



    /**
     * One handler for all clickable views, chosen by view id. The date icon and text share the
     * picker, the time icon and text share the menu, and both doctor views open the chooser.
     */
    @OnClick({R.id.txt_date,R.id.btn_go_next,R.id.txt_time,R.id.img_date,R.id.img_add_time,R.id.txt_choose_fz_doctor,R.id.txt_fz_doctor})
    public void myClick(View view) {
        switch (view.getId()) {
            case R.id.img_date:
            case R.id.txt_date:
                showDatePickerDialog();
                break;
            case R.id.img_add_time:
            case R.id.txt_time:
                // Each item writes its label into txt_time and closes the dialog through the
                // field, which is assigned below before any item can be tapped.
                BottomMenuDialog.Builder builder = new BottomMenuDialog.Builder(this);
                builder.addMenu("上午", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        txt_time.setText("上午");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("下午", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        txt_time.setText("下午");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("晚上", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        txt_time.setText("晚上");
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                dialog.show();
                break;

            case R.id.txt_fz_doctor:
            case R.id.txt_choose_fz_doctor:
                Intent intent = new Intent(this, ChooseDoctorActivity.class);
                // Request code 200 is matched in onActivityResult.
                startActivityForResult(intent, 200);
                break;
            case R.id.btn_go_next:

                // Checks run in the order date, time, doctor, and only the first empty one is
                // reported.
                if(txt_date.getText().toString().isEmpty()){
                    ToastUtil.show("请选择日期");
                }else if(txt_time.getText().toString().isEmpty()){
                    ToastUtil.show("请选择时间");
                }else if(txt_fz_doctor.getText().toString().isEmpty()){
                    ToastUtil.show("请选择医生");
                }else{




                    // Edit mode updates the existing booking by field_fzyy_id; every other mode,
                    // including view mode, creates a new one.
                    if(type!=null && type.equals("0")) {       //编辑
                        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(SubsequentVisitActivity.this);
                        EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();

                        ezDrupalEntity.setUrl("entity_patient_vist_subscribe");
                        ezDrupalEntity.setIDName("id");
                        ezDrupalEntity.setId(field_fzyy_id);

                        Map<String, Object> fields = new HashMap<>();
                        fields.put("type", "patient_vist_subscribe");
                        // The title is the patient name and the date text joined by one space.
                        fields.put("title", txt_patient_name.getText().toString() + " " + txt_date.getText().toString());


                        // References are sent as entities that hold only an id.
                        EZDrupalEntity e = new EZDrupalEntity();
                        e.setId(patientNid);
                        fields.put("field_fzyy_patient", e);
                        fields.put("field_fzyy_date", txt_date.getText().toString());


                        // Labels map back to stored codes 0, 1 and 2; a label outside these three
                        // adds no time field.
                        String time = txt_time.getText().toString();
                        if (time != null) {
                            if (time.equals("上午")) {
                                fields.put("field_fzyy_time", "0");
                            } else if (time.equals("下午")) {
                                fields.put("field_fzyy_time", "1");
                            } else if (time.equals("晚上")) {
                                fields.put("field_fzyy_time", "2");
                            }
                        }
                        if (doctorUid != null && !doctorUid.isEmpty()) {
                            EZDrupalEntity e2 = new EZDrupalEntity();
                            e2.setId(doctorUid);
                            fields.put("field_fzyy_doctor", e2);
                        }

                        // In edit mode the remark is sent even when empty, whereas create sends it
                        // only when non-empty.
                        String remark = et_remark.getText().toString();
                        if (remark != null) {
                            fields.put("field_fzyy_remark", remark);
                        }



                        // Checked items are split by type into scale references and checklist
                        // references.
                        List<EZDrupalEntity> scaleEntityList=new ArrayList<>();
                        List<EZDrupalEntity> checkEntityList=new ArrayList<>();
                        for(Scale scale:scaleList){
                            if(scale.ischecked) {
                                if (scale.type.equals("0")) {  //0是量表 1是检查单
                                    EZDrupalEntity sEZDrupalEntity = new EZDrupalEntity();
                                    sEZDrupalEntity.setId(scale.id);
                                    scaleEntityList.add(sEZDrupalEntity);
                                } else if (scale.type.equals("1")) {
                                    EZDrupalEntity cEZDrupalEntity = new EZDrupalEntity();
                                    cEZDrupalEntity.setId(scale.id);
                                    checkEntityList.add(cEZDrupalEntity);
                                }
                            }

                        }
                        // An empty selection leaves its key out of the field map.
                        if(scaleEntityList.size()>0) {
                            fields.put("field_fzyy_scals",scaleEntityList);
                        }
                        if(checkEntityList.size()>0) {
                            fields.put("field_fzyy_checklists",checkEntityList);
                        }


                        ezDrupalEntity.setFields(fields);



                        // On success the busy dialog closes, a PatientEvent is posted on the
                        // default EventBus for its subscribers, and the screen finishes.
                        ezDrupalEntity.updateNode(new Callback() {
                            @Override
                            public void success(Object o, Response response) {
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                EventBus.getDefault().post(new PatientEvent());
                                finish();
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                ErrorUtil.init(SubsequentVisitActivity.this,retrofitError);
                                Log.e("", retrofitError.toString());
                            }
                        });
                    }else{                                        //新建




                        // Builds the same field map as the edit branch but gives the entity no id,
                        // and sends it with createNode.
                        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(SubsequentVisitActivity.this);
                        EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
                        ezDrupalEntity.setUrl("entity_patient_vist_subscribe");

                        Map<String, Object> fields = new HashMap<>();
                        fields.put("type", "patient_vist_subscribe");
                        fields.put("title", txt_patient_name.getText().toString() + " " + txt_date.getText().toString());


                        EZDrupalEntity e = new EZDrupalEntity();
                        e.setId(patientNid);
                        fields.put("field_fzyy_patient", e);
                        fields.put("field_fzyy_date", txt_date.getText().toString());


                        String time = txt_time.getText().toString();
                        if (time != null) {
                            if (time.equals("上午")) {
                                fields.put("field_fzyy_time", "0");
                            } else if (time.equals("下午")) {
                                fields.put("field_fzyy_time", "1");
                            } else if (time.equals("晚上")) {
                                fields.put("field_fzyy_time", "2");
                            }
                        }
                        if (doctorUid != null && !doctorUid.isEmpty()) {
                            EZDrupalEntity e2 = new EZDrupalEntity();
                            e2.setId(doctorUid);
                            fields.put("field_fzyy_doctor", e2);
                        }
                        String remark = et_remark.getText().toString();
                        if (remark != null && !remark.isEmpty()) {
                            fields.put("field_fzyy_remark", remark);
                        }



                        List<EZDrupalEntity> scaleEntityList=new ArrayList<>();
                        List<EZDrupalEntity> checkEntityList=new ArrayList<>();
                        for(Scale scale:scaleList){
                            if(scale.ischecked) {
                                if (scale.type.equals("0")) {  //0是量表 1是检查单
                                    EZDrupalEntity sEZDrupalEntity = new EZDrupalEntity();
                                    sEZDrupalEntity.setId(scale.id);
                                    scaleEntityList.add(sEZDrupalEntity);
                                } else if (scale.type.equals("1")) {
                                    EZDrupalEntity cEZDrupalEntity = new EZDrupalEntity();
                                    cEZDrupalEntity.setId(scale.id);
                                    checkEntityList.add(cEZDrupalEntity);
                                }

                            }
                        }
                        if(scaleEntityList.size()>0) {
                            fields.put("field_fzyy_scals",scaleEntityList);
                        }
                        if(checkEntityList.size()>0) {
                            fields.put("field_fzyy_checklists",checkEntityList);
                        }


                        ezDrupalEntity.setFields(fields);


                        // Success handling matches the update branch: dismiss, post PatientEvent,
                        // finish.
                        ezDrupalEntity.createNode(new Callback() {
                            @Override
                            public void success(Object o, Response response) {
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                EventBus.getDefault().post(new PatientEvent());
                                finish();
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                ErrorUtil.init(SubsequentVisitActivity.this,retrofitError);
                                Log.e("", retrofitError.toString());
                            }
                        });



                    }
                }
                break;
        }
    }


    /**
     * Takes the doctor chosen in ChooseDoctorActivity from the cell extra. field_nickname is shown
     * and field_doctor_uid is kept for the save. resultCode is not checked, and a null data intent
     * leaves the form unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && data != null) {
            MapItem customItemModel = (MapItem) data.getSerializableExtra("cell");
            txt_fz_doctor.setText((String) customItemModel.getMap().get("field_nickname"));
            doctorUid = (String) customItemModel.getMap().get("field_doctor_uid");
        }
    }

    //date dialog
    int defaultYear = 2016;
    /**
     * These defaults are overwritten each time the picker opens. Calendar months start at 0, which
     * DatePickerDialog also expects.
     */
    int defaultMounth = 0;
    int defaultDay = 1;

    /**
     * Opens the picker on tomorrow: one day is added to the current time before year, month and
     * day are read, which also rolls the month or year over at their ends. The earliest selectable
     * day is tomorrow from DateUtils, and the latest is a fixed end date.
     */
    public void showDatePickerDialog() {
        Calendar c = Calendar.getInstance();  //定义时间类

        c.add(Calendar.DAY_OF_MONTH, 1);
        defaultYear = c.get(Calendar.YEAR);
        defaultMounth = c.get(Calendar.MONTH);
        defaultDay = c.get(Calendar.DAY_OF_MONTH);

        // This activity is passed as the listener, so onDateSet receives the chosen date.
        DatePickerDialog dialog = new DatePickerDialog(this, this, defaultYear, defaultMounth, defaultDay);
        DatePicker datePicker = dialog.getDatePicker();
        datePicker.setMinDate(DateUtils.getInstance().format(DateUtils.getInstance().getTomorrow()).getTime());
        datePicker.setMaxDate(DateUtils.getInstance().format("2050-01-01").getTime());
        dialog.show();
    }

    /**
     * Builds a yyyy-MM-dd string. The month arrives 0-based and gets 1 added, and a month or day
     * below 10 gets a leading 0. For example, month 2 and day 5 give the year followed by -03-05.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Log.d("OnDateSet", "select year:" + year + ";month:" + month + ";day:" + day);

        if (month+1 < 10 && day < 10) {
            birthDay = year + "-0" + (month+1) + "-0" + day;
        } else if (month+1 < 10 && day >= 10) {
            birthDay = year + "-0" + (month+1) + "-" + day;
        } else if ( month+1>= 10 && day < 10) {
            birthDay = year + "-" + (month+1) + "-0" + day;
        } else {
            birthDay = year + "-" + (month+1) + "-" + day;
        }

        txt_date.setText(birthDay);
    }



    /**
     * Renders each item as a checkbox titled with its name and checked from ischecked. A click
     * stores the new state back into scaleList at the same position.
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
            // Each call inflates a new row, so every row's listener belongs to its own position.
            View view = LayoutInflater.from(SubsequentVisitActivity.this).inflate(R.layout.item_sub_check_list, null);
            CheckBox checkbox=(CheckBox)view.findViewById(R.id.checkbox);
            checkbox.setText(list.get(position).title);

            if(list.get(position).ischecked){
                checkbox.setChecked(true);
            }else{
                checkbox.setChecked(false);
            }

            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Writes to scaleList rather than list; both are the same object, because
                    // onCreate passes scaleList into this adapter.
                    scaleList.get(position).ischecked = ((CheckBox) v).isChecked();
                }
            });





            return view;
        }



    }





}
