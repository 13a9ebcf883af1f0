/*
 * Shows a check list for a patient and either collects answers for it or displays a saved one,
 * chosen by the intent's "type" extra. With type 0, onCreate fills the patient header and fetches
 * the list's items over the network, then binds them through myAdapter, whose rows write each
 * answer straight back into the shared mapItems maps. myClick then checks required items, packs
 * everything into a base64 JSON attachment, starts SendNodeService and stores a local copy before
 * finishing. With type 1, the saved entry's items are filtered down to those with answers and
 * shown read-only.
 */
package com.ex.app.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.entity.Scale;
import com.ex.app.utils.ApiUtil;
import com.ex.app.utils.ClickFilter;
import com.ex.app.utils.DateUtils;
import com.ex.app.utils.EzParseJson2Map1;
import com.ex.app.view.AgeTextView;
import com.ex.app.view.LinearLayoutForListView;
import com.ex.app.view.MyRadioButton;
import com.ex.app.view.PatientShortInfoView;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.qz17.Qz17ZoneHelper;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.Qz17AtModel;
import com.ez08.module.qz17.service.SendNodeService;
import com.ez08.module.zone.model.EzMutilPickerEvent;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzSimpleDraweeView;
import com.github.dubu.expandabletextview.ExpandableTextView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 检查单/随访检查项列表
 */

public class CheckListActivity extends BaseActivity  implements DatePickerDialog.OnDateSetListener {
    /**
     * These fields are filled by CheckListActivity$$ViewBinder, which fails when the layout lacks
     * any of these ids, and are set back to null on unbind.
     */
    @Bind(R.id.listview) LinearLayoutForListView listview;
    @Bind(R.id.progress1) ProgressBar progress;
    @Bind(R.id.txt_patient_name) TextView txt_patient_name;
    @Bind(R.id.family_member_sex) TextView family_member_sex;
    @Bind(R.id.txt_dise_level) TextView txt_dise_level;
    @Bind(R.id.age) AgeTextView age;
    @Bind(R.id.txt_bd_register_id) TextView txt_bd_register_id;//住院号
    @Bind(R.id.txt_bd_case_id) TextView txt_bd_case_id;//病案号
    @Bind(R.id.ez_img_patient_avator)    EzSimpleDraweeView ez_img_patient_avator;//病人头像
    @Bind(R.id.scrollview) ScrollView scrollview;
    @Bind(R.id.ll_patient_shotr_info) PatientShortInfoView ll_patient_shotr_info;//病人信息
    @Bind(R.id.ll_checklist_header) LinearLayout ll_checklist_header;//病人信息  年龄 性别 标题 全文展开 折叠回去
    @Bind(R.id.ll_checklist_title) LinearLayout ll_checklist_title;
    /**
     * description first holds the check list's description from the intent and is then overwritten
     * by each single-choice row in getView. field_checklist_description keeps the check list's
     * description in both modes.
     */
    private String field_chechlist_title,field_checklist_description,description,remark,date;
    private String field_chechlist_id;//检查单或量表Id
    private TextView txt_expand/*全文展开 折叠回去*/;
    TextView txt_name,txt_date/*检查日期*/,txt_text/*检查结果*/;
    private EzImagePicker mutilNodeView;
    /**
     * In type 0 this list stays null until getCheckItemList succeeds. Row editors then store
     * "answer", "answer_second" and "description" into these same maps, and myClick reads them
     * back when submitting.
     */
    private List<MapItem> mapItems;
    /**
     * Set only by initPatientInfo. The submitted record uses the static
     * PatientInfoActivity.patientNid instead.
     */
    private String patientNid;
    EZDrupalEntity mainEntity;
    ExpandableTextView txt_doctor_describe;
    private ImageView img_expand;
    /**
     * Today's date taken from Calendar, with the month counted from 0. The values are refreshed
     * each time the date dialog opens.
     */
    int defaultYear,defaultMounth,defaultDay;
    /**
     * Last yyyy-MM-dd string written to txt_date, whether it is today's default or a picked date.
     */
    private String birthDay;
    LinearLayout ll_date,ll_remark;
    EditText et_remark;
    /**
     * Read once in onCreate; myAdapter.getView also branches on it for every row.
     */
    private int type;//0---随访检查项列表  1---已上传检查项列表查看
    /**
     * Position of the row whose text box was touched last, or -1. getView uses it once to give
     * that row's box focus again after the list is rebuilt, then resets it.
     */
    private int index=-1;
    private int editIndex=-1;//1为编辑答案  2为编辑第二个答案
    /**
     * Builds the screen in a fixed order: views and listeners first, then the mode-specific data
     * from the intent, then the title and description that both modes share.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist);
        setCustomTitle("检查单/随访");
        divide_line.setVisibility(View.GONE);
        txt_expand=(TextView)findViewById(R.id.txt_expand);
        img_expand=(ImageView)findViewById(R.id.img_expand);
        txt_date=(TextView)findViewById(R.id.txt_date);
        txt_doctor_describe=(ExpandableTextView) findViewById(R.id.txt_doctor_describe);
        txt_text=(TextView)findViewById(R.id.txt_text);//检查结果（检查项列表）
        ll_date=(LinearLayout)findViewById(R.id.ll_date);
        txt_name=(TextView)findViewById(R.id.txt_name);//标题
        mutilNodeView = (EzImagePicker) findViewById(R.id.mutil_img_list);
        mutilNodeView.initActivity(this);
        mutilNodeView.setTag("4");
        // Registration lets onEvent receive image-removal events. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        ll_remark=(LinearLayout)findViewById(R.id.ll_remark);
        et_remark=(EditText)findViewById(R.id.et_remark);//备注

        /*列表本身不可点击、不获取焦点*/
        listview.setClickable(false);
        listview.setFocusable(false);
        ll_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickFilter.isCanClick()){
                    showDatePickerDialog();//弹出日期选择框
                }
            }
        });
        // Keeps the arrow icon and the 全文/收起 label in step with the description's expanded state.
        txt_doctor_describe.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                if (isExpanded){
                    //全文展开
                    img_expand.setImageDrawable(getResources().getDrawable(R.drawable.black_arrow_up));
                    txt_expand.setText("收起");
                }else {
                    //收起
                    img_expand.setImageDrawable(getResources().getDrawable(R.drawable.black_arrow_down));
                    txt_expand.setText("全文");
                }
            }
        });
        Intent intent=getIntent();
         // A missing "type" extra counts as 0, the answering mode.
         type=intent.getIntExtra("type",0);
        if(type==0) {
            mutilNodeView.setVisibility(View.VISIBLE);
            txt_text.setVisibility(View.VISIBLE);
            toolbar_right_txt.setVisibility(View.VISIBLE);
            toolbar_right_txt.setText("完成");
            ll_date.setVisibility(View.VISIBLE);//日期选择项可见
            ll_remark.setVisibility(View.VISIBLE);
            MapItem patientMapitem = (MapItem) intent.getSerializableExtra("ezAction");//检查单/随访信息
            // Type 0 has two sources: an "ezAction" MapItem that carries the patient data itself,
            // or else a Scale under "checklist" whose patient data come from
            // PatientInfoActivity.mainEntity.
            if (patientMapitem != null) {
                Map<String, Object> patientMap = patientMapitem.getMap();
                field_chechlist_title = (String) patientMap.get("title");//检查单/随访标题
                field_chechlist_id = (String) patientMap.get("scaleAndchecklistId");//检查单/随访Id
                description = (String) patientMap.get("description");//检查单/随访描述
                // Stored in the static field because myClick addresses the record to
                // PatientInfoActivity.patientNid.
                PatientInfoActivity.patientNid = (String) patientMap.get("patientId");//病人id
                MapItem patientDictMapItem = (MapItem) patientMap.get("patientDict");//病人信息
                // patientDict must be present in the ezAction map; every header field below is
                // read from it.
                Map<String, Object> patientInfoMap = patientDictMapItem.getMap();
                String field_bd_identify = (String) patientInfoMap.get("field_bd_identify");

                String field_patient_avator = (String) patientInfoMap.get("field_patient_avator");//头像
                String field_patient_birthday = (String) patientInfoMap.get("field_patient_birthday");//出生日期
                String field_patient_gender = (String) patientInfoMap.get("field_patient_gender");//性别
                String field_patient_name = (String) patientInfoMap.get("field_patient_name");//名字
                String field_bd_register_id=(String) patientInfoMap.get("field_bd_register_id");//住院号
                String field_bd_case_id=(String) patientInfoMap.get("field_bd_case_id");//病案号
                // Only the three known levels get a coloured background. Any other non-empty value
                // is shown with the view's existing background, and an empty or missing value
                // hides the badge.
                if (field_bd_identify != null && !field_bd_identify.isEmpty()) {
                    txt_dise_level.setText(field_bd_identify);//病情程度
                    txt_dise_level.setVisibility(View.VISIBLE);
                    /*判断病情程度不同的情况下背景也不同*/
                    if (field_bd_identify.equals("轻")) {
                        txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level1);
                    } else if (field_bd_identify.equals("中")) {
                        txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level2);
                    } else if (field_bd_identify.equals("重")) {
                        txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level3);
                    }
                }
                else  txt_dise_level.setVisibility(View.GONE);
                txt_patient_name.setText(field_patient_name);//病人姓名
                age.setText(field_patient_birthday);//年龄
                family_member_sex.setText(field_patient_gender);//性别
                // Case and register numbers are only written when non-empty; otherwise the
                // layout's own text stays.
                if(field_bd_case_id!=null&&!field_bd_case_id.isEmpty()) {
                    txt_bd_case_id.setText(field_bd_case_id);//病案号
                }
                if(field_bd_register_id!=null&&!field_bd_register_id.isEmpty()) {
                    txt_bd_register_id.setText(field_bd_register_id);//住院号
                }
                /*病人头像*/
                String url = field_patient_avator;
                try {
                    // A value containing "http" is used as is. One containing "public" has its
                    // first nine characters replaced by EZGlobalProperties.IMAGE_URL. Anything
                    // else leaves the avatar unset.
                    if (url != null && url.contains("http"))
                        ez_img_patient_avator.setContentData(url);
                    else if (url != null && url.contains("public"))
                        ez_img_patient_avator.setContentData(EZGlobalProperties.IMAGE_URL + url.substring(9));
                }catch (ClassCastException e){
                    e.printStackTrace();
                }
            } else {
                //检查单
                Scale scale = (Scale) intent.getSerializableExtra("checklist");
                // When no "ezAction" is given, the Scale extra is required here.
                field_chechlist_title = scale.title;//检查单/随访标题
                field_chechlist_id = scale.id;//检查单/随访Id
                description = scale.description;//检查单/随访描述
                initPatientInfo();//患者信息
            }
            // This copy must run before the asynchronous load below binds rows, because from then
            // on description no longer holds the list's text.
            field_checklist_description = description;
            // Loads the item definitions. Until success arrives, mapItems stays null, the progress
            // bar keeps spinning and myClick ignores taps. On failure ErrorUtil handles the error
            // and the spinner stays visible.
            ApiUtil.userApi.getCheckItemList(field_chechlist_id, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // The parsed maps are the ones the row editors later change in place, so no
                    // separate answer store exists.
                    mapItems = EzParseJson2Map.paresJsonFromArray(s);
                    listview.setAdapter(new myAdapter(CheckListActivity.this, mapItems));
                    listview.bindLinearLayout();
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorUtil.init(CheckListActivity.this, error);
                }
            });

        /*获取当前日期*/
            Calendar c = Calendar.getInstance();
            defaultYear = c.get(Calendar.YEAR);
            defaultMounth = c.get(Calendar.MONTH);//从0开始，所以0代表1月，11代表12月
            defaultDay = c.get(Calendar.DATE);
            // Pads month and day to two digits by hand. For Calendar month 2 and day 5 the first
            // branch gives year + "-03-05"; month 10 and day 15 fall to the last branch and give
            // year + "-11-15".
            if ((defaultMounth+1<10)&&defaultDay<10) {
                birthDay=defaultYear+"-0"+(defaultMounth+1)+"-0"+defaultDay;
            } else if((defaultMounth+1<10)&&defaultDay>=10){
                birthDay=defaultYear+"-0"+(defaultMounth+1)+"-"+defaultDay;
            } else if((defaultMounth+1>=10)&&defaultDay<10){
                birthDay=defaultYear+"-"+(defaultMounth+1)+"-0"+defaultDay;
            }else{
                birthDay=defaultYear+"-"+(defaultMounth+1)+"-"+defaultDay;
            }
            // Prefilling today means the date check in myClick passes unless the text is emptied.
            txt_date.setText(birthDay);
            txt_date.setClickable(true);
        }
        else if(type==1){
            // Read-only mode: the saved record comes from the "cell" extra, and no network call is
            // made.
            initPatientInfo();//患者信息
            mutilNodeView.setVisibility(View.GONE);
            txt_text.setVisibility(View.GONE);//隐藏检查结果
            toolbar_right_txt.setVisibility(View.GONE);
            MapItem cellMapItems=(MapItem)intent.getSerializableExtra("cell");
            Map<String, Object> map = cellMapItems.getMap();
            field_chechlist_title=(String)map.get("name");//标题
            field_checklist_description=(String)map.get("describe");//描述
            date=(String)map.get("date");//日期
            remark=(String)map.get("remark");//备注
            // mapItems keeps every saved item while the adapter gets only the answered ones, so
            // positions differ between the two lists. Type 1 rows read from their own model and
            // never index into mapItems.
            mapItems=(List<MapItem>)map.get("items");//检查项目列表
            List<MapItem> newMapItems=new ArrayList<>();
            /*筛选出有答案的item，放在新的列表中*/
            for (MapItem mapItem:mapItems){
                Map<String, Object> item = mapItem.getMap();
                String answer=(String)item.get("answer");
                String second_answer=(String)item.get("second_answer");
                // An item is kept when either its first or its second answer is non-empty, so a
                // row with only second_answer filled still shows.
                if((answer!=null&&!answer.isEmpty())||(second_answer!=null&&!second_answer.isEmpty())){
                    newMapItems.add(mapItem);
                }
            }
            listview.setAdapter(new myAdapter(this,newMapItems));
            listview.bindLinearLayout();
            progress.setVisibility(View.GONE);
            // A saved remark is shown but cannot be edited. With no remark the whole remark block
            // is hidden.
            if(remark!=null&&!remark.isEmpty()){
                et_remark.setText(remark);
                et_remark.setFocusable(false);
                et_remark.setVisibility(View.VISIBLE);
                ll_remark.setVisibility(View.VISIBLE);
            }else {
                et_remark.setVisibility(View.GONE);
                ll_remark.setVisibility(View.GONE);
            }
            if(date!=null&&!date.isEmpty()) {
                txt_date.setText(date);
                // The saved date becomes plain text: it is not clickable and its calendar icon is
                // removed. With no date the row is hidden.
                txt_date.setClickable(false);
                txt_date.setCompoundDrawables(null, null, null, null);//去掉日历图标
                ll_date.setVisibility(View.VISIBLE);//日期选择项显示
            }else ll_date.setVisibility(View.GONE);
        }
        // Title and description are shared by both modes.
        txt_name.setText(field_chechlist_title);
        // The description view is shown only when the check list has a description.
        if(field_checklist_description!=null&&!field_checklist_description.isEmpty()){
            txt_doctor_describe.setText(field_checklist_description);
            txt_doctor_describe.setVisibility(View.VISIBLE);
        }else txt_doctor_describe.setVisibility(View.GONE);
    }

    /**
     * Fills the patient header from the static PatientInfoActivity.mainEntity, which must already
     * be set. short_info supplies name, birthday, gender and level, bd_info supplies the case and
     * register numbers, and the raw JSON supplies the avatar.
     */
    private void initPatientInfo() {
        mainEntity = PatientInfoActivity.mainEntity;
        patientNid = (String) mainEntity.getSingleFieldValue("id");
        EZDrupalEntity shortEntity= mainEntity.getFieldEntity("short_info");//病人信息
        final MapItem itempatientMapitem=new MapItem();//病人信息的mapItem
        // Without short_info the lookups below run against MapItem's default map instead of entity
        // fields.
        if(shortEntity!=null) itempatientMapitem.setMap(shortEntity.getFields());
        Map<String, Object> patientInfoMap = itempatientMapitem.getMap();
        String field_bd_identify = (String) patientInfoMap.get("field_bd_identify");
        if(field_bd_identify!=null&&!field_bd_identify.isEmpty()){
            txt_dise_level.setText(field_bd_identify);
            txt_dise_level.setVisibility(View.VISIBLE);
            /*判断病情程度不同的情况下背景也不同*/
            if(field_bd_identify.equals("轻")) {
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level1);
            }else if(field_bd_identify.equals("中")) {
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level2);
            }else if(field_bd_identify.equals("重")) {
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level3);
            }
        }
        else txt_dise_level.setVisibility(View.GONE);//病情程度
        String field_patient_name = (String) patientInfoMap.get("field_patient_name");//名字
        txt_patient_name.setText(field_patient_name);
        String field_patient_birthday = (String) patientInfoMap.get("field_patient_birthday");//出生日期
        age.setText(field_patient_birthday);
        String field_patient_gender = (String) patientInfoMap.get("field_patient_gender");//性别
        family_member_sex.setText(field_patient_gender);
        EZDrupalEntity bdEzDrupalEntity = mainEntity.getFieldEntity("bd_info");
        if(bdEzDrupalEntity!=null) {
            String field_bd_isagree = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_isagree");//是否接受满意度评价
            String bdId = (String) bdEzDrupalEntity.getSingleFieldValue("id");
            String field_bd_case_id = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_case_id");//病案号
            String field_bd_register_id = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_register_id");//住院号
            if (field_bd_case_id != null && !field_bd_case_id.isEmpty()) {
                txt_bd_case_id.setText(field_bd_case_id);//病案号
            }
            if (field_bd_register_id != null && !field_bd_register_id.isEmpty()) {
                txt_bd_register_id.setText(field_bd_register_id);//住院号
            }
        }
        try {
            // The avatar is read from field_patient_avator.und[i].uri in the entity JSON. Each
            // matching entry overwrites the image, so the last matching one is shown.
            JSONObject jsonObject = new JSONObject(mainEntity.getJson());
            JSONObject avator = (JSONObject) jsonObject.get("field_patient_avator");
            JSONArray und = (JSONArray) avator.get("und");
            List<String> imgs = new ArrayList<>();
            for (int i = 0; i < und.length(); i++) {
                try {
                    JSONObject object = und.getJSONObject(i);
                    String url = object.getString("uri");
                    if (url.contains("http"))
                        ez_img_patient_avator.setContentData(url);
                    else if (url.contains("public"))
                        ez_img_patient_avator.setContentData(EZGlobalProperties.IMAGE_URL + url.substring(9));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }catch (ClassCastException e){
            // The cast exception covers a field_patient_avator or und that is not the expected
            // JSON type. In that case, as with a JSON error, the avatar is left as it was.
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits the filled check list. Each early exit leaves the screen open with nothing sent: a
     * blank date, items not yet loaded, or a required item with no answer.
     */
    @OnClick({R.id.btn_go_next})
    public void myClick(View view){
        String mimetype="";
        // The label lets the required-item check inside the for loop leave the whole switch rather
        // than just the loop, so nothing below it runs.
        clickSwitch:
        switch (view.getId()){
            case R.id.btn_go_next://完成
                 if(ClickFilter.isCanClick()) {
                    if (txt_date.getText() == null || txt_date.getText().toString().isEmpty()) {
                        ToastUtil.show("请填写日期");
                        break;
                    }
                    if (mapItems == null) break;

                        /*新建json*/
                        JSONObject jsonObject = new JSONObject();
                         // Payload shape: {"mime":"medcheck","data":{name, describe, date, remark,
                         // items}}, where items is rebuilt from mapItems with renamed keys.
                         mimetype = "medcheck";
                        try {
                            jsonObject.put("mime", mimetype);
                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.put("name", field_chechlist_title);
                            jsonObject1.put("describe", field_checklist_description);
                            jsonObject1.put("date", txt_date.getText().toString());
                            jsonObject1.put("remark", et_remark.getText().toString());
                            List<MapItem> newMapItems=new ArrayList<>();
                            for (int i = 0; i < mapItems.size(); i++) {
                                MapItem mapItem = new MapItem();
                                Map<String, Object> map1 = new HashMap<>();
                                String answer = (String) mapItems.get(i).getMap().get("answer");
                                // The editor stores the second box under "answer_second". Here it
                                // is renamed to "second_answer", the key that view mode and its
                                // filter read.
                                String answer_second = (String) mapItems.get(i).getMap().get("answer_second");
                                String field_checklist_item_required = (String) mapItems.get(i).getMap().get("field_checklist_item_required");//必填项标示
                                String title = (String) mapItems.get(i).getMap().get("field_checklist_item_title");
                                map1.put("type", mapItems.get(i).getMap().get("field_checklist_item_type"));
                                map1.put("title", title);
                                map1.put("options", mapItems.get(i).getMap().get("field_checklist_item_option"));
                                map1.put("unit", mapItems.get(i).getMap().get("field_checklist_item_unit"));
                                map1.put("answer", answer);
                                map1.put("second_unit", mapItems.get(i).getMap().get("field_checklist_item_unit_two"));
                                map1.put("description", mapItems.get(i).getMap().get("description"));
                                map1.put("second_answer", answer_second);
                                /*必填项为空时提示并停止提交*/
                                if((answer==null||answer.isEmpty())&&"0".equals(field_checklist_item_required)){
                                    // Only the first answer counts for a required item ("0" means
                                    // required). Example: if item 3 is required and blank, a toast
                                    // names it, the screen scrolls to row 3 and the submission
                                    // stops.
                                    ToastUtil.show("必须填写<"+title+">");
                                    showItem2Top(i);
                                    break clickSwitch;
                                }
                                mapItem.setMap(map1);
                                newMapItems.add(mapItem);
                            }
                            jsonObject1.put("items", EzParseJson2Map1.paresMapItemToJsonArray(newMapItems));
                            jsonObject.put("data", jsonObject1);
                            Log.i("", jsonObject.toString());
                        } catch (JSONException e) {
                            // A JSON error is only logged, and the code below goes on with the
                            // payload built so far.
                            e.printStackTrace();
                        }
                        // Builds the record for SendNodeService: fixed title and type, recipient
                        // type "3" with the patient's id, visibility "0", one preselected tag, the
                        // picked images and the base64 payload.
                        MapItem mapItem = new MapItem();
                        mapItem.getMap().put("title", "title");
                        mapItem.getMap().put("type", "quanzi17");
                        mapItem.getMap().put("field_qz_recipient_type", "3");
                        Date date = new Date();
                        // One timestamp feeds both the sent record and the local copy, so their
                        // times match.
                        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        mapItem.getMap().put("time", format.format(date));

                        mapItem.getMap().put("field_qz_recipient_id", PatientInfoActivity.patientNid);
                        mapItem.getMap().put("field_qz_visibility", "0");
                        List<EzDrupalTerm> ezDrupalTerms = new ArrayList<>();
                        EzDrupalTerm ezDrupalTerm = new EzDrupalTerm();
                        ezDrupalTerm.vocabularyID = getResources().getString(R.string.quanzi_term);
                        ezDrupalTerm.vocabularyName = "记录（圈子）标签";
                        ezDrupalTerm.termName = "检查单";
                        ezDrupalTerm.termID = getResources().getString(R.string.jianchadan_tid);
                        ezDrupalTerm.isSelect = true;
                        ezDrupalTerms.add(ezDrupalTerm);
                        mapItem.getMap().put("field_qz_tags", ezDrupalTerms);
                        List<EZDrupalAttachment> list = mutilNodeView.getDrupalImagePickerAttachments();
                        mapItem.getMap().put("images", list);
                        if (EzAuthHelper.getEZDrupalUser().getHeadImage() != null) {
                            mapItem.getMap().put("field_avator", EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl());
                        }
                        // Base64.DEFAULT inserts line breaks into long output, so the attachment
                        // string can contain newlines.
                        String qzData= Base64.encodeToString(jsonObject.toString().getBytes(),Base64.DEFAULT);
                        mapItem.getMap().put("field_qz_attachment", qzData);
                        mapItem.getMap().put("field_qz_attachment_type", mimetype);
                        // The upload runs in the service; this method neither waits for it nor
                        // sees its result.
                        startService(SendNodeService.newIntent("entity_node", this, mapItem));

                        List<String> images = new ArrayList<String>();
                        for (EZDrupalAttachment a : list) {
                            images.add(a.getUrl());
                        }
                        // Local copy for the zone feed: images are listed by URL and the comment
                        // count starts at "0". It carries neither the attachment nor the
                        // recipient.
                        MapItem m = new MapItem();
                        Map<String, Object> map = m.getMap();
                        if (EzAuthHelper.getEZDrupalUser().getHeadImage() != null) {
                            map.put("field_avator", EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl());
                        }
                        map.put("time", format.format(date));
                        map.put("field_nickname", EzAuthHelper.getNickName());
                        map.put("is_flagged", "0");
                        map.put("field_qz_image_medium", images);
                        map.put("field_qz_image", images);
                        map.put("field_qz_tags", ezDrupalTerms);
                        map.put("uid", EzAuthHelper.getUid());
                        map.put("title", "title");
                        map.put("comment_cnt", "0");
                        map.put("username", EzAuthHelper.getName());

                        Qz17ZoneHelper.saveNode2Location(m);
                        ToastUtil.show("完成");
                        setResult(10001);
                        finish();
                    }
                break;
        }
    }
    /*滑动到item*/
    private void showItem2Top(final int position) {
        // Scrolls the outer ScrollView so the given row sits at its top. The row's offset inside
        // listview comes from setTopSelection, and the heights of the patient info, header,
        // description and title blocks above the list are added to it, e.g. 300 + 120 + 80 + 60 +
        // 40 = 600 pixels.
        int top = listview.setTopSelection(position);
       /*得到item及上半部分的高度，再加上各各部分的高度就是ScrollerView应该滑到的位置*/
        int indext = top + ll_patient_shotr_info.getHeight() + ll_checklist_header.getHeight() + txt_doctor_describe.getHeight() + ll_checklist_title.getHeight();
        scrollview.scrollTo(0, indext);
    }

    /*弹出日期选择框*/
    public void showDatePickerDialog() {
        // 设置默认显示时间
        Calendar c = Calendar.getInstance();
        // The dialog opens on today each time rather than on the date already shown. The picker is
        // capped at the current time from DateUtils, so future days cannot be chosen; the choice
        // comes back through onDateSet.
        defaultYear = c.get(Calendar.YEAR);//默认显示日期
        defaultMounth = c.get(Calendar.MONTH);//默认显示日期，从0开始，所以0代表1月，11代表12月
        defaultDay = c.get(Calendar.DATE);//默认显示日期
        DatePickerDialog dialog = new DatePickerDialog(CheckListActivity.this,this, defaultYear, defaultMounth, defaultDay);
        DatePicker datePicker = dialog.getDatePicker();
        datePicker.setMaxDate(DateUtils.getInstance().format(DateUtils.getInstance().getNow()).getTime());
        dialog.show();
    }
    /**
     * Formats the picked date with the same padding rules as onCreate. The month arrives counted
     * from 0, so month 0 and day 9 give year + "-01-09".
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month,
                          int day) {
        Log.d("OnDateSet", "select year:" + year + ";month:" + month
                + ";day:" + day);
        if((month+1<10)&&day<10) {
            birthDay=year+"-0"+(month+1)+"-0"+day;
        } else if((month+1<10)&&day>=10){
            birthDay=year+"-0"+(month+1)+"-"+day;
        } else if((month+1>=10)&&day<10){
            birthDay=year+"-"+(month+1)+"-0"+day;
        }else{
            birthDay=year+"-"+(month+1)+"-"+day;
        }
        txt_date.setText(birthDay);
    }

    /*删除图片*/
    public void onEvent(EzMutilPickerEvent ezMutilPickerEvent) {
        // EventBus callback that removes the image at the event's location from the picker. It is
        // delivered only while this activity is registered, between onCreate and onDestroy.
        int deletePath = ezMutilPickerEvent.location;
        mutilNodeView.removeMutilImage(deletePath);
    }

    /**
     * Feeds results back into the image picker and the @ list. Besides RESULT_OK, result codes 136
     * and 49 are also accepted; results with other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK || resultCode == 136 || resultCode == 49) {
            switch (requestCode) {
                case 18:// 如果是拍照
                    // Camera result: the picker keeps the path it handed to the camera. One
                    // attachment is added only if that file exists; otherwise an empty list is
                    // passed.
                    String mutilPath = mutilNodeView.getCameraPath();
                    List<EZDrupalAttachment> mutilPaths = new LinkedList<EZDrupalAttachment>();
                    if (!TextUtils.isEmpty(mutilPath)) {
                        File file = new File(mutilPath);
                        if (file.exists()) {
                            EZDrupalAttachment ezDrupalAttachment = new EZDrupalAttachment();
                            ezDrupalAttachment.setUrl(mutilPath);
                            mutilPaths.add(ezDrupalAttachment);
                        }
                    }
                    mutilNodeView.setImages(mutilPaths, 2, false);
                    break;
                case 34:// 多图模式
                    if (data != null) {
                        // Gallery result: the picked paths arrive under "paths". A missing or
                        // empty list still calls setImages, with an empty list.
                        List<String> mutilList = data.getStringArrayListExtra("paths");
                        List<EZDrupalAttachment> list = new ArrayList<EZDrupalAttachment>();
                        if (mutilList != null && mutilList.size() != 0) {
                            for (String mal : mutilList) {
                                EZDrupalAttachment ezDrupalAttachment = new EZDrupalAttachment();
                                ezDrupalAttachment.setUrl(mal);
                                list.add(ezDrupalAttachment);
                            }
                        }
                        mutilNodeView.setImages(list, 2, true);
                    }
                    break;
                case 69:
                    // Each "result" entry has the form "id,name,img" and is split on commas into a
                    // Qz17AtModel appended to atIds, so every entry needs at least three parts.
                    String[] strings = data.getStringArrayExtra("result");
                    String mid = "", mname = "", mimg = "";
                    SpannableStringBuilder textContent = new SpannableStringBuilder();
                    for (int i = 0; i < strings.length; i++) {
                        String[] users = strings[i].split(",");
                        mid = users[0];
                        mname = users[1];
                        mimg = users[2];
                        Qz17AtModel qz17AtModel = new Qz17AtModel();
                        qz17AtModel.id = mid;
                        qz17AtModel.name = mname;
                        qz17AtModel.img = mimg;
                        atIds.add(qz17AtModel);
                        SpannableString spannableString = new SpannableString("@" + mname + " ");
                        textContent.append(spannableString);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Collects @ mentions across results. Nothing in this class removes entries.
     */
    private List<Qz17AtModel> atIds = new ArrayList<Qz17AtModel>();
    /**
     * Unregistering stops EventBus from holding this activity once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds each row fresh from its item map; convertView is replaced by a newly inflated layout,
     * so no views are recycled and listeners never pile up on reused views. Type 0 rows write
     * edits into mapItems by position, while type 1 rows show stored answers read-only. Rows
     * handle the kinds "单选" and "填空"; any other kind returns the convertView passed in.
     */
    private class myAdapter extends BaseAdapter {
        Context mContext;
        List<MapItem> mapItemList;
        private CheckBox checkbox;
        private MapItem model;
        /**
         * Per-row values reassigned at the top of getView, so only the row being built may rely on
         * them. field_checklist_item_required is set only in type 0, so in type 1 it stays null
         * and no title gets the star.
         */
        private String field_checklist_item_type,field_checklist_item_title,field_checklist_item_unit,field_checklist_item_unit_two,field_checklist_item_description,field_checklist_item_required;
        int pisitionChecked;

        public myAdapter(Context context, List<MapItem> mapItemList) {
            this.mapItemList = mapItemList;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // The count is the size of the list given to the constructor, which in type 1 is the
            // filtered list.
            return mapItemList.size();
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
            // model also feeds getData, so it must be set before that call.
            model = mapItemList.get(position);
            Map<String, Object> map = model.getMap();
            /*type为0，代表创建检查表。type为１，代表查看检查表详情*/
            if(type==0){
                field_checklist_item_type = (String) map.get("field_checklist_item_type");
                field_checklist_item_title = (String) model.getMap().get("field_checklist_item_title");
                field_checklist_item_unit = (String) model.getMap().get("field_checklist_item_unit");//单位
                field_checklist_item_unit_two = (String) model.getMap().get("field_checklist_item_unit_two");//第二个单位
                field_checklist_item_description = (String) model.getMap().get("field_checklist_item_description");//描述  为0时显示描述框
                field_checklist_item_required = (String) map.get("field_checklist_item_required");//0代表必填

            }else if(type==1){
                field_checklist_item_type= (String) map.get("type");
                field_checklist_item_title = (String) model.getMap().get("title");
                field_checklist_item_unit =(String) model.getMap().get("unit");//单位
                field_checklist_item_unit_two = (String) model.getMap().get("second_unit");//第二个单位
                field_checklist_item_description = (String) model.getMap().get("field_checklist_item_description");//描述  为0时显示描述框
            }

            if(field_checklist_item_type.equals("单选")) {
                /*单选*/
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choice_question, null);
                TextView txt_title=(TextView)convertView.findViewById(R.id.txt_title);
                LinearLayout ll_describe=(LinearLayout)convertView.findViewById(R.id.ll_describe);//描述
                if(field_checklist_item_required!=null&&field_checklist_item_required.equals("0"))
                    txt_title.setText("*"+field_checklist_item_title);
                else txt_title.setText(field_checklist_item_title);

                // Shows the note box only when the flag is exactly "0". In view mode this is
                // replaced below by whether a note was saved.
                if(field_checklist_item_description!=null&&!field_checklist_item_description.isEmpty()&&field_checklist_item_description.equals("0")) {
                    ll_describe.setVisibility(View.VISIBLE);
                }else ll_describe.setVisibility(View.GONE);
                final EditText et_describe=(EditText)convertView.findViewById(R.id.et_describe);
                et_describe.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // On finger-up the row records itself as index so the next rebuild gives
                        // focus back to this note box. Returning false lets the EditText still
                        // handle the touch normally.
                        if(event.getAction()==MotionEvent.ACTION_UP) {
                            index = position;
                        }
                        return false;
                    }
                });
                final LinearLayout ll_options = (LinearLayout) convertView.findViewById(R.id.ll_options);//选项布局
                /*选择检查项*/
                if(type==0){
                    /*判断描述框是否有数据，而且立即回显到edittext中*/
                    description = (String) mapItems.get(position).getMap().get("description");
                    // A note saved in mapItems is put back with the cursor at its end, so typing
                    // survives rebuilds; the TextWatcher below keeps the map in step.
                    if(description != null){
                        et_describe.setText(description);
                        et_describe.setSelection(et_describe.getText().length());
                    }

                    final List<String> data = this.getData();
                    /*判断查询出来的数据是否是空的，不为空，就遍历显示*/
                    if (data != null && data.size() > 0) {
                        // One MyRadioButton is added per option, in the order getData returns
                        // them, with the option text trimmed.
                        for (int i = 0; i < data.size(); i++) {
                            String text = data.get(i).trim();
                            final int finalI = i;
                            MyRadioButton radioButton = new MyRadioButton(CheckListActivity.this, null);
                            // Radio group built by hand: when a button becomes checked, its text
                            // is stored as the answer and every other button in ll_options is
                            // unchecked. Unchecking stores nothing, so the last checked text stays
                            // as the answer.
                            radioButton.setOnCheckedChangeListener(new MyRadioButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(String text, boolean isChecked) {
                                    if (isChecked) {//被选中 针对于单选
                                        /*存放答案*/
                                        if (text != null)  {
                                            mapItems.get(position).getMap().put("answer", text);
                                        }
                                        //获取children的数量，循环设置选中false
                                          int count = ll_options.getChildCount();
                                        // Children are in the same order as the options, so finalI
                                        // identifies this button among them.
                                        for (int c = 0; c < count; c++) {
                                            if (c != finalI ) {
                                                ((MyRadioButton) ll_options.getChildAt(c)).setChecked(false);
                                            }
                                        }
                                    }
                                }
                            });
                            radioButton.setText(text);
                            /*回显数据*/
                            String str = (String)mapItems.get(position).getMap().get("answer");
                            // A saved answer that exactly matches the option text checks that
                            // button.
                            if (str != null) {
                                if (str.equals(text)) {
                                    radioButton.setChecked(true);
                                } else {
                                    // An option with a "????" slot includes a free-text part. The
                                    // option is split into the text before and after the slot,
                                    // with limit -1 keeping an empty tail. If the saved answer
                                    // contains the leading part, the button is checked and the
                                    // typed part is recovered by deleting both parts: option
                                    // "Other????cm" with answer "Other12cm" gives "12".
                                    if (text.contains("????")) {
                                        String[] s2 = text.split("\\?\\?\\?\\?", -1);
                                        if (str.contains(s2[0])) {
                                            radioButton.setChecked(true);
                                            radioButton.setEdittext(str.replace(s2[0], "").replace(s2[1], ""));
                                        }
                                    }
                                }
                            }
                            ll_options.addView(radioButton);
                        }
                    }
                    et_describe.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Every edit overwrites the row's "description", which myClick sends
                            // with the item.
                            String answer = s.toString();
                            mapItems.get(position).getMap().put("description",  answer);
                        }
                    });
                    // Clears focus, then gives it back only to the row that recorded index,
                    // resetting index so only one rebuild uses it.
                    et_describe.clearFocus();
                    if(index!=-1) {
                        if (index == position) {
                            et_describe.requestFocus();//获取焦点
                            et_describe.setSelection(et_describe.getText().length());//设置光标到最后
                            index=-1;
                        }
                    }
                }
                /*查看检查项列表*/
                else if(type==1){
                    // View mode shows the stored answer as plain text, or "无" when there is none.
                    TextView textView=new TextView(CheckListActivity.this);
                    String answer=(String)model.getMap().get("answer");
                    if(answer!=null&&!answer.isEmpty())
                        textView.setText(answer);
                    else textView.setText("无");
                    ll_options.addView(textView);
                    /*描述*/
                    description = (String) model.getMap().get("description");
                    if(description != null&&!description.isEmpty()){
                        ll_describe.setVisibility(View.VISIBLE);
                        et_describe.setText(description);
                        et_describe.setFocusable(false);
                        et_describe.setFocusableInTouchMode(false);
                    }else ll_describe.setVisibility(View.GONE);
                }

            }else if(field_checklist_item_type.equals("填空")){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gap_filling, null);
                TextView txt_title=(TextView)convertView.findViewById(R.id.txt_title);
                final EditText et_answer=(EditText)convertView.findViewById(R.id.et_answer);
                final EditText et_answer_second=(EditText)convertView.findViewById(R.id.et_answer_second);
                TextView txt_unit_first=(TextView)convertView.findViewById(R.id.txt_unit_first);
                TextView txt_unit_second=(TextView)convertView.findViewById(R.id.txt_unit_second);
                // A second unit turns on the second box and appends ";" to the first unit, so
                // units "kg" and "cm" show as "kg;" and "cm". The field is reassigned on the next
                // call, so the ";" does not build up.
                if (field_checklist_item_unit_two != null&&!field_checklist_item_unit_two.isEmpty()) {
                    txt_unit_second.setText(field_checklist_item_unit_two);
                    et_answer_second.setVisibility(View.VISIBLE);//设置为可见
                    /*有两个可编辑框的情况下，给单位加分号*/
                    field_checklist_item_unit=field_checklist_item_unit+";";
                } else et_answer_second.setVisibility(View.GONE);
                txt_unit_first.setText(field_checklist_item_unit);

                // On finger-up both index and editIndex are recorded, so the rebuild knows which
                // row and which of its two boxes to focus.
                et_answer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction()==MotionEvent.ACTION_UP) {
                            index = position;
                            editIndex=1;
                        }
                        return false;
                    }
                });
                et_answer_second.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction()==MotionEvent.ACTION_UP) {
                            index = position;
                            editIndex=2;
                        }
                        return false;
                    }
                });
                /*判断是否为必填项*/
                if(field_checklist_item_required!=null&&field_checklist_item_required.equals("0")){
                    txt_title.setText("*"+field_checklist_item_title+":");
                }else  txt_title.setText(field_checklist_item_title+":");
                if(type==0){
                    // Restores both answers from mapItems with the cursor at the end; the watchers
                    // keep "answer" and "answer_second" updated as the user types.
                    String txt_answer=(String)mapItems.get(position).getMap().get("answer");
                    et_answer.setText(txt_answer);
                    et_answer.setSelection(et_answer.getText().length());
                    et_answer.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            String answer = s.toString();
                            mapItems.get(position).getMap().put("answer",  answer);
                        }
                    });
                    /*第二个可编辑框*/
                    String txt_answer_second=(String)mapItems.get(position).getMap().get("answer_second");
                    // The second box's value lives under "answer_second", which myClick renames on
                    // submit.
                    et_answer_second.setText(txt_answer_second);
                    et_answer_second.setSelection(et_answer_second.getText().length());
                    et_answer_second.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            String answer = s.toString();
                            mapItems.get(position).getMap().put("answer_second",  answer);
                        }
                    });
                    // editIndex chooses which box gets focus back. It stays set after use, so
                    // later rebuilds keep clearing focus on that same box.
                    if(editIndex==1) {
                        et_answer.clearFocus();
                        if (index != -1) {
                            if (index == position) {
                                et_answer.requestFocus();//获取焦点
                                et_answer.setSelection(et_answer.getText().length());//设置光标到最后
                                index = -1;
                            }
                        }
                    }else  if(editIndex==2){
                        et_answer_second.clearFocus();
                        if (index != -1) {
                            if (index == position) {
                                et_answer_second.requestFocus();//获取焦点
                                et_answer_second.setSelection(et_answer_second.getText().length());//设置光标到最后
                                index = -1;
                            }
                        }
                    }

                }else if(type==1){
                    // View mode makes both boxes read-only. An empty first answer shows "无".
                    String answer=(String)model.getMap().get("answer");
                    et_answer.setFocusable(false);
                    et_answer.setFocusableInTouchMode(false);
                    if(answer!=null&&!answer.isEmpty())
                        et_answer.setText(answer);
                    else et_answer.setText("无");
                    /*第二个输入框*/
                    if (field_checklist_item_unit_two != null&&!field_checklist_item_unit_two.isEmpty()) {
                        txt_unit_second.setText(field_checklist_item_unit_two);
                        et_answer_second.setVisibility(View.VISIBLE);//设置为可见
                        String second_answer=(String)model.getMap().get("second_answer");
                        et_answer_second.setFocusable(false);
                        et_answer_second.setFocusableInTouchMode(false);
                        // With no second answer the box stays visible but empty, unlike the first
                        // box, which shows "无".
                        if(second_answer!=null&&!second_answer.isEmpty())
                            et_answer_second.setText(second_answer);
                    } else et_answer_second.setVisibility(View.GONE);
                }

            }

            return convertView;
        }

        /**
         * Splits field_checklist_item_option of the current model on commas, so "A,B,C" gives
         * three options. A missing value gives an empty list and no buttons.
         */
        private List<String> getData() {
            List<String> data = new ArrayList<>();
            String s = (String) model.getMap().get("field_checklist_item_option");
            if(s != null){
                String[] ss = s.split(",");
                if (ss.length > 0) {
                    for (int i=0;i<ss.length;i++) {
                        data.add(ss[i]);
                    }
                }
            }

            return data;
        }
    }
}
