/*
 * Records a diagnosis for the patient held in PatientInfoActivity's static fields. onCreate reads
 * that patient entity, shows its bd_info fields, fills the date with today and builds one editable
 * row for each entry in the team configuration. The rows, the diagnosis chooser and the doctor
 * chooser each open a sub-screen, and their answers come back through onActivityResult. Pressing
 * btn_go_next with at least one diagnosis tag first updates the team_report_info entity. Only when
 * that succeeds does createRecord post a Base64-encoded JSON record through SendNodeService, save
 * a local copy, post a PatientEvent and close the screen.
 */
package com.ex.app.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.event.PatientEvent;
import com.ex.app.utils.ClickFilter;
import com.ex.app.utils.DateUtils;
import com.ex.app.utils.EzParseJson2Map1;
import com.ex.app.view.ItemPatient;
import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.qz17.Qz17ZoneHelper;
import com.ez08.module.qz17.service.SendNodeService;
import com.ez08.module.zone.model.EzDrupalTerm;
import com.ez08.module.zone.view.EzTagShowView;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzViewRootFrame;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity is its own DatePickerDialog listener, so the date chosen in showDatePickerDialog
 * arrives in onDateSet.
 */
public class DiagnoseActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    @Bind(R.id.item_patient)
    ItemPatient item_patient;

    @Bind(R.id.txt_date)
    TextView txt_date;

    //诊断结果内容
    @Bind(R.id.txt_diagnose_name)
    TextView txt_diagnose_name;

    //诊断描述
    @Bind(R.id.et_diagnose_des)
    EditText et_diagnose_des;

    @Bind(R.id.cb_is_firse_visit)
    CheckBox cb_is_firse_visit;

    @Bind(R.id.cb_is_outpatient)
    CheckBox cb_is_outpatient;

    @Bind(R.id.cb_is_ward)
    CheckBox cb_is_ward;

    @Bind(R.id.ll_container)
    LinearLayout ll_container;

    @Bind(R.id.ll_container_table)
    LinearLayout ll_container_table;

    @Bind(R.id.ezviewrootframe)
    EzViewRootFrame ezviewrootframe;

    @Bind(R.id.tag_patient_diagnose)
    EzTagShowView tag_patient_diagnose;

     /**
      * Raw comma-separated table names from the team configuration; getTeamConfigInfo splits it
      * into tables.
      */
     private String table = "";
    /**
     * Table names still waiting for an attachment view; initAttachmentTanble removes a name once
     * its table has been added, so each table shows at most once.
     */
    private List<String> tables;
    /**
     * Reassigned for every row in getTeamConfigInfo, so afterwards it refers to the last row's
     * content view; createRecord and onActivityResult look the rows up again instead of using it.
     */
    private TextView txt_content;
    @Bind(R.id.et_new_doctor)
    EditText et_new_doctor;
    /**
     * The yyyy-MM-dd text shown in txt_date; createRecord sends txt_date's text, not this field.
     */
    private String birthDay;
    private String patientNid;
    /**
     * The id of the patient's bd_info entity, reused as the id of the team_report_info entity that
     * btn_go_next updates.
     */
    private String field_bd_id;
    private List<MapItem> scaleMapItems;

    /**
     * The chosen diagnosis tags. They are re-read from tag_patient_diagnose on each button press
     * and in createRecord, and replaced by a 201 result.
     */
    private List<EzDrupalTerm> ezDrupalTerms;

    /**
     * 结果码定义
     */
    public static int tagResult = 201;

    /**
     * PatientInfoActivity.mainEntity must already be set and must contain a bd_info entity,
     * because both are dereferenced here without a check.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnose);
        // The title depends on the running package name: one package gets "consultation record",
        // every other package gets "diagnosis record".
        if (getPackageName().equals("com.dorvitro.app")) {
            setCustomTitle("会诊记录");
        } else {
            setCustomTitle("诊断记录");

        }
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("完成");
        EZDrupalEntity mainEntity = PatientInfoActivity.mainEntity;
        patientNid = (String) mainEntity.getSingleFieldValue("id");

        EZDrupalEntity bdEntity = mainEntity.getFieldEntity("bd_info");
        field_bd_id = (String) bdEntity.getSingleFieldValue("id");
        bdEntity.showFields(ezviewrootframe);
        //显示顶部病人概述信息
        item_patient.setContentData(PatientInfoActivity.itempatientMapitem);

        //获取标签列表
        tag_patient_diagnose.setVid(WindowsActivity.field_teamconfig_diagnose_vid);

        Calendar c = Calendar.getInstance();

        // Calendar.MONTH is zero-based, hence the +1 on the next line.
        defaultYear = c.get(Calendar.YEAR);
        defaultMounth = c.get(Calendar.MONTH);
        defaultDay = c.get(Calendar.DAY_OF_MONTH);

        int month = defaultMounth + 1;
        // Zero-pads month and day separately: month index 2 with day 5 gives "-03-05", and month
        // index 11 with day 25 gives "-12-25".
        if (month < 10 && defaultDay < 10)
            birthDay = defaultYear + "-" + "0" + (month) + "-" + "0" + defaultDay;
        else if (month < 10 && defaultDay >= 10)
            birthDay = defaultYear + "-" + "0" + (month) + "-" + defaultDay;
        else if (month >= 10 && defaultDay < 10)
            birthDay = defaultYear + "-" + month + "-" + "0" + defaultDay;
        else
            birthDay = defaultYear + "-" + month + "-" + defaultDay;
        txt_date.setText(birthDay);
        //显示标签
        getTeamConfigInfo();

    }

    int defaultYear;
    int defaultMounth;
    int defaultDay;

    /**
     * Comma-joined diagnosis names, filled in by createRecord.
     */
    private String diagnoseStr;

    @OnClick({R.id.btn_go_next, R.id.ll_date, R.id.rl_diagnose, R.id.txt_choose_diagnose,R.id.txt_choose_doctor})
    public void myClick(View view) {
        // Dispatches on the clicked view's id; these are the five ids bound to myClick.
        switch (view.getId()) {
            case R.id.ll_date:
                showDatePickerDialog();
                break;
            case R.id.txt_choose_doctor:

                // ClickFilter.isCanClick gates each action, so a rapid double tap does not open
                // two screens or send two updates.
                if (ClickFilter.isCanClick()) {

                    Intent cintent = new Intent(this, ChooseDoctorActivity.class);
                    // The chosen doctor comes back under requestCode doctorresult, and
                    // onActivityResult writes its nickname into et_new_doctor.
                    startActivityForResult(cintent, doctorresult);
                }

                break;
            case R.id.btn_go_next:
                if (ClickFilter.isCanClick()) {
                    ezDrupalTerms = tag_patient_diagnose.getChoselList();

                    // With no tag chosen, only a toast is shown and nothing is sent; this check is
                    // what guarantees createRecord a non-empty list.
                    if (ezDrupalTerms != null && ezDrupalTerms.size() > 0) {
                        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                        // The update targets the team_report_info entity whose id is field_bd_id,
                        // and only the fields put into mFields are sent.
                        EZDrupalEntity ezdrupalentity = new EZDrupalEntity();
                        ezdrupalentity.setUrl("entity_team_report_info");
                        ezdrupalentity.setIDName("id");
                        ezdrupalentity.setId(field_bd_id);
                        Map<String, Object> mFields = new HashMap<>();
                        mFields.put("type", "team_report_info");

                        // For a first visit, the current user becomes the first-visit doctor and
                        // the text before the first space of DateUtils.getCurrentTime becomes the
                        // first-visit date.
                        if (cb_is_firse_visit.isChecked()) {
                            EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
                            ezDrupalEntity.setId(EzAuthHelper.getUid());
                            mFields.put("field_bd_first_visit_doctor", ezDrupalEntity);
                            mFields.put("field_bd_first_visit_date", DateUtils.getCurrentTime().split(" ")[0]);
                        }
                        if (ezDrupalTerms != null)
                            mFields.put("field_bd_diagnose", ezDrupalTerms);
                        mFields.put("field_bd_diagnose_des", et_diagnose_des.getText().toString());
                        ezdrupalentity.setFields(mFields);
                        // updateNode is asynchronous. createRecord() runs in the success callback,
                        // so the record is sent only once the update has succeeded.
                        ezdrupalentity.updateNode(new retrofit.Callback() {
                            @Override
                            public void success(Object o, Response response) {
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                // createRecord runs only after a successful update.
                                createRecord();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // On failure createRecord is never called, so no record is posted
                                // and the screen stays open.
                                ErrorUtil.init(DiagnoseActivity.this, error);
                            }
                        });
                    } else {
                        ToastUtil.show("请选择诊断结果");
                    }
                }
                break;
            case R.id.txt_choose_diagnose:
            case R.id.rl_diagnose:
                if (ClickFilter.isCanClick()) {
                    Intent intent = new Intent(this, ChooseDiagnoseActivity.class);
                    // Passes the current selection so the chooser can start from it; the cast
                    // needs the returned list to be Serializable.
                    intent.putExtra("tags", (Serializable) tag_patient_diagnose.getChoselList());
                    // The request code is tagResult, 201, and onActivityResult tests resultCode
                    // against that same number.
                    startActivityForResult(intent, tagResult);

                }
                break;


        }
    }

    private void createRecord() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mime", "diagnose");

            JSONObject dateJson = new JSONObject();
            dateJson.put("date", txt_date.getText().toString());
            dateJson.put("firstvisit", cb_is_firse_visit.isChecked());
            // Re-reads the chosen tags at send time; the loop below assumes at least one, because
            // an empty list makes subSequence(0, -1) throw.
            ezDrupalTerms = tag_patient_diagnose.getChoselList();
            String name = "";
            for (EzDrupalTerm ezDrupalTerm : ezDrupalTerms) {
                name += ezDrupalTerm.name + ",";
            }
            // Drops the trailing comma, so names "Flu" and "Cough" become "Flu,Cough," and then
            // "Flu,Cough".
            diagnoseStr = name.subSequence(0, name.length() - 1) + "";
            dateJson.put("diagnose", diagnoseStr);
            //description
            dateJson.put("describe", et_diagnose_des.getText().toString());
            dateJson.put("doctor", et_new_doctor.getText().toString());

            //添加表格相关数据
            List<MapItem> newMapItems = new ArrayList<>();
            // Each child is a row inflated by getTeamConfigInfo holding txt_name and txt_content.
            // Only rows with non-empty content are kept, so three rows with one filled in produce
            // one item.
            for (int i = 0; i < ll_container.getChildCount(); i++) {

                View view = ll_container.getChildAt(i);

                MapItem item = new MapItem();
                Map<String, Object> map = new HashMap<>();

                TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
                TextView txt_content = (TextView) view.findViewById(R.id.txt_content);

                String content = txt_content.getText().toString();

                map.put("title", txt_name.getText().toString());
                map.put("content", content);
                item.setMap(map);
                if (content != null && !content.isEmpty())
                    newMapItems.add(item);

            }
            dateJson.put("items", EzParseJson2Map1.paresMapItemToJsonArray(newMapItems));

            jsonObject.put("data", dateJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Builds the record node for the patient given by PatientInfoActivity.patientNid, stamped
        // with the current time.
        MapItem item = new MapItem();
        item.getMap().put("title", "title");
        item.getMap().put("type", "quanzi17");
        item.getMap().put("field_qz_recipient_type", "3");

        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        item.getMap().put("time", format.format(date));
        item.getMap().put("field_qz_recipient_id", PatientInfoActivity.patientNid);
        item.getMap().put("field_qz_visibility", "0");

        // This local list of qz17 terms shadows the field of the same name. It always starts with
        // the "diagnosis" term and gains one term for each checked box, so first visit plus ward
        // gives three tags.
        List<com.ez08.module.qz17.model.EzDrupalTerm> ezDrupalTerms = new ArrayList<>();
        com.ez08.module.qz17.model.EzDrupalTerm ezDrupalTerm = new com.ez08.module.qz17.model.EzDrupalTerm();
        ezDrupalTerm.vocabularyID = getResources().getString(R.string.quanzi_term);
        ezDrupalTerm.vocabularyName = "记录（圈子）标签";
        ezDrupalTerm.termName = "诊断";
        ezDrupalTerm.termID = getResources().getString(R.string.zhenduan_tid);
        ezDrupalTerm.isSelect = true;
        ezDrupalTerms.add(ezDrupalTerm);

        if (cb_is_firse_visit.isChecked()){
            com.ez08.module.qz17.model.EzDrupalTerm ezDrupalTerm1 = new com.ez08.module.qz17.model.EzDrupalTerm();
            ezDrupalTerm1.vocabularyID = getResources().getString(R.string.quanzi_term);
            ezDrupalTerm1.vocabularyName = "记录（圈子）标签";
            ezDrupalTerm1.termName = "初诊";
            ezDrupalTerm1.termID = getResources().getString(R.string.chuzhen_tid);
            ezDrupalTerm1.isSelect = true;
            ezDrupalTerms.add(ezDrupalTerm1);
        }

        if (cb_is_outpatient.isChecked()){
            com.ez08.module.qz17.model.EzDrupalTerm ezDrupalTerm1 = new com.ez08.module.qz17.model.EzDrupalTerm();
            ezDrupalTerm1.vocabularyID = getResources().getString(R.string.quanzi_term);
            ezDrupalTerm1.vocabularyName = "记录（圈子）标签";
            ezDrupalTerm1.termName = "门诊";
            ezDrupalTerm1.termID = getResources().getString(R.string.menzhen_tid);
            ezDrupalTerm1.isSelect = true;
            ezDrupalTerms.add(ezDrupalTerm1);
        }

        if (cb_is_ward.isChecked()){
            com.ez08.module.qz17.model.EzDrupalTerm ezDrupalTerm1 = new com.ez08.module.qz17.model.EzDrupalTerm();
            ezDrupalTerm1.vocabularyID = getResources().getString(R.string.quanzi_term);
            ezDrupalTerm1.vocabularyName = "记录（圈子）标签";
            ezDrupalTerm1.termName = "病房";
            ezDrupalTerm1.termID = getResources().getString(R.string.bingfang_tid);
            ezDrupalTerm1.isSelect = true;
            ezDrupalTerms.add(ezDrupalTerm1);
        }

        item.getMap().put("field_qz_tags", ezDrupalTerms);

        // The avatar URL is added only when the user has a head image.
        if (EzAuthHelper.getEZDrupalUser().getHeadImage() != null)
            item.getMap().put("field_avator", EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl());

        // Nothing is ever added to list, so the images list built from it below is empty too.
        List<EZDrupalAttachment> list = new ArrayList<>();
        item.getMap().put("images", list);

        item.getMap().put("field_qz_text", "");


        // The JSON text is turned into bytes with the platform default charset and then
        // Base64-encoded; initAttachmentTanble reverses this with Base64.decode and the same flag.
        String qzData = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT);

        item.getMap().put("field_qz_attachment", qzData);
        item.getMap().put("field_qz_attachment_type", "diagnose");


        // The send is started in a service, and the local copy below is saved straight away
        // without waiting for its outcome.
        startService(SendNodeService.newIntent("entity_node", this, item));
        List<String> images = new ArrayList<>();
        for (EZDrupalAttachment attachment : list) {
            images.add(attachment.getUrl());
        }

        // The local copy repeats the display fields of the posted node, plus the user's uid, names
        // and zero counters.
        MapItem mapItem = new MapItem();
        Map<String, Object> map = mapItem.getMap();
        if (EzAuthHelper.getEZDrupalUser().getHeadImage() != null)
            map.put("field_avator", EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl());
        map.put("time", format.format(date));
        map.put("field_nickname", EzAuthHelper.getNickName());
        map.put("is_flagged", "0");
        map.put("field_qz_image_medium", images);
        map.put("field_qz_image", images);
        map.put("field_qz_text", "");
        //类型
        map.put("field_qz_tags", ezDrupalTerms);
        map.put("uid", EzAuthHelper.getUid());
        map.put("title", "title");
        map.put("comment_cnt", "0");
        map.put("username",EzAuthHelper.getName());
        Qz17ZoneHelper.saveNode2Location(mapItem);

        ToastUtil.show("完成");

        // The caller receives result code 10001, and PatientEvent subscribers are notified before
        // the screen closes.
        setResult(10001);

        EventBus.getDefault().post(new PatientEvent());
         this.finish();
    }

    public static int doctorresult = 20001;


    /**
     * 值传递
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The checks below are independent of each other. A null-data return in the doctor branch
        // also skips the result-code checks, and the 200, 201 and 102 branches test only
        // resultCode, not requestCode.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == doctorresult) {
            if (data == null)
                return;
            // The "cell" extra's nickname fills et_new_doctor, and createRecord later sends that
            // text as "doctor".
            MapItem customItemModel = (MapItem) data.getSerializableExtra("cell");
            et_new_doctor.setText((String) customItemModel.getMap().get("field_nickname"));
        }


        // A 200 result shows a single diagnosis name and appends it to ezDrupalTerms, which must
        // already be a list by then.
        if (resultCode == 200) {
            if (data != null) {
                String name = data.getStringExtra("name");
                String id = data.getStringExtra("id");
                String pid = data.getStringExtra("pid");

                txt_diagnose_name.setText(name);
                EzDrupalTerm ezDrupalTerm = new EzDrupalTerm();
                ezDrupalTerm.tid = id;
                ezDrupalTerm.name = name;
                ezDrupalTerm.parents = new String[]{pid};
                ezDrupalTerms.add(ezDrupalTerm);

            }
        }

        if (resultCode == 201) {
            if (data != null) {
                // A 201 result replaces the whole selection and pushes it back into the tag view.
                ezDrupalTerms = (List<EzDrupalTerm>) data.getSerializableExtra("tags");
                tag_patient_diagnose.setChoselList(ezDrupalTerms);
            }
        }

        if(resultCode == 102){
            if (data == null) {
                return;
            }
            String content = data.getStringExtra("content");
            // index defaults to 0 when missing, and picks the row by its position in ll_container.
            int index = data.getIntExtra("index", 0);

            TextView txt_content = (TextView) ll_container.getChildAt(index).findViewById(R.id.txt_content);

            txt_content.setText(content);
        }
    }


    /**
     * Opens at today's date each time, not at the date picked earlier, because the default fields
     * are reset here.
     */
    public void showDatePickerDialog() {

        Calendar c = Calendar.getInstance();
        defaultYear = c.get(Calendar.YEAR);
        defaultMounth = c.get(Calendar.MONTH);
        defaultDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, this, defaultYear, defaultMounth, defaultDay);
        DatePicker datePicker = dialog.getDatePicker();

        // Caps the picker at the time taken from DateUtils' formatted current date.
        datePicker.setMaxDate(DateUtils.getInstance().format(DateUtils.getInstance().getNow()).getTime());
        dialog.show();

    }


    /**
     * Uses the same padding as onCreate; month arrives zero-based, so month 0 with day 7 gives
     * "-01-07".
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Log.d("OnDateSet", "select year:" + year + ";month:" + month + ";day:" + day);

        int mouth = month + 1;
        if (mouth < 10 && day < 10)
            birthDay = year + "-" + "0" + (mouth) + "-" + "0" + day;
        else if (mouth < 10 && day >= 10)
            birthDay = year + "-" + "0" + (mouth) + "-" + day;
        else if (mouth >= 10 && day < 10)
            birthDay = year + "-" + mouth + "-" + "0" + day;
        else
            birthDay = year + "-" + mouth + "-" + day;
        txt_date.setText(birthDay);
    }

    /**
     * Both team configuration fields must be non-null strings, or the split calls throw;
     * ll_container must already be bound, which onCreate ensures by calling this after
     * setContentView.
     */
    public void getTeamConfigInfo() {

        Map<String, Object> map = WindowsActivity.teamCell.getFields();
        table = (String) map.get("field_teamconfig_tables");
        String[] tableArray = table.split(",");
        tables = new ArrayList<>();
        for (String t : tableArray) {
            tables.add(t);
        }
        String allData = (String) map.get("field_teamconfig_diagnose_info");

        // Each comma-separated entry describes one editable row, in the order given.
        String[] allDatas = allData.split(",");


        for (int i = 0; i < allDatas.length; i++) {
            final String s = allDatas[i];
            View view = LayoutInflater.from(this).inflate(R.layout.item_diagnose_info, null);
            String[] s1 = s.split("-");

            // The label is the text before the first "-", trimmed, so "Weight - kg" gives
            // "Weight"; an entry without "-" is used whole.
            String name = s1[0];
            name = name.trim();

            TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
            txt_content = (TextView) view.findViewById(R.id.txt_content);

            txt_name.setText(name);

            // The content view carries the full entry string as its plain tag and the row index
            // under tag_tid; the click listener reads both back.
            txt_content.setTag(s);//表示配置信息
            txt_content.setTag(R.id.tag_tid, i);

            txt_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView = (TextView) v;
                    Intent intent = new Intent(DiagnoseActivity.this, EditDiagnoseInfoActivity.class);
                    String tag = (String) v.getTag();
                    int index = (int) v.getTag(R.id.tag_tid);//index  代表几
                    intent.putExtra("data", tag);
                    intent.putExtra("content", textView.getText());
                    intent.putExtra("index", index);
                    // The edited text returns with result code 102 and the same index, which
                    // onActivityResult uses to find this row again.
                    startActivityForResult(intent, 102);
                }
            });
            // Rows are appended in order, so row i becomes child i as long as ll_container gains
            // no other children.
            ll_container.addView(view);
        }
    }

    //初始化预览表格数据

    /**
     * @param MapItems 初始化附件表格列表
     */
    private void initAttachmentTanble(List<MapItem> MapItems) {

        // For each item, a "field_qz_attachment" value of "[]" counts as no attachment. Otherwise
        // the value is Base64-decoded and parsed from JSON, and its data.name is matched against
        // the remaining table names; a match adds an EzAttachement view for that table.
        for (MapItem mapItem1 : MapItems) {
            String data = "";
            Map map = mapItem1.getMap();
            if (map.containsKey("field_qz_attachment")) {
                if (map.get("field_qz_attachment").toString().equals("[]")) {
                    data = "";
                } else {
                    data = map.get("field_qz_attachment").toString();

                }
            }
            if (!TextUtils.isEmpty(data)) {
                String json = data;
                byte[] datas = Base64.decode(json, Base64.DEFAULT);
                MapItem item = EzParseJson2Map.parseJsonFromObject(new String(datas));
                //判断是否为健康档案表格类型
                Object o = item.getMap().get("mime");
                // An attachment with no "mime" ends the whole loop, so later items are not
                // examined.
                if (o == null)
                    break;
                MapItem mapItem = (MapItem) item.getMap().get("data");
                String s1 = (String) mapItem.getMap().get("name");
                // Once tables is empty or ll_container_table is null, the loop stops entirely.
                if (tables.size() > 0 && ll_container_table != null) {
                    for (int i = 0; i < tables.size(); i++) {
                        String table = tables.get(i);
                        if (table.equals(s1)) {
                            EzAttachement attachement = new EzAttachement(this);
                            attachement.setContentData(data);
                            ll_container_table.addView(attachement);
                            // Removing the matched name keeps a second attachment for the same
                            // table from being shown; breaking right after the removal avoids
                            // skipping an index.
                            tables.remove(i);
                            break;
                        }
                    }
                } else break;
            }
        }
    }
}
