/*
 * Builds a Chinese-medicine prescription for the patient held in PatientInfoActivity.mainEntity
 * and posts it as a tagged record. onCreate fills the patient header from that entity, sets
 * today's date and makes the three radio groups keep the usage, period and time strings up to
 * date. The medicine list lives in the static mapItems: a chosen formula fills it (request 201),
 * picked medicines are added to it (202), EventBus volume events change it, and recyclerview
 * displays it. The finish button checks the inputs, Base64-encodes a JSON payload into a node that
 * SendNodeService sends, saves a local copy and closes the screen.
 */
package com.ex.app.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.event.ChengFangChangedEvent;
import com.ex.app.event.ChengFangListNode;
import com.ex.app.event.PatientEvent;
import com.ex.app.utils.ApiUtil;
import com.ex.app.utils.ClickFilter;
import com.ex.app.utils.DateUtils;
import com.ex.app.utils.EzParseJson2Map1;
import com.ex.app.view.AgeTextView;
import com.ex.app.view.BottomMenuDialog;
import com.ex.app.view.RadioGroupEx;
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

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implementing OnDateSetListener lets the DatePickerDialog built in showDatePickerDialog deliver
 * the picked date straight to onDateSet.
 */
public class AddChineseMedicineActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener
{
    @Bind(R.id.txt_bd_case_id)
    TextView txt_bd_case_id;
    @Bind(R.id.txt_bd_register_id)
    TextView txt_bd_register_id;
    @Bind(R.id.age)
    AgeTextView age;
    @Bind(R.id.txt_dise_level)
    TextView txt_dise_level;
    @Bind(R.id.family_member_sex)
    TextView family_member_sex;
    @Bind(R.id.txt_patient_name)
    TextView txt_patient_name;
    @Bind(R.id.ez_img_patient_avator)
    EzSimpleDraweeView ez_img_patient_avator;
    /**
     * 选择日期
     */
    @Bind(R.id.txt_date)
    TextView txt_date;
    /**
     * 接诊医生
     */
    @Bind(R.id.et_new_doctor)
    EditText et_new_doctor;
    @Bind(R.id.et_remark)
    EditText et_remark;
    @Bind(R.id.txt_chengfang)
    TextView txt_chengfang;
    @Bind(R.id.txt_is_changed)
    TextView txt_is_changed;
    /**
     * 用法
     */
    @Bind(R.id.rg_usage)
    RadioGroupEx rg_usage;
    /**
     * 用药周期
     */
    @Bind(R.id.rg_period)
    RadioGroupEx rg_period;
    /**
     * 用药时间：
     */
    @Bind(R.id.rg_time)
    RadioGroupEx rg_time;
    /**
     * scrollView
     */
    @Bind(R.id.scrollview)
    ScrollView scrollview;
    /**
     * 药品列表 recyclerview
     */
    @Bind(R.id.recyclerview)
    EzTableView recyclerview;

    /**
     * 用量（副数）输入框
     */
    @Bind(R.id.et_volume)
    EditText et_volume;
    /**
     * Patient entity id taken from mainEntity in onCreate and sent as field_qz_recipient_id.
     */
    private String patientNid;
    /**
     * Set from the "cell" result of the doctor picker (request 200).
     */
    private String doctorUid;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_chiness_medicine);
        setCustomTitle("添加中药处方");
        // Registration enables the three onEvent handlers; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("完成");
        divide_line.setVisibility(View.GONE);

        // mapItems is static, so without this clear it would still hold the medicines from an
        // earlier instance of this screen.
        if (mapItems != null){
            mapItems.clear();
        }
        scrollview.scrollTo(0, 0);
        // Request codes 18 and 34 in onActivityResult read back this picker's camera path and set
        // its images.
        mutilNodeView = (EzImagePicker) findViewById(R.id.mutil_img_list);
        mutilNodeView.initActivity(this);
        mutilNodeView.setTag("4");
        // mainEntity must already be set by PatientInfoActivity; a null entity fails on the next
        // line.
        EZDrupalEntity drupalEntity = PatientInfoActivity.mainEntity;
        patientNid = (String) drupalEntity.getSingleFieldValue("id");
        EZDrupalEntity drupalEntityShortInfo = drupalEntity.getFieldEntity("short_info");
        // When short_info is missing, the empty map of the new MapItem is used, so the name,
        // birthday and gender lookups below return null and those views get null text.
        MapItem itempatientMapitem = new MapItem();
        if (drupalEntityShortInfo != null)
        {
            itempatientMapitem.setMap(drupalEntityShortInfo.getFields());
        }
        Map<String, Object> map = itempatientMapitem.getMap();
        String field_bd_identify = (String) map.get("field_bd_identify");
        // The level label shows only for a non-empty value. 轻, 中 and 重 choose backgrounds 1 to 3;
        // any other value stays visible with the layout's default background.
        if (field_bd_identify != null && !field_bd_identify.isEmpty())
        {
            txt_dise_level.setText(field_bd_identify);
            txt_dise_level.setVisibility(View.VISIBLE);
            if (field_bd_identify.equals("轻"))
            {
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level1);
            } else if (field_bd_identify.equals("中"))
            {
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level2);
            } else if (field_bd_identify.equals("重"))
            {
                txt_dise_level.setBackgroundResource(R.drawable.shape_dise_level3);
            }
        } else
            txt_dise_level.setVisibility(View.GONE);

        String field_patient_name = (String) map.get("field_patient_name");
        txt_patient_name.setText(field_patient_name);

        String field_patient_birthday = (String) map.get("field_patient_birthday");
        age.setText(field_patient_birthday);

        String field_patient_gender = (String) map.get("field_patient_gender");
        family_member_sex.setText(field_patient_gender);

        final EZDrupalEntity m_bdEzDrupalEntity = drupalEntity.getFieldEntity("bd_info");
        // bd_info is optional. The case and register ids overwrite the layout text only when they
        // are non-empty.
        if (m_bdEzDrupalEntity != null)
        {
            String field_bd_isagree = (String) m_bdEzDrupalEntity.getSingleFieldValue("field_bd_isagree");
            String bd_id = (String) m_bdEzDrupalEntity.getSingleFieldValue("id");
            String field_bd_case_id = (String) m_bdEzDrupalEntity.getSingleFieldValue("field_bd_case_id");
            String field_bd_register_id = (String) m_bdEzDrupalEntity.getSingleFieldValue("field_bd_register_id");
            if (field_bd_case_id != null && !field_bd_case_id.isEmpty())
            {
                txt_bd_case_id.setText(field_bd_case_id);
            }
            if (field_bd_register_id != null && !field_bd_register_id.isEmpty())
            {
                txt_bd_register_id.setText(field_bd_register_id);
            }
        }
        //头像
        try
        {
            // The avatar is read from the raw entity JSON at field_patient_avator.und. A missing
            // key throws JSONException and a value of the wrong type throws ClassCastException;
            // both are caught, and the avatar is then left unset.
            JSONObject jsonObjectdrupalEntity = new JSONObject(drupalEntity.getJson());
            JSONObject jsonObjectField = (JSONObject) jsonObjectdrupalEntity.get("field_patient_avator");
            JSONArray unJsonArray = (JSONArray) jsonObjectField.get("und");
            List<MapItem> mapItemList = new ArrayList<>();
            for (int m = 0; m < unJsonArray.length(); m ++)
            {
                try
                {
                    JSONObject jsonObject = unJsonArray.getJSONObject(m);
                    String url = jsonObject.getString("uri");
                    // A uri containing "http" is used as it is. Otherwise, one containing "public"
                    // has its first 9 characters dropped and IMAGE_URL put in front. Each later
                    // entry overwrites the one before, so the last usable uri wins.
                    if (url.contains("http"))
                        ez_img_patient_avator.setContentData(url);
                    else if (url.contains("public"))
                        ez_img_patient_avator.setContentData(EZGlobalProperties.IMAGE_URL + url.substring(9));
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        } catch (ClassCastException e)
        {
            e.printStackTrace();
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        /**
         * 日期 年月日
         */
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH starts at zero, hence the +1 below. The four branches zero-pad the month
        // and the day separately: month index 2 and day 5 give the suffix -03-05, and month index
        // 10 and day 12 give -11-12.
        defaultYear = c.get(Calendar.YEAR);
        defaultMounth = c.get(Calendar.MONTH);
        defaultDay = c.get(Calendar.DAY_OF_MONTH);
        if (((defaultMounth + 1) < 10) && (defaultDay < 10))
        {
            birthDay = defaultYear + "-0" + (defaultMounth + 1) + "-0" + defaultDay;
        } else if (((defaultMounth + 1) < 10) && (defaultDay >= 10))
        {
            birthDay = defaultYear + "-0" + (defaultMounth + 1) + "-" + defaultDay;
        } else if (((defaultMounth + 1) >= 10) && (defaultDay < 10))
        {
            birthDay = defaultYear + "-" + (defaultMounth + 1) + "-0" + defaultDay;
        } else
        {
            birthDay = defaultYear + "-" + (defaultMounth + 1) + "-" + defaultDay;
        }

        txt_date.setText(birthDay);
        // Each group stores its checked button's label. The fields start with the defaults
        // declared near the end of the class, and those defaults are submitted if a group never
        // fires.
        rg_usage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId)
            {
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                txt_usage = radioButton.getText().toString();
            }
        });
        rg_period.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId)
            {
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                txt_period = radioButton.getText().toString();
            }
        });
        rg_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId)
            {
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                txt_time = radioButton.getText().toString();
            }
        });
    }

    /**
     * The event is not read; the list is simply redrawn from the static mapItems.
     */
    public void onEvent(ChengFangListNode event)
    {
        recyclerview.setContentData(mapItems);
    }

    /**
     * The "changed" marker appears only when a formula is already chosen and the event says it
     * changed.
     */
    public void onEvent(ChengFangChangedEvent event)
    {
        if (txt_chengfang.getText() != null && !txt_chengfang.getText().toString().isEmpty())
        {
            if (event.isChanged)
                txt_is_changed.setVisibility(View.VISIBLE);
        }
        // Every item whose field_yc_name equals event.name gets the new volume, including
        // duplicates. The list is not redrawn here.
        for (int a = 0; a < mapItems.size(); a ++)
        {
            MapItem mapItem = mapItems.get(a);
            if (event.name != null && event.name.equals(mapItem.getMap().get("field_yc_name")))
            {
                mapItem.getMap().put("field_psp_item_volume", event.volume);
                mapItems.set(a, mapItem);
            }
        }
    }

    /**
     * The request codes 200, 201 and 202 used here must match the cases in onActivityResult.
     * ll_date skips ClickFilter; the other four actions go through it.
     */
    @OnClick({R.id.ll_date, R.id.txt_choose_doctor, R.id.txt_choose_chengfang, R.id.txt_choose_medicine, R.id.btn_go_next})
    public void myClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ll_date:
                showDatePickerDialog();
                break;
            case R.id.txt_choose_doctor:
                if (ClickFilter.isCanClick())
                {
                    Intent intent = new Intent(AddChineseMedicineActivity.this, ChooseDoctorActivity.class);
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.txt_choose_chengfang:
                if (ClickFilter.isCanClick())
                {
                    Intent intent = new Intent(AddChineseMedicineActivity.this, ChooseChengfangActivity.class);
                    startActivityForResult(intent, 201);
                }
                break;
            case R.id.txt_choose_medicine:
                if (ClickFilter.isCanClick())
                {
                    Intent intent = new Intent(AddChineseMedicineActivity.this, ChooseMedicineActivity.class);
                    intent.putExtra("type", "0");
                    startActivityForResult(intent, 202);
                }
                break;
            case R.id.btn_go_next:
                if (ClickFilter.isCanClick())
                {
                    // Checks stop at the first failure and show its toast. Volume, remark, formula
                    // name and the medicine list are not checked, so an empty volume is sent as
                    // "副" alone; "3" is sent as "3副".
                    if (txt_date.getText() == null || txt_date.getText().toString().isEmpty())
                    {
                        ToastUtil.show("请填写日期");
                    } else if (et_new_doctor.getText() == null || et_new_doctor.getText().toString().isEmpty())
                    {
                        ToastUtil.show("请填写医生");
                    } else if (txt_usage == null || txt_usage.isEmpty())
                    {
                        ToastUtil.show("请填写用法");
                    } else if (txt_period == null || txt_period.isEmpty())
                    {
                        ToastUtil.show("请填写周期");
                    } else if (txt_time == null || txt_time.isEmpty())
                    {
                        ToastUtil.show("请填写用药时间");
                    } else
                    {
                        //处方数据
                        JSONObject jsonObject = new JSONObject();
                        // If a put throws, jsonObject keeps what was added before the failure, and
                        // that partial object is still encoded and sent below.
                        try
                        {
                            jsonObject.put("mime", mime);
                            JSONObject jsonObjectDate = new JSONObject();
                            jsonObjectDate.put("name", txt_chengfang.getText().toString());
                            jsonObjectDate.put("usage", txt_usage);
                            jsonObjectDate.put("use_cycle", txt_period);
                            jsonObjectDate.put("use_time", txt_time);
                            jsonObjectDate.put("use_volume", et_volume.getText().toString().trim() + "副");
                            jsonObjectDate.put("doctor", et_new_doctor.getText().toString());
                            jsonObjectDate.put("date", txt_date.getText().toString());
                            jsonObjectDate.put("remark", et_remark.getText().toString());
                            List<MapItem> mapItems1 = new ArrayList<>();
                            for (int a = 0; a < mapItems.size(); a ++)
                            {
                                MapItem mapItem = new MapItem();
                                Map<String, Object> mapitem = new HashMap<String, Object>();
                                mapitem.put("name", mapItems.get(a).getMap().get("field_yc_name"));
                                mapitem.put("volume", mapItems.get(a).getMap().get("field_psp_item_volume"));
                                mapitem.put("unit", mapItems.get(a).getMap().get("field_yc_unit"));
                                mapitem.put("description", mapItems.get(a).getMap().get("field_yc_description"));
                                mapitem.put("image", mapItems.get(a).getMap().get("field_yc_image"));
                                mapItem.setMap(mapitem);
                                mapItems1.add(mapItem);
                            }
                            jsonObjectDate.put("items", EzParseJson2Map1.paresMapItemToJsonArray(mapItems1));
                            jsonObject.put("data", jsonObjectDate);
                            Log.i("", jsonObject.toString());
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // The node has a fixed title "title", type quanzi17, recipient type "3"
                        // with the patient id, visibility "0", and one selected tag from
                        // vocabulary 14 whose term id comes from R.string.yongyao_tid.
                        MapItem nodeMapItem = new MapItem();
                        nodeMapItem.getMap().put("title", "title");
                        nodeMapItem.getMap().put("type", "quanzi17");
                        nodeMapItem.getMap().put("field_qz_recipient_type", "3");
                        Date date = new Date();
                        // "HH" is the 24-hour field: 13:05
                        // formats as 13:05. The same string is used for the node and for the local
                        // copy.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        nodeMapItem.getMap().put("time", simpleDateFormat.format(date));
                        nodeMapItem.getMap().put("field_qz_recipient_id", patientNid);
                        ToastUtil.show(AddChineseMedicineActivity.this,"patientNid = " + patientNid);
                        nodeMapItem.getMap().put("field_qz_visibility", "0");
                        List<EzDrupalTerm> termList = new ArrayList<>();
                        EzDrupalTerm drupalTerm = new EzDrupalTerm();
                        drupalTerm.vocabularyID = "14";
                        drupalTerm.vocabularyName = "记录（圈子）标签";
                        drupalTerm.termName = "用药";
                        drupalTerm.termID = getResources().getString(R.string.yongyao_tid);
                        drupalTerm.isSelect = true;
                        termList.add(drupalTerm);
                        nodeMapItem.getMap().put("field_qz_tags", termList);
                        // The same attachment list goes into the node and supplies the image paths
                        // for the local copy.
                        List<EZDrupalAttachment> imglist = mutilNodeView.getDrupalImagePickerAttachments();
                        nodeMapItem.getMap().put("images", imglist);
                        if (EzAuthHelper.getEZDrupalUser().getHeadImage() != null)
                        {
                            nodeMapItem.getMap().put("field_avator", EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl());
                        }
                        String jsonstr = jsonObject.toString();
                        // Base64.DEFAULT inserts line breaks into the output. The node's
                        // attachment type repeats mime so the payload kind can be read without
                        // decoding it.
                        String convertStr = Base64.encodeToString(jsonstr.getBytes(), Base64.DEFAULT);
                        nodeMapItem.getMap().put("field_qz_attachment", convertStr);
                        nodeMapItem.getMap().put("field_qz_attachment_type", mime);
                        // The service sends the node on its own; the activity does not wait for
                        // any result. It saves the local copy and finishes whatever the upload's
                        // outcome.
                        startService(SendNodeService.newIntent("entity_node", AddChineseMedicineActivity.this, nodeMapItem));
                        List<String> imgpath = new ArrayList<>();
                        for (EZDrupalAttachment image : imglist)
                        {
                            imgpath.add(image.getUrl());
                        }
                        // The local copy mirrors the node so it can be shown at once. It uses the
                        // same time string, tags and image paths (for both image fields), the
                        // current user's identity, zero comments and not flagged.
                        MapItem item = new MapItem();
                        Map<String, Object> itemitemmap = item.getMap();
                        if (EzAuthHelper.getEZDrupalUser().getHeadImage() != null)
                        {
                            itemitemmap.put("field_avator", EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl());
                        }
                        itemitemmap.put("time", simpleDateFormat.format(date));
                        itemitemmap.put("field_nickname", EzAuthHelper.getNickName());
                        itemitemmap.put("is_flagged", "0");
                        itemitemmap.put("field_qz_image_medium", imgpath);
                        itemitemmap.put("field_qz_image", imgpath);
                        itemitemmap.put("field_qz_tags", termList);
                        itemitemmap.put("uid", EzAuthHelper.getUid());
                        itemitemmap.put("title", "title");
                        itemitemmap.put("comment_cnt", "0");
                        itemitemmap.put("username", EzAuthHelper.getName());
                        Qz17ZoneHelper.saveNode2Location(item);
                        ToastUtil.show("完成");
                        // The caller receives result code 10001, and PatientEvent goes to every
                        // subscriber before the screen closes.
                        setResult(10001);
                        EventBus.getDefault().post(new PatientEvent());
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * This static list is shared by every instance and changed by the server callback and the
     * event handlers. It is cleared only in onCreate, not on destroy.
     */
    public static List<MapItem> mapItems = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // For 200 and 201 a null data returns early, which also skips the image handling after the
        // switch.
        MapItem customItemModel;
        switch (requestCode)
        {
            case 200:
                if (data == null)
                    return;
                customItemModel = (MapItem) data.getSerializableExtra("cell");
                // The nickname goes into an editable field, so the user can still overwrite the
                // doctor's name by hand.
                et_new_doctor.setText((String) customItemModel.getMap().get("field_nickname"));
                doctorUid = (String) customItemModel.getMap().get("field_doctor_uid");
                break;
            case 201:
                if (data == null)
                    return;
                customItemModel = (MapItem) data.getSerializableExtra("cell");
                txt_chengfang.setText((String) customItemModel.getMap().get("field_psp_name"));
                String field_psp_id = (String) customItemModel.getMap().get("field_psp_id");
                // Loads the items of the chosen prescription by field_psp_id, using the current
                // token and cookie. On failure the list is left as it was and ErrorUtil handles
                // the error.
                ApiUtil.userApi.getPrescriptionItemList(field_psp_id, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>()
                {
                    @Override
                    public void success(String s, Response response)
                    {
                        // Clearing empties the old list object before mapItems is reassigned, so
                        // any holder of the old reference also sees it empty. The "changed" marker
                        // is hidden because the list now matches the formula.
                        mapItems.clear();
                        mapItems = EzParseJson2Map.paresJsonFromArray(s);
                        recyclerview.setContentData(mapItems);
                        txt_is_changed.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure(RetrofitError error)
                    {
                        ErrorUtil.init(AddChineseMedicineActivity.this,error);
                    }
                });
                break;
            case 202:
                if (data != null)
                {
                    customItemModel = (MapItem) data.getSerializableExtra("cell");
                    // Medicines are compared by field_yc_name. A duplicate shows a toast and
                    // returns, which also skips the image handling below.
                    for (MapItem mapItem : mapItems)
                    {
                        Object yc_name = mapItem.getMap().get("field_yc_name");
                        Object name = customItemModel.getMap().get("field_yc_name");
                        if (yc_name.equals(name))
                        {
                            ToastUtil.show("该药品已存在");
                            return;
                        }
                    }
                    // A new entry gets volume "9" and an empty field_psp_id, and copies only its
                    // name and unit, so its description and image are sent as null. Adding to a
                    // chosen formula shows the "changed" marker.
                    MapItem mapItem = new MapItem();
                    Map<String, Object> map = new HashMap<>();
                    map.put("field_psp_item_volume", "9");
                    map.put("field_yc_unit", customItemModel.getMap().get("field_yc_unit"));
                    map.put("field_psp_id", "");
                    map.put("field_yc_name", customItemModel.getMap().get("field_yc_name"));
                    mapItem.setMap(map);
                    mapItems.add(mapItem);
                    recyclerview.setContentData(mapItems);
                    if (txt_chengfang.getText() != null && !txt_chengfang.getText().toString().isEmpty())
                    {
                        txt_is_changed.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        // Image and @user results are accepted with result codes RESULT_OK, 136 or 49. This
        // check runs for every request code, after the switch above.
        if (resultCode == RESULT_OK || resultCode == 136 || resultCode == 49)
        {
            String outUrl = "";
            List<EZDrupalAttachment> imgs = null;
            switch (requestCode)
            {
                // 拍照
                case 18:
                    // An image is added only when the camera path is non-empty and the file
                    // exists. setImages is still called with an empty list otherwise.
                    outUrl = mutilNodeView.getCameraPath();
                    imgs = new LinkedList<>();
                    if (!TextUtils.isEmpty(outUrl) && new File(outUrl).exists())
                    {
                        EZDrupalAttachment image = new EZDrupalAttachment();
                        image.setUrl(outUrl);
                        imgs.add(image);
                    }
                    mutilNodeView.setImages(imgs, 2, false);
                    break;
                // 多图选择
                case 34:
                    if (data != null)
                    {
                        // A missing or empty "paths" extra results in an empty list being passed
                        // to setImages.
                        List<String> result = data.getStringArrayListExtra("paths");
                        imgs = new ArrayList<>();
                        if (result != null && result.size() != 0)
                        {
                            for (String path : result)
                            {
                                EZDrupalAttachment image = new EZDrupalAttachment();
                                image.setUrl(path);
                                imgs.add(image);
                            }
                        }
                        mutilNodeView.setImages(imgs, 2, true);
                    }
                    break;
                // @用户
                case 69:
                    // Each entry of "result" must split on commas into at least three parts: id,
                    // name and avatar. Each becomes a Qz17AtModel added to atIds.
                    String[] users = data.getStringArrayExtra("result");
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                    for (int i = 0; i < users.length; i ++)
                    {
                        String[] a = users[i].split(",");
                        Qz17AtModel atModel = new Qz17AtModel();
                        atModel.id = a[0];
                        atModel.name = a[1];
                        atModel.img = a[2];
                        atIds.add(atModel);

                        SpannableString spannableString = new SpannableString("@" + a[1] + " ");
                        stringBuilder.append(spannableString);


                    }
            }
        }
    }

    /**
     * Written both as the payload's "mime" and as field_qz_attachment_type.
     */
    private String mime = "medicine_chinese";
    private BottomMenuDialog dialog;
    private EzImagePicker mutilNodeView;

    int defaultYear;
    int defaultMounth;
    int defaultDay;
    private String birthDay;


    /**
     * The picker always opens on today, not on the date chosen last. Its maximum comes from
     * DateUtils' current time.
     */
    public void showDatePickerDialog()
    {
        Calendar c = Calendar.getInstance();
        defaultYear = c.get(Calendar.YEAR);
        defaultMounth = c.get(Calendar.MONTH);
        defaultDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, defaultYear, defaultMounth, defaultDay);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        //设置 DatePicker 最大日期
        datePicker.setMaxDate((DateUtils.getInstance().format(DateUtils.getInstance().getNow())).getTime());
        //显示组件
        datePickerDialog.show();
    }

    /**
     * The month from the picker starts at zero, so it gets the same +1 and padding as in onCreate:
     * month 11 and day 9 give the suffix -12-09.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        Log.d("OnDateSet", "select year:" + year + ";month:" + month + ";day:" + day);
        if (((month + 1) < 10) && (day < 10))
        {
            birthDay = year + "-0" + (month + 1) + "-0" + day;
        } else if (((month + 1) < 10) && (day >= 10))
        {
            birthDay = year + "-0" + (month + 1) + "-" + day;
        } else if (((month + 1) >= 10) && (day < 10))
        {
            birthDay = year + "-" + (month + 1) + "-0" + day;
        } else
        {
            birthDay = year + "-" + (month + 1) + "-" + day;
        }
        txt_date.setText(birthDay);
    }

    /**
     * Defaults sent when the matching radio group never reports a change.
     */
    String txt_usage = "煎服";
    String txt_period = "一天两次";
    String txt_time = "饭后服";
    private List<Qz17AtModel> atIds = new ArrayList<>();

    /**
     * 多图片选择删除监听
     */
    public void onEvent(EzMutilPickerEvent event)
    {
        // event.location is the index passed to the picker for removal.
        int deletePath = event.location;
        mutilNodeView.removeMutilImage(deletePath);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate; without it EventBus would
        // keep delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
