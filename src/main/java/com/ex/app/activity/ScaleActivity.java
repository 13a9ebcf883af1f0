/*
 * Shows one rating scale for a patient, either as a form to fill in (type 0) or as a read-only
 * record of answers (type 1). In fill mode it loads the scale's items from the server into
 * mapItems, and the adapter's row widgets write each answer, note and optional score back into
 * those same maps. Pressing the next button checks required items, packs the answers into a JSON
 * "medscale" payload, encodes it in Base64 and sends it through SendNodeService, then saves a
 * local copy and closes. Patient header data comes from the launching intent or from static fields
 * on PatientInfoActivity, which must already be filled.
 */
package com.ex.app.activity;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 量表详情页面
 */
public class ScaleActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    @Bind(R.id.listview)
    LinearLayoutForListView listview;
    @Bind(R.id.ll_date)
    LinearLayout ll_date;
    @Bind(R.id.progress1)
    ProgressBar progress1;
    @Bind(R.id.txt_date)
    TextView txt_date;
    @Bind(R.id.scrollview)
    ScrollView scrollview;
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
    @Bind(R.id.ez_img_patient_avator)
    EzSimpleDraweeView ez_img_patient_avator;
    @Bind(R.id.ll_patient_shotr_info)
    PatientShortInfoView ll_patient_shotr_info;
    @Bind(R.id.ll_scale_header)
    LinearLayout ll_scale_header;
    /**
     * These views are looked up by hand in onCreate rather than bound, so they are only valid
     * after setContentView has run.
     */
    TextView txt_name;
    TextView txt_text;
    ExpandableTextView txt_doctor_describe;
    TextView txt_expand;
    ImageView img_expand;
    private int type;//0-填写量表   1-查看量表
    private EzImagePicker mutilNodeView;
    private String field_scale_title;
    private String field_scale_description;
    /**
     * In fill mode this list is both the adapter's data and the store that row listeners write
     * answers into; myClick reads it back on submit, so the two must stay the same list.
     */
    private List<MapItem> mapItems;
    /**
     * Set only by initPatientInfo; the submit path reads the static PatientInfoActivity.patientNid
     * instead.
     */
    private String patientNid;
    private String field_scale_id;
    /**
     * Holds the yyyy-MM-dd text last written into txt_date, whether from today's date in onCreate
     * or from the date picker.
     */
    private String birthDay;
    /**
     * Zero-based month and day-of-month from Calendar, refreshed each time the picker opens, and
     * used as the picker's starting date.
     */
    int defaultYear;
    int defaultMounth;
    int defaultDay;
    /**
     * Copied from PatientInfoActivity.mainEntity, so that activity must have loaded a patient
     * before this screen reaches initPatientInfo.
     */
    EZDrupalEntity mainEntity;
    /**
     * Filled from the mention picker result in onActivityResult, one entry per selected user.
     */
    private List<Qz17AtModel> atIds = new ArrayList<>();

    /**
     * The order matters: the content view must be set before any lookup, the intent's type decides
     * which branch runs, and the title and description are written only after a branch has set
     * them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale);
        setCustomTitle("量表");
        divide_line.setVisibility(View.GONE);
        Intent intent = getIntent();
        // A missing "type" extra falls back to 0, so the screen opens in fill mode by default.
        type = intent.getIntExtra("type", 0);
        // Registered here and released in onDestroy so that image delete events reach onEvent only
        // while this screen exists.
        EventBus.getDefault().register(this);
        txt_doctor_describe = (ExpandableTextView) findViewById(R.id.txt_doctor_describe);
        txt_expand = (TextView) findViewById(R.id.txt_expand);
        img_expand = (ImageView) findViewById(R.id.img_expand);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_text = (TextView) findViewById(R.id.txt_text);
        mutilNodeView = (EzImagePicker) findViewById(R.id.mutil_img_list);
        mutilNodeView.initActivity(this);
        mutilNodeView.setTag("4");
        // Keeps the arrow icon and the expand or collapse label in step with the description's
        // expanded state.
        txt_doctor_describe.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                if (isExpanded) {
                    img_expand.setImageDrawable(getResources().getDrawable(R.drawable.black_arrow_up));
                    txt_expand.setText("收起");
                } else {
                    img_expand.setImageDrawable(getResources().getDrawable(R.drawable.black_arrow_down));
                    txt_expand.setText("全文");
                }
            }
        });
        // Fill mode: the image picker, the extra text and the finish button are shown, and the
        // date row stays clickable.
        if (type == 0) {
            mutilNodeView.setVisibility(View.VISIBLE);
            txt_text.setVisibility(View.VISIBLE);
            toolbar_right_txt.setVisibility(View.VISIBLE);
            toolbar_right_txt.setText("完成");
            ll_date.setClickable(true);
            // Two launch forms are handled: an "ezAction" MapItem that carries both the scale and
            // a patient map, or a Scale object whose patient data is read from
            // PatientInfoActivity.
            MapItem cell = (MapItem) intent.getSerializableExtra("ezAction");
            if (cell != null) {
                Map<String, Object> map = cell.getMap();
                field_scale_title = (String) map.get("title");
                field_scale_id = (String) map.get("scaleAndchecklistId");
                field_scale_description = (String) map.get("description");
                // Writes the static patient id that myClick later sends as the recipient, so this
                // form of launch sets the target patient for submission.
                PatientInfoActivity.patientNid = (String) map.get("patientId");
                // Casts "patientDict" straight to MapItem; the intent is expected to always carry
                // this entry alongside the scale fields.
                Map<String, Object> patientMap = ((MapItem) map.get("patientDict")).getMap();

                String field_bd_identify = (String) patientMap.get("field_bd_identify");
                String field_patient_avator = (String) patientMap.get("field_patient_avator");
                String field_patient_birthday = (String) patientMap.get("field_patient_birthday");
                String field_patient_gender = (String) patientMap.get("field_patient_gender");
                String field_patient_name = (String) patientMap.get("field_patient_name");
                String field_bd_register_id = (String) patientMap.get("field_bd_register_id");
                String field_bd_case_id = (String) patientMap.get("field_bd_case_id");
                // The disease level badge is shown only for a non-empty value; values other than
                // the three known levels keep the text but get no colour background.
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
                txt_patient_name.setText(field_patient_name);
                age.setText(field_patient_birthday);
                family_member_sex.setText(field_patient_gender);
                if (field_bd_case_id != null && !field_bd_case_id.isEmpty()) {
                    txt_bd_case_id.setText(field_bd_case_id);
                }
                if (field_bd_register_id != null && !field_bd_register_id.isEmpty()) {
                    txt_bd_register_id.setText(field_bd_register_id);
                }
                // A null avatar becomes an empty string, which contains neither marker, so no
                // image is loaded.
                String url = field_patient_avator == null ? "" : field_patient_avator;
                try {
                    //判断是网络图片还是本地图片
                    if (url.contains("http")) {
                        ez_img_patient_avator.setContentData(url);//加载网络图片
                    } else if (url.contains("public")) {
                        ez_img_patient_avator.setContentData(EZGlobalProperties.IMAGE_URL + url.substring(9));
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }

            } else {
                // Without "ezAction" the "scale" extra must be present, since its fields are read
                // without a null check.
                Scale checklist = (Scale) intent.getSerializableExtra("scale");
                field_scale_title = checklist.title;
                field_scale_id = checklist.id;
                field_scale_description = checklist.description;
                initPatientInfo();
            }
            // The item list is fetched by scale id with the current token and cookie; until
            // success returns, mapItems stays null and submitting does nothing.
            ApiUtil.userApi.getScaleItemList(field_scale_id, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new retrofit.Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // The parsed list becomes mapItems and is also handed to the adapter, so row
                    // edits land in the list that myClick submits.
                    mapItems = EzParseJson2Map.paresJsonFromArray(s);
                    listview.setAdapter(new myAdapter(ScaleActivity.this, mapItems));
                    listview.bindLinearLayout();
                    progress1.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure only the error handler runs; the progress bar stays visible and
                    // no rows are shown.
                    ErrorUtil.init(ScaleActivity.this, error);
                }
            });
            // Pre-fills the date with today, zero-padding month and day: a zero-based month of 2
            // and a day of 5 give year + "-03-05".
            Calendar c = Calendar.getInstance();
            defaultYear = c.get(Calendar.YEAR);
            defaultMounth = c.get(Calendar.MONTH);
            defaultDay = c.get(Calendar.DATE);
            if (defaultMounth+1 < 10 && defaultDay < 10)
                birthDay = defaultYear + "-0" + (defaultMounth+1) + "-0" + defaultDay;
            else if (defaultMounth+1 < 10 && defaultDay >= 10) {
                birthDay = defaultYear + "-0" + (defaultMounth+1) + "-" + defaultDay;
            } else if (defaultMounth+1 >= 10 && defaultDay < 10) {
                birthDay = defaultYear + "-" + (defaultMounth+1) + "-0" + defaultDay;
            } else
                birthDay = defaultYear + "-" + (defaultMounth+1) + "-" + defaultDay;
            txt_date.setText(birthDay);
            ll_date.setClickable(true);
        } else if (type == 1) {
            mutilNodeView.setVisibility(View.GONE);
            txt_text.setVisibility(View.GONE);
            toolbar_right_txt.setVisibility(View.GONE);
            ll_date.setClickable(false);
            MapItem mapItem = (MapItem) intent.getSerializableExtra("cell");
            Map map = mapItem.getMap();
            field_scale_title = (String) map.get("name");
            String date = (String) map.get("date");
            txt_date.setText(date);
            ll_date.setClickable(false);
            field_scale_description = (String) map.get("describe");
            // A missing items entry or one whose text is "[]" leaves the list empty and the
            // adapter unset.
            if (map.get("items") != null && !map.get("items").toString().equals("[]")) {
                mapItems = (List<MapItem>) map.get("items");
                List<MapItem> newMapItems = new ArrayList<>();
                // Only items with a non-empty answer or second_answer are shown; for example 5
                // items with 2 answered show 2 rows. mapItems still holds all of them.
                for (MapItem listItem : mapItems) {
                    Map<String, Object> itemMap = listItem.getMap();
                    String answer = (String) itemMap.get("answer");
                    String second_answer = (String) itemMap.get("second_answer");
                    if ((answer != null && !answer.isEmpty()) || (second_answer != null && !second_answer.isEmpty())) {
                        newMapItems.add(listItem);
                    }
                }
                listview.setAdapter(new myAdapter(this, newMapItems));
                listview.bindLinearLayout();
            }

            progress1.setVisibility(View.GONE);
            initPatientInfo();
        }
        // Runs after either branch, so the title and description shown are whichever that branch
        // stored.
        txt_name.setText(field_scale_title);
        if (field_scale_description != null && !field_scale_description.isEmpty()) {
            txt_doctor_describe.setText("说明：" + field_scale_description);
            txt_doctor_describe.setVisibility(View.VISIBLE);
        } else {
            txt_doctor_describe.setVisibility(View.GONE);
        }
    }

    /**
     * 患者信息
     */
    private void initPatientInfo() {
        // Reads the patient header from the shared entity: basic fields from its "short_info"
        // sub-entity, case and register ids from "bd_info", and the avatar from the entity's raw
        // JSON.
        mainEntity = PatientInfoActivity.mainEntity;
        patientNid = (String) mainEntity.getSingleFieldValue("id");
        EZDrupalEntity shortInfoEntity = mainEntity.getFieldEntity("short_info");
        MapItem itempatientMapitem = new MapItem();
        if (shortInfoEntity != null) {
            itempatientMapitem.setMap(shortInfoEntity.getFields());
        }

        // When "short_info" is missing the map stays that of a new MapItem, so every field below
        // reads as absent and only the name, age and gender setters receive null.
        Map<String, Object> fields = itempatientMapitem.getMap();
        String field_bd_identify = (String) fields.get("field_bd_identify");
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
        String field_patient_name = (String) fields.get("field_patient_name");
        txt_patient_name.setText(field_patient_name);
        String field_patient_birthday = (String) fields.get("field_patient_birthday");
        age.setText(field_patient_birthday);
        String field_patient_gender = (String) fields.get("field_patient_gender");
        family_member_sex.setText(field_patient_gender);
        // Case and register ids are written only when present and non-empty, so the layout's
        // existing text stays otherwise.
        EZDrupalEntity bdEzDrupalEntity = mainEntity.getFieldEntity("bd_info");
        if (bdEzDrupalEntity != null) {
            String singleFieldValue = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_isagree");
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

        // If the avatar field is missing or not a JSON object, the JSON or cast exception is
        // caught and the avatar is simply left unset.
        try {
            JSONObject jsonObject = new JSONObject(mainEntity.getJson());
            JSONObject avatorObject = (JSONObject) jsonObject.get("field_patient_avator");
            JSONArray jsonArray = (JSONArray) avatorObject.get("und");

            List<EZDrupalAttachment> list = new ArrayList<EZDrupalAttachment>();
            // Each entry is applied in turn, so with several uris the last usable one is the image
            // shown; a bad entry is skipped without stopping the loop.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String url = object.getString("uri");
                    //判断是网络图片还是本地图片
                    if (url.contains("http")) {
                        ez_img_patient_avator.setContentData(url);//加载网络图片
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
     * Handles both bound click targets; ClickFilter.isCanClick gates each so that quick repeat
     * taps are ignored.
     */
    @OnClick({R.id.ll_date, R.id.btn_go_next})
    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.ll_date:
                // The date picker is only reachable in fill mode, since view mode makes ll_date
                // unclickable.
                if (ClickFilter.isCanClick()) {
                    showDatePickerDialog();
                }
                break;
            case R.id.btn_go_next:
                if (!ClickFilter.isCanClick()) {
                    break;
                }
                // Builds the payload {"mime":"medscale","data":{name, describe, date, optional
                // score, items}} from the title, description, chosen date and the answers in
                // mapItems.
                JSONObject jsonObject = new JSONObject();
                String mimetype = "medscale";
                try {
                    jsonObject.put("mime", mimetype);
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("name", field_scale_title);
                    dataJson.put("describe", field_scale_description);
                    // Uses the shown date, or the date part of DateUtils.getCurrentTime (text
                    // before the first space) when the field is empty.
                    if (txt_date.getText() != null && !txt_date.getText().toString().isEmpty()) {
                        dataJson.put("date", txt_date.getText());
                    } else {
                        dataJson.put("date", DateUtils.getCurrentTime().split(" ")[0]);
                    }
                    List<MapItem> newMapItems = new ArrayList<>();
                    int score = 0;
                    // This return leaves the whole click handler, so nothing is sent while the
                    // item list has not loaded.
                    if (mapItems == null) {
                        return;
                    }
                    // Copies each item into a new map with only type, title, options, answer and
                    // description, so fields such as score and the required flag stay out of the
                    // items array.
                    for (int i = 0; i < mapItems.size(); i++) {
                        MapItem item = new MapItem();
                        Map map = new HashMap();
                        String answer = (String) mapItems.get(i).getMap().get("answer");
                        String field_scale_item_required = (String) mapItems.get(i).getMap().get("field_scale_item_required");
                        String scoreStr = (String) mapItems.get(i).getMap().get("score");
                        // Scores are summed across items that have one; a score that is not a
                        // whole number string makes parseInt throw, and that exception is not
                        // caught here.
                        if (scoreStr != null) {
                            int scoreInt = Integer.parseInt(scoreStr);
                            score += scoreInt;
                        }
                        map.put("type", mapItems.get(i).getMap().get("field_scale_item_type"));
                        map.put("title", mapItems.get(i).getMap().get("field_scale_item_title"));
                        map.put("options", mapItems.get(i).getMap().get("field_scale_item_options"));
                        map.put("answer", answer);
                        String description = (String) mapItems.get(i).getMap().get("description");
                        map.put("description", description);
                        /**
                         * 提交之前进行判断
                         */
                        if (((answer == null || answer.isEmpty())) && "0".equals(field_scale_item_required)) {
                            // Reached when an item marked required ("0") has no answer: it warns,
                            // scrolls that item into view and leaves without sending anything.
                            ToastUtil.show("您有必填项未填写");
                            showItem2Top(i);
                            return;
                        }
                        item.setMap(map);
                        newMapItems.add(item);
                    }
                    // The score line is added only for a non-zero total; for example answers
                    // scored 2 and 3 add "该量表评分为：5分".
                    if (score != 0) {
                        dataJson.put("score", "该量表评分为：" + score + "分");
                    }
                    // A JSONException anywhere above is only logged, after which sending continues
                    // with whatever the payload holds so far.
                    dataJson.put("items", EzParseJson2Map1.paresMapItemToJsonArray(newMapItems));
                    jsonObject.put("data", dataJson);
                    Log.i("", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The node sent to the server: a recipient type and the patient id from
                // PatientInfoActivity, a visibility flag, one preselected tag whose vocabulary and
                // term ids come from string resources, the picked images and the encoded payload.
                MapItem item = new MapItem();
                item.getMap().put("title", "title");
                item.getMap().put("type", "quanzi17");
                item.getMap().put("field_qz_recipient_type", "3");
                Date date = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                item.getMap().put("time", format.format(date));
                // The recipient id comes from the static patient id, so it must have been set
                // before this screen submits.
                item.getMap().put("field_qz_recipient_id", PatientInfoActivity.patientNid);
                item.getMap().put("field_qz_visibility", "0");
                List<EzDrupalTerm> ezDrupalTerms = new ArrayList<>();
                EzDrupalTerm ezDrupalTerm = new EzDrupalTerm();
                ezDrupalTerm.vocabularyID = getResources().getString(R.string.quanzi_term);
                ezDrupalTerm.vocabularyName = "记录（圈子）标签";
                ezDrupalTerm.termName = "量表";
                ezDrupalTerm.termID = getResources().getString(R.string.liangbiao_tid);
                ezDrupalTerm.isSelect = true;
                ezDrupalTerms.add(ezDrupalTerm);
                item.getMap().put("field_qz_tags", ezDrupalTerms);
                // The attachment list is also reused below to build the image url list for the
                // local copy.
                List<EZDrupalAttachment> list = mutilNodeView.getDrupalImagePickerAttachments();
                item.getMap().put("images", list);
                if (EzAuthHelper.getEZDrupalUser().getHeadImage() != null) {
                    item.getMap().put("field_avator", EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl());
                }
                // Base64.DEFAULT inserts line breaks into long output; the server side has to
                // accept that form.
                String qzData = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT);
                item.getMap().put("field_qz_attachment", qzData);
                item.getMap().put("field_qz_attachment_type", mimetype);
                // Sending runs in a service, so the screen can close at once while the upload
                // continues.
                startService(SendNodeService.newIntent("entity_node", this, item));
                List<String> images = new ArrayList<>();
                for (EZDrupalAttachment attachment : list) {
                    images.add(attachment.getUrl());
                }
                // A local copy of the node with the user's nickname, uid, images and tags, saved
                // so it can appear before the server copy returns; it shares the same timestamp
                // string as the sent node.
                MapItem mapItem = new MapItem();
                Map<String, Object> map = mapItem.getMap();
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
                // Saved without the encoded attachment, so the local copy carries no answers.
                Qz17ZoneHelper.saveNode2Location(mapItem);
                ToastUtil.show("完成");
                setResult(10001);
                finish();
                break;
        }
    }

    /**
     * Scrolls the page so that the item at index i sits near the top, for the required-item check
     * in myClick.
     */
    private void showItem2Top(int i) {
        //得到某一个listitem中的控件的绝对位置
        int top = listview.setTopSelection(i);
        // Adds the two header heights above the list to the row's offset inside the list; for
        // example 120 + 300 + 80 scrolls to 500.
        int indext = ll_patient_shotr_info.getHeight() + top + ll_scale_header.getHeight();
        scrollview.scrollTo(0, indext);
    }

    /**
     * 删除一张照片
     *
     * @param event
     */
    public void onEvent(EzMutilPickerEvent event) {
        // The event's location is passed straight to the picker as the index of the image to
        // remove.
        int deletePath = event.location;
        mutilNodeView.removeMutilImage(deletePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Besides RESULT_OK, result codes 136 and 49 are also accepted before the request code is
        // checked.
        if (resultCode == RESULT_OK || resultCode == 136 || resultCode == 49) {
            List<EZDrupalAttachment> list;
            EZDrupalAttachment attachment;
            switch (requestCode) {
                // Each path from the gallery result becomes one attachment; an empty or missing
                // list still calls setImages with an empty list.
                case 34://选择照片
                    if (data != null) {
                        List<String> mutilList = data.getStringArrayListExtra("paths");
                        list = new ArrayList<>();
                        if (mutilList != null && mutilList.size() != 0) {
                            for (String s : mutilList) {
                                attachment = new EZDrupalAttachment();
                                attachment.setUrl(s);
                                list.add(attachment);
                            }
                        }
                        mutilNodeView.setImages(list, 2, true);
                    }
                    break;
                // The picker's stored camera path is added only if that file exists, otherwise an
                // empty list is passed.
                case 18://相机处理
                    String mutilPath = mutilNodeView.getCameraPath();
                    List<EZDrupalAttachment> mutilPaths = new LinkedList<EZDrupalAttachment>();
                    if (!TextUtils.isEmpty(mutilPath) && new File(mutilPath).exists()) {
                        EZDrupalAttachment at = new EZDrupalAttachment();
                        at.setUrl(mutilPath);
                        mutilPaths.add(at);
                    }
                    mutilNodeView.setImages(mutilPaths, 2, false);
                    break;
                // Each result entry is read as "id,name,img"; entries need at least three
                // comma-separated parts, or indexing parts throws.
                case 69://@回来到这里
                    String[] users = data.getStringArrayExtra("result");
                    SpannableStringBuilder spanned = new SpannableStringBuilder();
                    for (int i = 0; i < users.length; i++) {
                        // Each selected user is appended to atIds as a new model; earlier
                        // selections are kept, so picking the same user twice adds a duplicate.
                        String[] parts = users[i].split(",");
                        Qz17AtModel model = new Qz17AtModel();
                        model.id = parts[0];
                        model.name = parts[1];
                        model.img = parts[2];
                        atIds.add(model);

                        CharSequence nameid = "@" + parts[1] + " ";
                        SpannableString spannableString = new SpannableString(nameid);
                        spanned.append(spannableString);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens the picker on today's date, with this activity as the listener that receives the
     * choice.
     */
    public void showDatePickerDialog() {

        Calendar c = Calendar.getInstance();
        defaultYear = c.get(Calendar.YEAR);
        defaultMounth = c.get(Calendar.MONTH);
        defaultDay = c.get(Calendar.DATE);
        DatePickerDialog dialog = new DatePickerDialog(this, this, defaultYear, defaultMounth, defaultDay);
        DatePicker datePicker = dialog.getDatePicker();
        // Caps the pickable date at the value DateUtils derives from now, so later dates cannot be
        // chosen.
        datePicker.setMaxDate(DateUtils.getInstance().format(DateUtils.getInstance().getNow()).getTime());

        dialog.show();
    }

    /**
     * The picker gives a zero-based month; it is shifted by one and both parts zero-padded, so
     * month 9 and day 3 give year + "-10-03".
     */
    @Override
    public void onDateSet(DatePicker datePicker, int selectYear, int selectMonth, int selectDay) {
        Log.d("OnDateSet", "select year:" + selectYear + ";month:" + selectMonth + ";day:" + selectDay);
        if (selectMonth+1 < 10 && selectDay < 10)
            birthDay = selectYear + "-0" + (selectMonth+1) + "-0" + selectDay;
        else if (selectMonth+1 < 10 && selectDay >= 10) {
            birthDay = selectYear + "-0" + (selectMonth+1) + "-" + selectDay;
        } else if (selectMonth+1 >= 10 && selectDay < 10) {
            birthDay = selectYear + "-" + (selectMonth+1) + "-0" + selectDay;
        } else
            birthDay = selectYear + "-" + (selectMonth+1) + "-" + selectDay;
        txt_date.setText(birthDay);
    }

    /**
     * Builds one row view per scale item, choosing the layout by item type and, in fill mode,
     * attaching listeners that write answers back into mapItems.
     */
    private class myAdapter extends BaseAdapter {
        List<MapItem> mapItemList;
        Context mContext;

        public myAdapter(Context context, List<MapItem> mapItems) {
            mapItemList = mapItems;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mapItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Shared between getView and getData: getData reads the options of the item getView
         * assigned last, so it must be called after model is set in the same getView.
         */
        private MapItem model;

        /**
         * Inflates a new row on every call, so any convertView passed in is replaced; input
         * listeners therefore bind only to the fresh row's widgets.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            model = mapItemList.get(position);
            Map<String, Object> map = model.getMap();
            // Fill mode reads the server's field_scale_item_* keys, view mode reads the shorter
            // keys saved in the submitted items; the description flag exists only in fill mode.
            String field_scale_item_type = "";
            String field_scale_item_title = "";
            String field_scale_item_description = "";
            /**
             * 必填项   0-必填   1-非必填
             */
            String field_scale_item_required = (String) map.get("field_scale_item_required");
            // In fill mode the adapter's list is mapItems itself, so position indexes both the row
            // data and the map that listeners update.
            if (type == 0) {
                field_scale_item_type = (String) map.get("field_scale_item_type");
                field_scale_item_title = (String) model.getMap().get("field_scale_item_title");
                field_scale_item_description = (String) model.getMap().get("field_scale_item_description");
            } else if (type == 1) {
                field_scale_item_type = (String) map.get("type");//题目类型
                field_scale_item_title = (String) model.getMap().get("title");//标题
            }
            // Single-choice rows: required items get a leading "*" on the title; fill mode builds
            // one radio button per option, view mode shows the stored answer as text.
            if (field_scale_item_type.equals("单选")) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choice_question, null);

                TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
                if (field_scale_item_required != null && field_scale_item_required.equals("0")) {
                    txt_title.setText("*" + field_scale_item_title);
                } else {
                    txt_title.setText(field_scale_item_title);
                }

                final LinearLayout ll_describe = (LinearLayout) convertView.findViewById(R.id.ll_describe);
                final EditText et_describe = (EditText) convertView.findViewById(R.id.et_describe);
                final LinearLayout ll_options = (LinearLayout) convertView.findViewById(R.id.ll_options);
                if (type == 0) {
                    // A description flag of "0" shows the free-text note area for this item; any
                    // other value or none hides it.
                    if (field_scale_item_description != null && !field_scale_item_description.isEmpty() && field_scale_item_description.equals("0")) {
                        ll_describe.setVisibility(View.VISIBLE);
                    } else {
                        ll_describe.setVisibility(View.GONE);
                    }
                    // Restores an earlier note and moves the cursor to its end, so rebuilding the
                    // row keeps what the user typed.
                    String describe = (String) mapItems.get(position).getMap().get("description");
                    if (describe != null) {
                        et_describe.setText(describe);
                        et_describe.setSelection(et_describe.getText().length());
                    }

                    // Options come from splitting the item's option string on commas, and each
                    // option is trimmed before use.
                    List<String> data = getData();
                    if (data != null && data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            String text = getData().get(i).trim();
                            final int finalI = i;
                            final MyRadioButton radioButton = new MyRadioButton(ScaleActivity.this, null);
                            // On check, the button's text becomes the answer and every other
                            // button in the row is unchecked, keeping one choice per item.
                            radioButton.setOnCheckedChangeListener(new MyRadioButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(String text, boolean checked) {
                                    if (checked) {
                                        if (text != null) {
                                            mapItems.get(position).getMap().put("answer", text);
                                        }
                                        // The chosen button loses focus while the others regain
                                        // it; the focus listener below passes that state to the
                                        // button's edit field.
                                        int count = ll_options.getChildCount();
                                        for (int c = 0; c < count; c++) {
                                            if (c != finalI) {
                                                MyRadioButton rb1 = (MyRadioButton) ll_options.getChildAt(c);
                                                rb1.setChecked(false);
                                                rb1.setFocusable(true);
                                            } else {
                                                MyRadioButton rb1 = (MyRadioButton) ll_options.getChildAt(c);
                                                rb1.setFocusable(false);
                                                // Only for this scale title, the chosen option's
                                                // one-based index is stored as the item's score; for
                                                // example the second option stores "2".
                                                if (txt_name.getText().toString().trim().equals("咳嗽-呼吸困难评分量表")) {
                                                    mapItems.get(position).getMap().put("score", (c + 1) + "");
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                            radioButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    radioButton.setEdittextFocusable(hasFocus);
                                }
                            });
                            radioButton.setText(text);

                            // Re-checks the button that matches the stored answer, either exactly
                            // or by the text around a "????" (or full-width "？？？？") blank.
                            String str = (String) mapItems.get(position).getMap().get("answer");
                            if (str != null) {
                                if (str.equals(text)) {
                                    radioButton.setChecked(true);
                                } else {
                                    // For an option "Age????years", split gives ["Age", "years"];
                                    // a stored answer "Age12years" checks this button and puts
                                    // "12" back into its field. With no text after the blank the
                                    // split has one part and only the prefix is removed.
                                    if (text.contains("????")) {
                                        String[] s = text.split("\\?\\?\\?\\?");
                                        if (str.contains(s[0])) {
                                            radioButton.setChecked(true);
                                            if (s.length <=1) {
                                                radioButton.setEdittext(str.replace(s[0], ""));
                                            } else {
                                                radioButton.setEdittext(str.replace(s[0], "").replace(s[1], ""));
                                            }
                                        }
                                    } else if (text.contains("？？？？")) {
                                        String[] s = text.split("？？？？");
                                        if (str.contains(s[0])) {
                                            radioButton.setChecked(true);
                                            if (s.length <=1) {
                                                radioButton.setEdittext(str.replace(s[0], ""));
                                            } else {
                                                radioButton.setEdittext(str.replace(s[0], "").replace(s[1], ""));
                                            }
                                        }
                                    }
                                }
                            }
                            ll_options.addView(radioButton);
                        }
                    }
                    // Each change to the note box is stored at once as the item's description, so
                    // nothing is lost if the row is rebuilt.
                    et_describe.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            String answer = s.toString();
                            mapItems.get(position).getMap().put("description", answer);
                        }
                    });
                } else if (type == 1) {
                    // View mode shows the answer as plain text, or a "not selected" label when
                    // none was saved, and the note read-only when one exists.
                    TextView textView = new TextView(ScaleActivity.this);
                    String answer = (String) model.getMap().get("answer");
                    if (answer != null) {
                        textView.setText("答案：" + answer);
                    } else {
                        textView.setText("答案：未选择");
                    }
                    String describe = (String) model.getMap().get("description");
                    if (describe == null || describe.isEmpty()) {
                        ll_describe.setVisibility(View.GONE);
                    } else {
                        ll_describe.setVisibility(View.VISIBLE);
                        et_describe.setText(describe);
                        et_describe.setFocusable(false);
                        et_describe.setFocusableInTouchMode(false);
                    }
                    ll_options.addView(textView);
                }
            } else if (field_scale_item_type.equals("填空")) {
                // Fill-in rows: one answer box plus an optional note box; the stored answer and
                // note are restored first.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_scale_gap_filling, null);
                TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
                if (field_scale_item_required != null && field_scale_item_required.equals("0")) {
                    txt_title.setText("*" + field_scale_item_title);
                } else {
                    txt_title.setText(field_scale_item_title);
                }


                final EditText et_answer = (EditText) convertView.findViewById(R.id.et_answer);
                final EditText et_describe = (EditText) convertView.findViewById(R.id.et_describe);
                LinearLayout ll_describe = (LinearLayout) convertView.findViewById(R.id.ll_describe);
                String describe = (String) mapItems.get(position).getMap().get("description");
                if (describe != null) {
                    et_describe.setText(describe);
                    et_describe.setSelection(et_describe.getText().length());
                }
                // In view mode model and the list entry at the same position can differ, since the
                // adapter then holds a filtered copy; this value comes from the row's own item.
                String answer = (String) model.getMap().get("answer");
                if (answer != null) {
                    et_answer.setText(answer);
                }
                // Fill mode replaces the restored text with the mapItems answer and then stores
                // every edit back as the answer.
                if (type == 0) {
                    String str = (String) mapItems.get(position).getMap().get("answer");
                    et_answer.setText(str);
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
                            mapItems.get(position).getMap().put("answer", answer);
                        }
                    });
                } else if (type == 1) {
                    // View mode makes both boxes read-only and prefixes the answer, with the
                    // not-selected label when there is none.
                    et_answer.setFocusable(false);
                    et_answer.setFocusableInTouchMode(false);
                    if (answer != null) {
                        et_answer.setText("答案：" + answer);
                    } else {
                        et_answer.setText("答案：未选择");
                    }
                    String describe1 = (String) model.getMap().get("description");
                    if (describe1 != null && !describe1.isEmpty()) {
                        if (ll_describe != null) {
                            ll_describe.setVisibility(View.VISIBLE);
                        }
                        et_describe.setText(describe1);
                        et_describe.setFocusable(false);
                        et_describe.setFocusableInTouchMode(false);
                    } else {
                        if (ll_describe != null) {
                            ll_describe.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (field_scale_item_type.equals("标题")) {
                // Heading rows reuse the fill-in layout, hide its answer area and show only an
                // enlarged, recoloured title.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_scale_gap_filling, null);
                TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
                if (field_scale_item_required != null && field_scale_item_required.equals("0")) {
                    txt_title.setText(field_scale_item_title);
                } else {
                    txt_title.setText("*" + field_scale_item_title);
                }

                txt_title.setTextSize(18);
                txt_title.setTextColor(getResources().getColor(R.color.color_deep_default));
                LinearLayout ll_choice_question = (LinearLayout) convertView.findViewById(R.id.ll_choice_question);
                ll_choice_question.setVisibility(View.GONE);
            }
            // Item types other than these three return whatever convertView was passed in, which
            // may be null.
            return convertView;
        }

        /**
         * Returns the options of the current model in order, split on commas with no trimming; the
         * caller trims each entry.
         */
        private List<String> getData() {
            List<String> data = new ArrayList<>();
            String field_scale_item_options = (String) model.getMap().get("field_scale_item_options");
            String[] split = field_scale_item_options.split(",");
            for (int i = 0; i < split.length; i++) {
                data.add(split[i]);
            }
            return data;
        }
    }
}
