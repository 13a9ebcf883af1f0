/*
 * Builds a western-medicine prescription for the patient held in PatientInfoActivity.mainEntity.
 * onCreate fills the patient header from that entity and preselects today's date. Drugs picked in
 * ChooseMedicineActivity arrive through onActivityResult into the static mapItems list, and
 * XiYaoItemsEvent messages on the EventBus edit or remove entries in it. Pressing btn_go_next
 * checks the date, the doctor and each drug's dosing fields, then packs them as Base64 JSON into a
 * node that SendNodeService uploads. It also saves a matching local record through Qz17ZoneHelper,
 * posts a PatientEvent and finishes with result 10001.
 */
package com.ex.app.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.event.PatientEvent;
import com.ex.app.event.XiYaoItemsEvent;
import com.ex.app.utils.ClickFilter;
import com.ex.app.utils.DateUtils;
import com.ex.app.utils.EzParseJson2Map1;
import com.ex.app.view.AgeTextView;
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
import com.ez08.tools.MapItem;
import com.ez08.view.EzSimpleDraweeView;
import com.ez08.view.EzTableView;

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

/**
 * Registers as the date listener so the picker opened by showDatePickerDialog reports back through
 * onDateSet.
 */
public class AddWesternMedicineActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener{
    /**
     * Set to today in onCreate and never changed afterwards, so the date picker always opens on
     * today even after another date has been chosen; the month is 0-based as Calendar returns it.
     */
    int defaultYear;
    int defaultMounth;
    int defaultDay;
    /**
     * Holds the zero-padded year-month-day text last written to txt_date; onCreate and onDateSet
     * build it the same way.
     */
    private String birthDay;
    /**
     * Image picker from the layout; the images it holds are attached to the uploaded node, and
     * onActivityResult feeds it camera and gallery results.
     */
    private EzImagePicker mutilNodeView;
    private String mime = "medicine_west";//处方类型,上传node时mime需要用
    @Bind(R.id.txt_date)
    TextView txt_date;
    @Bind(R.id.et_new_doctor)
    EditText et_new_doctor;//医生姓名EditText
    @Bind(R.id.recyclerview)
    EzTableView recyclerview;
    @Bind(R.id.txt_patient_name)
    TextView txt_patient_name;//患者姓名
    @Bind(R.id.family_member_sex)
    TextView family_member_sex;//患者性别
    @Bind(R.id.txt_dise_level)
    TextView txt_dise_level;//患者病情等级
    @Bind(R.id.age)
    AgeTextView age;//患者年龄,显示的时候需要处理
    @Bind(R.id.txt_bd_register_id)
    TextView txt_bd_register_id;//登记号显示
    @Bind(R.id.txt_bd_case_id)
    TextView txt_bd_case_id;//病历号
    @Bind(R.id.ez_img_patient_avator)
    EzSimpleDraweeView ez_img_patient_avator;//患者的头像

    /**
     * Filled from the doctor picker's result alongside the name in et_new_doctor; the submit path
     * sends only the text typed or set in et_new_doctor.
     */
    private String doctorUid;//选择的医生的id
    private String patientNid;//患者的nid
    public static List<MapItem> mapItems = new ArrayList<>();//该处方的西药list,需要在进入此页面的时候清空
    /**
     * Gets one entry per user returned for request 69, each holding the id, name and image parsed
     * from one comma-separated string.
     */
    private List<Qz17AtModel> atIds = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_western_medicine);
        setCustomTitle("添加西药处方");
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("完成");
        divide_line.setVisibility(View.GONE);
        // Registration lets the two onEvent methods receive XiYaoItemsEvent and
        // EzMutilPickerEvent; onDestroy removes it.
        EventBus.getDefault().register(this);
        mutilNodeView = (EzImagePicker) findViewById(R.id.mutil_img_list);
        mutilNodeView.initActivity(this);
        mutilNodeView.setTag("4");

        mapItems.clear();//进入页面时候清空list

        // Requires PatientInfoActivity.mainEntity to be set before this screen starts; the patient
        // nid read here later becomes field_qz_recipient_id of the uploaded node.
        EZDrupalEntity mainEntity = PatientInfoActivity.mainEntity;
        patientNid = (String) mainEntity.getSingleFieldValue("id");
        EZDrupalEntity ezDrupalEntity1 = mainEntity.getFieldEntity("short_info");//short节点
        //从mainEntity中获取的短节点信息
        MapItem itempatientMapitem = new MapItem();
        if (ezDrupalEntity1 != null){
            itempatientMapitem.setMap(ezDrupalEntity1.getFields());
        }
        //获取short节点
        Map<String, Object> map1 = itempatientMapitem.getMap();
        //设置疾病级别
        String field_bd_identify = (String) map1.get("field_bd_identify");
        // Empty or missing level hides the badge. Each of the three known values gets its own
        // background drawable, and any other non-empty value is shown with the layout's default
        // background.
        if (field_bd_identify != null && !field_bd_identify.isEmpty()){
            txt_dise_level.setText(field_bd_identify);
            txt_dise_level.setVisibility(View.VISIBLE);
            if (field_bd_identify.equals("轻")){
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level1);
            }else if(field_bd_identify.equals("中")){
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level2);
            }else if (field_bd_identify.equals("重")){
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level3);
            }
        }else{
            txt_dise_level.setVisibility(View.GONE);
        }
        //设置病人姓名
        String field_patient_name = (String) map1.get("field_patient_name");
        txt_patient_name.setText(field_patient_name);
        //设置病人年龄
        String field_patient_birthday = (String) map1.get("field_patient_birthday");
        age.setText(field_patient_birthday);
        //设置病人性别
        String field_patient_gender = (String) map1.get("field_patient_gender");
        family_member_sex.setText(field_patient_gender);
        //设置病人登记号和病历号
        EZDrupalEntity bdEzDrupalEntity = mainEntity.getFieldEntity("bd_info");

        if (bdEzDrupalEntity != null){//此时应该拿到bd_info了,且显示病历号和登记号
            String singleFieldValue = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_isagree");
            String singleFieldValue1 = (String) bdEzDrupalEntity.getSingleFieldValue("id");
            String field_bd_case_id = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_case_id");
            String field_bd_register_id = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_register_id");
            // Case and register ids replace the layout text only when non-empty, so a blank value
            // leaves whatever the layout shows.
            if (field_bd_case_id != null && !field_bd_case_id.isEmpty()){
                txt_bd_case_id.setText(field_bd_case_id);
            }
            if (field_bd_register_id != null && !field_bd_register_id.isEmpty()){
                txt_bd_register_id.setText(field_bd_register_id);
            }
        }
        //获取患者头像
        try {
            JSONObject jsonObject = new JSONObject(mainEntity.getJson());
            JSONObject obj1 =  (JSONObject) jsonObject.get("field_patient_avator");
            JSONArray imageJsonArray;
            imageJsonArray = (JSONArray) obj1.get("und");
            List<String> imgs = new ArrayList<>();
            for (int i = 0; i < imageJsonArray.length(); i++) {
                try {
                    JSONObject imgobj = imageJsonArray.getJSONObject(i);
                    String url = imgobj.getString("uri");
                    if (url.contains("http")) {
                        ez_img_patient_avator.setContentData(url);
                    } else if (url.contains("public")) {
                        String s = EZGlobalProperties.IMAGE_URL + url.substring(9);
                        ez_img_patient_avator.setContentData(s);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        }

        Calendar c = Calendar.getInstance();
        defaultYear = c.get(Calendar.YEAR);
        defaultMounth= c.get(Calendar.MONTH);
        defaultDay= c.get(Calendar.DAY_OF_MONTH);
        // Pads month and day to two digits; Calendar months are 0-based, so month index 2 with day
        // 5 gives -03-05 after the year, while index 10 with day 12 gives -11-12.
        if (defaultMounth+1<10 && defaultDay<10){
            birthDay = defaultYear+"-0"+(defaultMounth+ 1)+"-0"+defaultDay;
        }else if (defaultMounth+1<10 && defaultDay>=10){
            birthDay = defaultYear+"-0"+(defaultMounth+ 1)+"-"+defaultDay;
        }else if (defaultMounth+1>=10 && defaultDay<10){
            birthDay = defaultYear+"-"+(defaultMounth+ 1)+"-0"+defaultDay;
        }else{
            birthDay = defaultYear+"-"+(defaultMounth+ 1)+"-"+defaultDay;
        }
        txt_date.setText(birthDay);

    }
    //接受事件改变数据
    public void onEvent(XiYaoItemsEvent event){
        // Matches entries by field_xy_trade_name. Type 0 removes the match and refreshes the
        // table; any other type overwrites dose, single_dose, operating_frequency and
        // decrement_rule, but only where the event value is non-empty, so an empty value keeps the
        // earlier choice.
        for (int i = 0 ; i<mapItems.size();i++){
            MapItem mapItem = mapItems.get(i);
            if (event.type.equals("0")){//0代表删除
                if (event.name.equals(mapItem.getMap().get("field_xy_trade_name"))){
                    mapItems.remove(i);
                    recyclerview.setContentData(mapItems);
                }
            }else{//修改数据
                if (event.name.equals(mapItem.getMap().get("field_xy_trade_name"))){//如果是该项,将该项修改为集合中对应的数据
                    if (event.volume != null && !event.volume.isEmpty()){
                        //如果存在表示修改了,重新设置
                        mapItem.getMap().put("dose",event.volume);
                    }
                    if (event.usage != null && !event.usage.isEmpty()){
                        mapItem.getMap().put("single_dose",event.usage);
                    }
                    if (event.use_cycle != null && !event.use_cycle.isEmpty()){
                        mapItem.getMap().put("operating_frequency",event.use_cycle);
                    }
                    if (event.use_time != null && !event.use_time.isEmpty()){
                        mapItem.getMap().put("decrement_rule",event.use_time);
                    }
                    mapItems.set(i, mapItem);
                }
            }

        }
    }
    /**
     * Each action runs only when ClickFilter.isCanClick() allows it, which adds a second guard on
     * top of the debouncing listeners.
     */
    @OnClick({R.id.ll_date,R.id.txt_choose_doctor,R.id.txt_add_medicine,R.id.btn_go_next})
    public void myClick(View view){
        switch (view.getId()){
            case R.id.ll_date:
                if (ClickFilter.isCanClick()){
                    showDatePickerDialog();
                }
                break;
            case R.id.txt_choose_doctor:
                if (ClickFilter.isCanClick()){
                    // Request code 200 is handled in onActivityResult, which copies the chosen
                    // doctor's nickname into et_new_doctor.
                    startActivityForResult(new Intent(AddWesternMedicineActivity.this, ChooseDoctorActivity.class), 200);
                }
                break;
            case R.id.txt_add_medicine:
                if(ClickFilter.isCanClick()){
                    Intent intent = new Intent(AddWesternMedicineActivity.this, ChooseMedicineActivity.class);
                    // Type 1 is sent to ChooseMedicineActivity, and its pick comes back under
                    // request 202.
                    intent.putExtra("type", "1");//此时应该是type为1
                    startActivityForResult(intent,202);
                }
                break;
            case R.id.btn_go_next:
                if (ClickFilter.isCanClick()){
                    // Date and doctor must both be non-empty before anything is built; a failing
                    // check shows a toast and returns without uploading or saving.
                    if (txt_date.getText() == null) {
                        ToastUtil.show("请填写日期");
                        return;
                    }else if(txt_date.getText().toString().isEmpty()){
                        ToastUtil.show("请填写日期");
                        return;
                    }
                    if (et_new_doctor.getText() == null) {
                        ToastUtil.show("请填写医生");
                        return;
                    }else if(et_new_doctor.getText().toString().isEmpty()){
                        ToastUtil.show("请填写医生");
                        return;
                    }
                    // An empty drug list only shows the choose-medicine toast, and nothing is
                    // uploaded or saved.
                    if (mapItems != null && mapItems.size() > 0) {
                        //z这里将全局量mapItems封装成json格式,然后在上传local和node
                        JSONObject dateJson = null;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("mime",mime);
                            dateJson = new JSONObject();
                            dateJson.put("doctor",et_new_doctor.getText().toString());
                            dateJson.put("date",txt_date.getText().toString());
                            List<MapItem> newMapItems = new ArrayList<>();
                            // Each drug must already have dose, operating_frequency and
                            // single_dose, and these are checked in that order; decrement_rule may
                            // be null. One missing value returns from myClick, so no item is
                            // uploaded or saved even when others are complete.
                            for (int i = 0; i<mapItems.size();i++){
                                MapItem item = new MapItem();
                                Map<String, Object> map = new HashMap<>();
                                String field_xy_dose = (String) mapItems.get(i).getMap().get("dose");
                                String field_xy_single_dose = (String) mapItems.get(i).getMap().get("single_dose");
                                String field_xy_operating_frequency = (String) mapItems.get(i).getMap().get("operating_frequency");
                                String field_xy_decrement_rule = (String) mapItems.get(i).getMap().get("decrement_rule");

                                if (field_xy_dose == null ){
                                    ToastUtil.show("药品的剂量必须选择");
                                    return;
                                }else if(field_xy_operating_frequency == null){
                                    ToastUtil.show("药品的使用频率必须选择");
                                    return;
                                }else if (field_xy_single_dose == null){
                                    ToastUtil.show("药品的单次剂量必须选择");
                                    return;
                                }
                                // Copies the catalog fields stored under field_xy_ keys into short
                                // keys, next to the four dosing values the user chose; the result
                                // forms data.items in {mime, data:{doctor, date, items}}.
                                map.put("name",mapItems.get(i).getMap().get("field_xy_trade_name"));
                                map.put("function",mapItems.get(i).getMap().get("field_xy_function"));
                                map.put("volume",mapItems.get(i).getMap().get("field_xy_volume"));
                                map.put("usage",mapItems.get(i).getMap().get("field_xy_usage"));
                                map.put("use_cycle",mapItems.get(i).getMap().get("field_xy_use_cycle"));
                                map.put("use_time",mapItems.get(i).getMap().get("field_xy_use_time"));
                                map.put("dose",field_xy_dose);
                                map.put("single_dose",field_xy_single_dose);
                                map.put("operating_frequency",field_xy_operating_frequency);
                                map.put("decrement_rule",field_xy_decrement_rule);
                                item.setMap(map);
                                newMapItems.add(item);
                            }
                            dateJson.put("items", EzParseJson2Map1.paresMapItemToJsonArray(newMapItems));
                            jsonObject.put("data", dateJson);
                            Log.i("",jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //处方提交本地动态
                        MapItem item = new MapItem();
                        item.getMap().put("title", "title");//设置标题
                        item.getMap().put("type", "quanzi17");//设置type
                        item.getMap().put("field_qz_recipient_type", "3");//设置field_qz_recipient_type
                        Date date = new Date();
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        item.getMap().put("time",format.format(date));
                        item.getMap().put("field_qz_recipient_id", patientNid);//设置recipient id
                        item.getMap().put("field_qz_visibility", "0");//设置可见度
                        //现在设置field_qz_tags，这里应该设置的为“用药”
                        List<EzDrupalTerm> ezDrupalTerms = new ArrayList<>();
                        EzDrupalTerm ezDrupalTerm = new EzDrupalTerm();
                        ezDrupalTerm.vocabularyID = getResources().getString(R.string.quanzi_term);
                        ezDrupalTerm.vocabularyName = "记录（圈子）标签";
                        ezDrupalTerm.termName = "用药";
                        ezDrupalTerm.termID = getResources().getString(R.string.yongyao_tid);
                        ezDrupalTerm.isSelect = true;
                        ezDrupalTerms.add(ezDrupalTerm);
                        item.getMap().put("field_qz_tags",ezDrupalTerms);
                        //设置 图片
                        List<EZDrupalAttachment> list = mutilNodeView.getDrupalImagePickerAttachments();
                        item.getMap().put("images",list);//设置图片
                        //设置头像，需要从鉴权的保存的数据中获取的
                        if (EzAuthHelper.getEZDrupalUser().getHeadImage() != null){
                            item.getMap().put("field_avator",EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl());//设置头像，需要从鉴权的保存的数据中获取的
                        }
                        //设置处方内容
                        String qz_attachment = new String(jsonObject.toString().getBytes());
                        qz_attachment = Base64.encodeToString(qz_attachment.getBytes(), Base64.DEFAULT);
                        item.getMap().put("field_qz_attachment", qz_attachment);
                        item.getMap().put("field_qz_attachment_type", mime);
                        //需要上传node
                        /**
                         * 现在该提交node了,利用service提交,但还是需要处理字符串加上json,所以要多步骤
                         * 首先type即为mime,表单明带着,此时数据应该为json,不能再把mapitem转成json
                         *
                         */
                        startService(SendNodeService.newIntent("entity_node", AddWesternMedicineActivity.this, item));

                        // Builds the local copy that Qz17ZoneHelper saves; it lists the image URLs
                        // as plain strings and reuses the same time string as the upload record.
                        List<String> images = new ArrayList<>();
                        for (EZDrupalAttachment obj : list) {
                            images.add(obj.getUrl());
                        }
                        MapItem mapItem = new MapItem();
                        Map<String, Object> map = mapItem.getMap();
                        if (EzAuthHelper.getEZDrupalUser().getHeadImage() != null){
                            map.put("field_avator",EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl());
                        }
                        map.put("time",format.format(date));//设置时间为当前
                        map.put("field_nickname", EzAuthHelper.getNickName());//设置昵称
                        map.put("is_flagged","0");
                        map.put("field_qz_image_medium",images);
                        map.put("field_qz_image", images);
                        //设置field_qz_tags，这里应该设置的是 用药,原发的是一个json，现在是EzDrupalTerm集合
                        map.put("field_qz_tags",ezDrupalTerms);
                        map.put("uid", EzAuthHelper.getUid());
                        map.put("title", "title");//设置title
                        map.put("comment_cnt", "0");
                        map.put("username",EzAuthHelper.getName());
                        Qz17ZoneHelper.saveNode2Location(mapItem);
                        ToastUtil.show("完成");
                        // Result 10001 goes to the caller, and the PatientEvent lets subscribers
                        // refresh before this screen closes.
                        setResult(10001);
                        EventBus.getDefault().post(new PatientEvent());
                        finish();
                    } else {
                        ToastUtil.show("请选择药品");
                    }
                }
            break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent on request 200 or 202 means nothing was picked, and the current doctor or
        // list stays as it is.
        if (requestCode == 200) {// 选择的医生
            if (data == null) {
                return;
            }
            MapItem customItemModel = (MapItem) data.getSerializableExtra("cell");
            et_new_doctor.setText((String) customItemModel.getMap().get("field_nickname"));
            doctorUid = (String) customItemModel.getMap().get("field_doctor_uid");
        } else if (requestCode == 202) {//添加选择的药品
            if (data != null) {
                MapItem customItemModel = (MapItem) data.getSerializableExtra("cell");
                //判断是否已经选择过了，
                boolean isExit = false;
                // Duplicates are detected by field_xy_name, while the event handler matches by
                // field_xy_trade_name. A new drug is inserted at index 0, so the table lists the
                // newest pick first.
                for (MapItem map : mapItems) {
                    if (map.getMap().get("field_xy_name").equals(customItemModel.getMap().get("field_xy_name"))) {
                        //说明该西药已经存在了
                        ToastUtil.show("该药品已存在");
                        isExit = true;
                        break;
                    }
                }
                if (!isExit) {
                    mapItems.add(0, customItemModel);
                    //现在需要将数据展现了
                    recyclerview.setContentData(mapItems);
                }

            }
        }
        // Runs after the request 200 and 202 handling, for image and @-user requests. It accepts
        // RESULT_OK or the result codes 136 and 49.
        if (resultCode == Activity.RESULT_OK || resultCode == 136 || resultCode == 49) {
            switch (requestCode) {
                case 18:
                    // The camera result is read from the path the picker recorded, and it is added
                    // only if that file exists; otherwise an empty list is passed.
                    String  mutilPath = mutilNodeView.getCameraPath();
                    List<EZDrupalAttachment> mutilPaths = new LinkedList<>();
                    if (!TextUtils.isEmpty(mutilPath) && new File(mutilPath).exists()) {
                        EZDrupalAttachment f = new EZDrupalAttachment();
                        f.setUrl(mutilPath);
                        mutilPaths.add(f);
                    }
                    mutilNodeView.setImages(mutilPaths, 2, false);
                    break;
                case 34:
                    if (data != null) {
                        // Gallery picks arrive as a paths string list, and each path becomes one
                        // attachment; a null or empty list still calls setImages with an empty
                        // list.
                        List<String> stringArrayListExtra = (List<String>) data.getStringArrayListExtra("paths");
                        List<EZDrupalAttachment> listExtra = new ArrayList<>();
                        if (stringArrayListExtra != null && stringArrayListExtra.size() != 0) {
                            for (String s : stringArrayListExtra) {
                                EZDrupalAttachment f = new EZDrupalAttachment();
                                f.setUrl(s);
                                listExtra.add(f);
                            }
                        }
                        mutilNodeView.setImages(listExtra, 2, true);
                    }
                    break;
                case 69://选择at人员
                    // Each result string is split on commas and read as id, name and image in
                    // positions 0, 1 and 2; one @name text is built per user.
                    String[] users = data.getStringArrayExtra("result");
                    SpannableStringBuilder spannable = new SpannableStringBuilder();
                    for (int i = 0; i < users.length; i++) {
                        String[] str = users[i].split(",");
                        Qz17AtModel model = new Qz17AtModel();
                        model.id = str[0];//id
                        model.name = str[1];//name
                        model.img = str[2];//img
                        atIds.add(model);
                        SpannableString spannableString = new SpannableString("@" + str[1] + " ");
                        spannable.append(spannableString);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens on the default date set in onCreate and limits selection to dates no later than now as
     * given by DateUtils.
     */
    public void showDatePickerDialog() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, defaultYear, defaultMounth, defaultDay);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        datePicker.setMaxDate(DateUtils.getInstance().format(DateUtils.getInstance().getNow()).getTime());
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Log.d("OnDateSet", "select year:" + year + ";month:" + month + ";day:" + day);
        if (month+1<10 && day<10){
            birthDay = year+"-0"+(month+ 1)+"-0"+day;
        }else if (month+1<10 && day>=10){
            birthDay = year+"-0"+(month+ 1)+"-"+day;
        }else if (month+1>=10 && day<10){
            birthDay = year+"-"+(month+ 1)+"-0"+day;
        }else{
            birthDay = year+"-"+(month+ 1)+"-"+day;
        }
        txt_date.setText(birthDay);
    }
    //图片选择器删除图片的事件

    public void onEvent(EzMutilPickerEvent event) {
        int deletePath = event.location;
        mutilNodeView.removeMutilImage(deletePath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here balances the register call in onCreate, so a closed screen no longer
        // receives events.
        EventBus.getDefault().unregister(this);
    }
}
