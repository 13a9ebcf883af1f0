/*
 * Builds a medication record for the patient held in PatientInfoActivity.mainEntity. onCreate
 * fills the patient header and today's date. The user then picks a date, a doctor through
 * ChooseDoctorActivity, medicines through ChooseMedicineActivity and optional images through an
 * EzImagePicker. The chosen medicines live in the static mapItems list: onActivityResult adds to
 * it, ZcyItemsEvent events edit or remove entries, and the table redraws from it. On submit,
 * myClick validates the input, serialises it to JSON, Base64-encodes it into a node map and passes
 * that to SendNodeService, then finishes.
 */
package com.ex.app.activity;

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
import com.ex.app.event.ZcyItemsEvent;
import com.ex.app.utils.ClickFilter;
import com.ex.app.utils.DateUtils;
import com.ex.app.utils.EzParseJson2Map1;
import com.ex.app.view.AgeTextView;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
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
 * Implementing OnDateSetListener lets the date dialog report back to onDateSet on this same
 * instance.
 */
public class AddZcyMedicineActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Created in onCreate; it supplies the images sent on submit and receives the results of
     * request codes 34 and 18.
     */
    private EzImagePicker mutilNodeView; //上传图片


    /**
     * Today's date, captured in onCreate. The month stays zero-based as Calendar gives it, which
     * is what DatePickerDialog expects, so these seed the dialog directly.
     */
    int defaultYear;
    int defaultMounth;
    int defaultDay;
    /**
     * Read from mainEntity's id field and sent as field_qz_recipient_id on submit.
     */
    private String patientNid;
    @Bind(R.id.ez_img_patient_avator)
    EzSimpleDraweeView ez_img_patient_avator;
    @Bind(R.id.txt_patient_name)
    TextView txt_patient_name;
    @Bind(R.id.family_member_sex)
    TextView family_member_sex;
    @Bind(R.id.txt_dise_level)
    TextView txt_dise_level;
    @Bind(R.id.age)
    AgeTextView age;
    @Bind(R.id.txt_bd_register_id)
    TextView txt_bd_register_id;
    @Bind(R.id.txt_bd_case_id)
    TextView txt_bd_case_id;


    /**
     * Static, so all instances of this activity share it; onCreate clears it, so each new screen
     * starts empty. Entries are maps keyed by field_zcy_* names, with field_zcy_name serving as
     * each entry's identity.
     */
    public static List<MapItem> mapItems = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_zcy_medicine);
        setCustomTitle("添加中成药处方");
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("完成");
        divide_line.setVisibility(View.GONE);

        // Registered before any picker or item event can arrive; the onEvent methods depend on it,
        // and onDestroy unregisters.
        EventBus.getDefault().register(this);
        //图片
        mutilNodeView = (EzImagePicker) findViewById(R.id.mutil_img_list);
        mutilNodeView.initActivity(this);
        mutilNodeView.setTag("4");

        mapItems.clear();

        // Read statically from PatientInfoActivity, so this screen needs that entity to be set
        // when it opens.
        EZDrupalEntity mainEntity = PatientInfoActivity.mainEntity;
        patientNid = (String) mainEntity.getSingleFieldValue("id");

        EZDrupalEntity shortInfoEntity = mainEntity.getFieldEntity("short_info");
        // Without short_info the MapItem keeps its default map, so the lookups below find nothing
        // and the header views get null text.
        MapItem itempatientMapitem = new MapItem();
        if(shortInfoEntity != null) {
            itempatientMapitem.setMap(shortInfoEntity.getFields());
        }
        Map<String, Object> map1 = itempatientMapitem.getMap();

        //病情程度
        String field_bd_identify = (String) map1.get("field_bd_identify");
        // A missing or empty level hides the badge. Each of three known levels gets its own
        // background shape, and any other text is shown on the existing background.
        if (field_bd_identify == null || field_bd_identify.isEmpty()) {
            txt_dise_level.setVisibility(View.GONE);
        } else {
            txt_dise_level.setText(field_bd_identify);
            txt_dise_level.setVisibility(View.VISIBLE);
            if (field_bd_identify.equals("轻"))
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level1);
            else if (field_bd_identify.equals("中"))
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level2);
            else if (field_bd_identify.equals("重"))
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level3);
        }

        String field_patient_name = (String) map1.get("field_patient_name");
        txt_patient_name.setText(field_patient_name);

        String field_patient_birthday = (String) map1.get("field_patient_birthday");
        age.setText(field_patient_birthday);

        String field_patient_gender = (String) map1.get("field_patient_gender");
        family_member_sex.setText(field_patient_gender);

        //疾病登记Id
        EZDrupalEntity bdEzDrupalEntity = mainEntity.getFieldEntity("bd_info");
        if (bdEzDrupalEntity != null) {
            String isAgree = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_isagree");
            String bdId = (String) bdEzDrupalEntity.getSingleFieldValue("id");
            String field_bd_case_id = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_case_id");
            String field_bd_register_id = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_register_id");

            // The case and register ids are written only when non-empty; otherwise the view keeps
            // its layout text.
            if (field_bd_case_id != null && !field_bd_case_id.isEmpty()) {
                txt_bd_case_id.setText(field_bd_case_id);
            }
            if (field_bd_register_id != null && !field_bd_register_id.isEmpty()) {
                txt_bd_register_id.setText(field_bd_register_id);
            }
        }


        // The avatar comes from the raw entity JSON, where field_patient_avator.und is an array of
        // file objects, each with a uri.
        try {
            JSONObject jsonObject = new JSONObject(mainEntity.getJson());
            JSONObject field_patient_avator = (JSONObject) jsonObject.get("field_patient_avator");
            JSONArray arr_und = (JSONArray) field_patient_avator.get("und");
            List<EZDrupalAttachment> attachments = new ArrayList<EZDrupalAttachment>();
            for (int i = 0; i < arr_und.length(); i++) {
                try {
                    JSONObject this_obj = arr_und.getJSONObject(i);
                    String uri = this_obj.getString("uri");
                    if(uri.contains("http")){
                        ez_img_patient_avator.setContentData(uri);
                    }else if (uri.contains("public")){
                        uri = uri.substring(9);
                        uri = EZGlobalProperties.IMAGE_URL+uri;
                        ez_img_patient_avator.setContentData(uri);
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }

        } catch (ClassCastException e) {

            // A missing avatar field, or one of the wrong JSON type, skips only the avatar; the
            // rest of onCreate still runs.
            e.printStackTrace();
        } catch (JSONException e) {

            e.printStackTrace();
        }
        // Defaults the visit date to today. One is added to the zero-based month for display, and
        // a single-digit month or day gets a leading zero: month index 2 and day 7 give
        // year-03-07.
        Calendar calendar = Calendar.getInstance();
        defaultYear = calendar.get(Calendar.YEAR);
        defaultMounth = calendar.get(Calendar.MONTH);
        defaultDay = calendar.get(Calendar.DAY_OF_MONTH);
        int mouth = defaultMounth+1;
        if (mouth < 10 && defaultDay < 10)
            birthDay = defaultYear + "-0" + mouth + "-0" + defaultDay;
        else if (mouth < 10 && defaultDay >= 10)
            birthDay = defaultYear + "-0" + mouth + "-" + defaultDay;
        else if (mouth >= 10 && defaultDay < 10)
            birthDay = defaultYear + "-" + mouth + "-0" + defaultDay;
        else
            birthDay = defaultYear + "-" + mouth + "-" + defaultDay;
        txt_date.setText(birthDay);
    }
    /**
     * Matches entries by field_zcy_name. Type "0" removes the match and redraws the table. Any
     * other type overwrites only the fields whose event value is non-empty, so a blank value keeps
     * the old one, and the change is made in the shared map without redrawing.
     */
    public void onEvent(ZcyItemsEvent event) {
        for (int i = 0; i < mapItems.size(); i++) {
            MapItem mapItem = mapItems.get(i);
            if (event.type.equals("0")) {
                if (event.name.equals(mapItem.getMap().get("field_zcy_name"))) {
                    mapItems.remove(i);
                    recyclerview.setContentData(mapItems);
                }
            } else {
                if (event.name.equals(mapItem.getMap().get("field_zcy_name"))) {
                    if (event.volume != null && !event.volume.isEmpty()) {
                        mapItem.getMap().put("field_zcy_volume", event.volume);
                    }
                    if (event.usage != null && !event.usage.isEmpty()) {
                        mapItem.getMap().put("field_zcy_usage", event.usage );

                    }
                    if (event.use_cycle != null && !event.use_cycle.isEmpty()) {
                        mapItem.getMap().put("field_zcy_use_cycle", event.use_cycle);
                    }
                    if (event.use_time != null && !event.use_time.isEmpty()) {
                        mapItem.getMap().put("field_zcy_use_time", event.use_time);
                    }
                    mapItems.set(i, mapItem);
                }
            }
        }
    }

    /**
     * Holds the visit date as zero-padded year-month-day text, sent unchanged as data.date.
     */
    @Bind(R.id.txt_date)//看病日期
            TextView txt_date;
    /**
     * The doctor pick fills this, but it stays editable, and only its text is submitted.
     */
    @Bind(R.id.et_new_doctor)

    EditText et_new_doctor;//医生
    @Bind(R.id.recyclerview)
    EzTableView recyclerview;

    /**
     * Every case first returns early if ClickFilter refuses the click.
     */
    @OnClick({R.id.ll_date, R.id.txt_choose_doctor, R.id.txt_add_medicine, R.id.btn_go_next})
    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.ll_date://点击日期
                if (!ClickFilter.isCanClick())
                    return;
                showDatePickerDialog();
                break;
            case R.id.txt_choose_doctor://选择医生
                if (!ClickFilter.isCanClick()) {
                    return;
                }
                Intent intent = new Intent(this, ChooseDoctorActivity.class);
                // Request code 200 is matched in onActivityResult, which writes the chosen
                // doctor's nickname into et_new_doctor.
                startActivityForResult(intent, 200);
                break;
            case R.id.txt_add_medicine://增加需要的药品
                if(!ClickFilter.isCanClick()){return;}
                Intent intent1 = new Intent(this,ChooseMedicineActivity.class);
                // The type extra "2" selects the medicine category; request code 202 routes the
                // chosen item back into mapItems.
                intent1.putExtra("type","2");//中成药
                startActivityForResult(intent1,202);
                break;

            case R.id.btn_go_next:  // 提交内容
                if (!ClickFilter.isCanClick()) {
                    return;
                }
                // Checks run in order (date, doctor, at least one medicine) and stop at the first
                // failure with a single toast.
                if (txt_date.getText() == null || txt_date.getText().toString().isEmpty()) {
                    ToastUtil.show("请填写日期");
                    return;
                }
                if (et_new_doctor.getText() == null || et_new_doctor.getText().toString().isEmpty()) {
                    ToastUtil.show("请填写医生");
                    return;
                }
                if (mapItems == null || mapItems.size() <= 0) {
                    ToastUtil.show("请选择药品");
                    return;
                }
                // Payload shape is {mime, data:{doctor, date, items:[{name, function, volume,
                // usage, use_cycle, use_time}]}}, with each item copied from the matching
                // field_zcy_* value of a list entry.
                JSONObject json = new JSONObject();
                String mime = "medicine_chinesepill";
                try {
                    json.put("mime", mime);
                    JSONObject data = new JSONObject();
                    data.put("doctor", et_new_doctor.getText().toString());
                    data.put("date", txt_date.getText().toString());

                    List<MapItem> items = new ArrayList<>();
                    for (int i = 0; i < mapItems.size(); i++) {
                        MapItem mapItem = new MapItem();
                        Map<String, Object> map = new HashMap<>();
                        map.put("name", mapItems.get(i).getMap().get("field_zcy_name"));
                        map.put("function", mapItems.get(i).getMap().get("field_zcy_function"));
                        map.put("volume", mapItems.get(i).getMap().get("field_zcy_volume"));
                        map.put("usage", mapItems.get(i).getMap().get("field_zcy_usage"));
                        map.put("use_cycle", mapItems.get(i).getMap().get("field_zcy_use_cycle"));
                        map.put("use_time", mapItems.get(i).getMap().get("field_zcy_use_time"));
                        mapItem.setMap(map);
                        items.add(mapItem);
                    }
                    data.put("items", EzParseJson2Map1.paresMapItemToJsonArray(items));
                    json.put("data", data);
                    android.util.Log.i("", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //构造记录并交给服务发送
                MapItem item = new MapItem();
                item.getMap().put("title", "title");
                item.getMap().put("type", "quanzi17");
                item.getMap().put("field_qz_recipient_type", "3");
                Date now = new Date();
                SimpleDateFormat ddf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                item.getMap().put("time", ddf.format(now));
                item.getMap().put("field_qz_recipient_id", patientNid);
                item.getMap().put("field_qz_visibility","0");

                List<EzDrupalTerm> ezDrupalTerms=new ArrayList<>();
                EzDrupalTerm ezDrupalTerm=new EzDrupalTerm();
                ezDrupalTerm.vocabularyID=getResources().getString(R.string.quanzi_term);
                ezDrupalTerm.vocabularyName="记录（圈子）标签";
                ezDrupalTerm.termName="用药";
                ezDrupalTerm.termID=getResources().getString(R.string.yongyao_tid);
                ezDrupalTerm.isSelect=true;
                ezDrupalTerms.add(ezDrupalTerm);
                item.getMap().put("field_qz_tags",ezDrupalTerms);


                List<EZDrupalAttachment> images = mutilNodeView.getDrupalImagePickerAttachments();
                item.getMap().put("images", images);
                // The author avatar is added only when the current user has a head image.
                if(EzAuthHelper.getEZDrupalUser().getHeadImage() != null) {
                    item.getMap().put("field_avator", EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl());
                }
                String content =json.toString();
                // The whole JSON travels Base64-encoded in field_qz_attachment, with its mime also
                // given in field_qz_attachment_type. Base64.DEFAULT wraps output lines, so long
                // payloads contain line breaks.
                String Base64Content = Base64.encodeToString(content.getBytes(),Base64.DEFAULT);
                item.getMap().put("field_qz_attachment", Base64Content);
                item.getMap().put("field_qz_attachment_type",mime);
                // Sending is handed to the service asynchronously. The screen toasts, sets result
                // 10001, posts a PatientEvent to EventBus subscribers and finishes without waiting
                // for the upload.
                startService(SendNodeService.newIntent("entity_node", this, item));

                ToastUtil.show("完成");
                setResult(10001);
                de.greenrobot.event.EventBus.getDefault().post(new PatientEvent());
                finish();
                break;

        }
    }


    /**
     * Filled from request 69 results, one model per chosen user.
     */
    private List<Qz17AtModel> atIds = new ArrayList<Qz17AtModel>();
    /**
     * Set from field_doctor_uid of the doctor chosen via request 200.
     */
    private String doctorUid;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {//选择医生
            if (data == null) {
                return;
            }
            MapItem cell = (MapItem) data.getSerializableExtra("cell");
            et_new_doctor.setText((String) cell.getMap().get("field_nickname"));
            doctorUid = (String) cell.getMap().get("field_doctor_uid");
        } else if (requestCode == 202) {
            if(data!=null) {
                MapItem cell = (MapItem)data.getSerializableExtra("cell");
                // Duplicates are judged by field_zcy_name: an existing name shows a toast and
                // leaves the list alone, while a new item goes to the front and the table is
                // redrawn.
                boolean isContains = false;
                for(MapItem item :mapItems){
                    if(item.getMap().get("field_zcy_name").equals(cell.getMap().get("field_zcy_name"))){
                        ToastUtil.show("该药品已存在");
                        isContains = true;
                        break;
                    }
                }
                if (!isContains) {
                    mapItems.add(0, cell);
                    recyclerview.setContentData(mapItems);
                }
            }//选择药品
        }
        switch (resultCode) {
            case 49:
            case 136:
            case RESULT_OK:
                switch (requestCode) {
                    case 34: {
                        // 本地多选图片
                        if (data != null) {
                            // Each path becomes an attachment whose url is just the local path; a
                            // missing or empty list still calls setImages, with no images.
                            List<String> mutilPaths = data.getStringArrayListExtra("paths");
                            List<EZDrupalAttachment> imgs = new ArrayList<EZDrupalAttachment>();
                            if (mutilPaths != null && mutilPaths.size() != 0) {
                                for (String path : mutilPaths) {
                                    EZDrupalAttachment attachment = new EZDrupalAttachment();
                                    attachment.setUrl(path);
                                    imgs.add(attachment);
                                }
                            }
                            mutilNodeView.setImages(imgs, 2, true);
                        }
                        break;
                    }
                    case 18:
                        // 从相机中拿到图片，需要展示在image view中
                        String mutilPath = mutilNodeView.getCameraPath();
                        List<EZDrupalAttachment> mutilPaths = new LinkedList<EZDrupalAttachment>();
                        if (!TextUtils.isEmpty(mutilPath)) {
                            File mutilFile = new File(mutilPath);
                            if (mutilFile.exists()) {
                                EZDrupalAttachment attachment = new EZDrupalAttachment();
                                attachment.setUrl(mutilPath);
                                mutilPaths.add(attachment);
                            }
                        }
                        mutilNodeView.setImages(mutilPaths, 2, false);
                        break;
                    case 69: {
                        // @ 选择的人员
                        String[] result = data.getStringArrayExtra("result");
                        SpannableStringBuilder texts = new SpannableStringBuilder();
                        for (int i = 0; i < result.length; i++) {
                            String userStr = result[i];
                            String[] userStrs = userStr.split(",");
                            Qz17AtModel model = new Qz17AtModel();
                            model.id = userStrs[0];
                            model.name = userStrs[1];
                            model.img = userStrs[2];
                            atIds.add(model);
                            SpannableString spannableStr = new SpannableString("@" + userStrs[1] + " ");
                            texts.append(spannableStr);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * 显示datepicker dialog
     */
    public void showDatePickerDialog() {
        // The dialog opens on the date captured in onCreate, not on the last chosen one. Its
        // maximum is set from DateUtils' current time, so later dates cannot be picked.
        DatePickerDialog dlg = new DatePickerDialog(this, this, defaultYear, defaultMounth, defaultDay);
        DatePicker dp = dlg.getDatePicker();
        dp.setMaxDate(DateUtils.getInstance().format(DateUtils.getInstance().getNow()).getTime());
        dlg.show();
    }

    /**
     * Zero-padded date text written by onCreate and onDateSet and shown in txt_date.
     */
    private String birthDay;

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Log.d("OnDateSet", "select year:" + year + ";month:" + monthOfYear + ";day:" + dayOfMonth);
        // monthOfYear is zero-based like Calendar.MONTH and is padded the same way as in onCreate:
        // monthOfYear 10 and day 3 give year-11-03.
        int mouth = monthOfYear + 1;
        if (mouth < 10 && dayOfMonth < 10)
            birthDay = year + "-0" + mouth + "-0" + dayOfMonth;
        else if (mouth < 10 && dayOfMonth >= 10)
            birthDay = year + "-0" + mouth + "-" + dayOfMonth;
        else if (mouth >= 10 && dayOfMonth < 10)
            birthDay = year + "-" + mouth + "-0" + dayOfMonth;
        else
            birthDay = year + "-" + mouth + "-" + dayOfMonth;
        txt_date.setText(birthDay);
    }
    /**
     * The picker reports the index of an image to delete; removing it there also drops it from the
     * attachments sent on submit.
     */
    public void onEvent(EzMutilPickerEvent event) {
        int position = event.location;
        mutilNodeView.removeMutilImage(position);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to this finished activity.
        EventBus.getDefault().unregister(this);
    }
}
