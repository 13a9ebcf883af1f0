/*
 * Lets the user edit a patient record that PatientInfoActivity has already loaded into its static
 * mainEntity. onCreate copies that entity's values into the form, the gender spinner and the
 * EZSwitch controls, and registers with EventBus. The save click in myClick reads them back into a
 * field map, attaches any avatar held by mHeadPhoto, and sends the update, posting PatientEvent
 * and PatientListEvent and closing when it succeeds. The birth-date text opens a DatePickerDialog
 * seeded from its current text, and onDateSet writes the chosen date back as yyyy-MM-dd. Avatar
 * images arrive through onActivityResult, onEvent removes one from mHeadPhoto, and onDestroy
 * undoes the registration made in onCreate.
 */
package com.ex.app.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.event.PatientEvent;
import com.ex.app.event.PatientListEvent;
import com.ex.app.utils.DateUtils;
import com.ex.app.view.EZSwitch;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EzNodeManager;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.zone.model.EzSinglePickerEvent;
import com.ez08.module.zone.tools.BitmapZoom;
import com.ez08.module.zone.tools.Photo;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.view.EzViewRootFrame;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 编辑患者信息界面
 */
public class EditPatientInfoActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * These view fields are filled by EditPatientInfoActivity$$ViewBinder and must be bound before
     * onCreate uses them after setContentView.
     */
    @Bind(R.id.et_name)
    EditText et_name;
    @Bind(R.id.txt_birth)
    TextView txt_birth;
    @Bind(R.id.sp_gender)
    Spinner sp_gender;
    @Bind(R.id.ezviewrootframe)
    EzViewRootFrame ezviewrootframe;
    @Bind(R.id.et_address)
    EditText et_address;
    @Bind(R.id.et_height)
    EditText et_height;
    @Bind(R.id.et_weight)
    EditText et_weight;
    @Bind(R.id.sw_smoke_status)
    EZSwitch sw_smoke_status;
    @Bind(R.id.sw_drink_status)
    EZSwitch sw_drink_status;
    @Bind(R.id.sw_marital_status)
    EZSwitch sw_marital_status;
    @Bind(R.id.sw_sleep_status)
    EZSwitch sw_sleep_status;
    @Bind(R.id.sw_dietary_status)
    EZSwitch sw_dietary_status;
    @Bind(R.id.sw_defecate_status)
    EZSwitch sw_defecate_status;
    @Bind(R.id.userinfo_photo)
    EzImagePicker mHeadPhoto;

    /**
     * Id of the record being edited, read from mainEntity in onCreate and sent as the entity id on
     * save.
     */
    private String patientNid;
    /**
     * Text of the selected spinner item, set only by the spinner's selection listener; save
     * compares it with "男" to pick the stored code.
     */
    private String gender;
    /**
     * Holds the last date formatted by onDateSet; the save path reads txt_birth rather than this
     * field.
     */
    private String birthDay;

    /**
     * Starting date for the picker, replaced from txt_birth when its text parses; the month here
     * is 1-based and becomes 0-based in showDatePickerDialog.
     */
    int defaultYear = 2016;
    int defaultMounth = 1;
    int defaultDay = 1;

    /**
     * File uri of the compressed gallery image handed to the crop step; once set, crop results
     * send this path instead of the one in the result intent.
     */
    private Uri outUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_patient_info);
        setCustomTitle("编辑基本信息");
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("保存");

        mHeadPhoto.initActivity(this);

        // Needed for onEvent to receive EzSinglePickerEvent; paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        // Precondition: PatientInfoActivity.mainEntity must already be set when this activity
        // starts, since its values are read straight away.
        EZDrupalEntity ezDrupalEntity = PatientInfoActivity.mainEntity;
        patientNid = (String) ezDrupalEntity.getSingleFieldValue("id");
        ezDrupalEntity.showFields(ezviewrootframe);

        String sex = (String)ezDrupalEntity.getSingleFieldValue("field_patient_gender");
        String birth = (String)ezDrupalEntity.getSingleFieldValue("field_patient_birthday");
        if (birth!=null){
            // Keeps only the text before the first space, e.g. "1990-05-12 00:00:00" becomes
            // "1990-05-12", the form the date-picker click parses.
            txt_birth.setText(birth.split(" ")[0]);
        }
        // Stored gender "0" selects the first spinner item and any other value the second; save
        // maps the item text back to these codes.
        if(sex.equals("0")){
            sp_gender.setSelection(0);
        }else{
            sp_gender.setSelection(1);
        }
        String married = (String)ezDrupalEntity.getSingleFieldValue("field_patient_marriage");
        // Each switch is loaded with its stored field value, and getCheck on save writes a value
        // back under the same field key.
        sw_marital_status.setContentData(married);
        String smoke = (String)ezDrupalEntity.getSingleFieldValue("field_patient_smoke");
        sw_smoke_status.setContentData(smoke);

        String dring = (String)ezDrupalEntity.getSingleFieldValue("field_patient_drink");
        sw_drink_status.setContentData(dring);

        String dreit = (String)ezDrupalEntity.getSingleFieldValue("field_patient_diet");
        sw_dietary_status.setContentData(dreit);

        String sleep = (String)ezDrupalEntity.getSingleFieldValue("field_patient_sleep");
        sw_sleep_status.setContentData(sleep);

        String defa = (String)ezDrupalEntity.getSingleFieldValue("field_patient_defecation");
        sw_defecate_status.setContentData(defa);

        // gender is assigned only here, so the save path depends on this listener having run for
        // the current selection.
        sp_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                gender = (String)sp_gender.getSelectedItem();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @OnClick({R.id.btn_go_next,R.id.txt_birth})
    public void myClick(View view) {
        switch (view.getId()) {
            case R.id.btn_go_next:
                // The busy dialog is dismissed in the success callback of the update.
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(EditPatientInfoActivity.this);
                // Builds an update for the patient_info entity whose id is patientNid; only the
                // keys put in map, plus the avatar attachment, are sent.
                EZDrupalEntity entity = new EZDrupalEntity();
                entity.setUrl("entity_patient_info");
                entity.setIDName("id");
                entity.setId(patientNid);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("type", "patient_info");
                map.put("field_patient_name", et_name.getText().toString());
                // The spinner text "男" is sent as "0" and anything else as "1", the same codes
                // onCreate reads.
                if (gender.equals("男")) {
                    map.put("field_patient_gender", "0");

                } else {
                    map.put("field_patient_gender", "1");
                }
                // Optional text fields are added only when non-empty, so a cleared field is left
                // out of the update instead of being sent empty.
                if (txt_birth.getText()!=null&&!txt_birth.getText().toString().isEmpty()){
                    map.put("field_patient_birthday", txt_birth.getText().toString());
                }
                if(et_address.getText()!=null&&!et_address.getText().toString().isEmpty()){
                    map.put("field_patient_address", et_address.getText().toString());
                }
                if (et_height.getText()!=null&&!et_height.getText().toString().isEmpty()){
                    map.put("field_patient_height", et_height.getText().toString());
                }
                if (et_weight.getText()!=null&&!et_weight.getText().toString().isEmpty()){
                    map.put("field_patient_weight", et_weight.getText().toString());
                }

                // Switch values are sent on every save, whatever state each switch is in.
                map.put("field_patient_marriage", sw_marital_status.getCheck());
                map.put("field_patient_smoke", sw_smoke_status.getCheck());
                map.put("field_patient_drink", sw_drink_status.getCheck());
                map.put("field_patient_diet", sw_dietary_status.getCheck());
                map.put("field_patient_sleep", sw_sleep_status.getCheck());
                map.put("field_patient_defecation", sw_defecate_status.getCheck());

                // The avatar is attached under field_patient_avator only when mHeadPhoto holds at
                // least one attachment; all of them are copied into a new list.
                if (mHeadPhoto.getDrupalImagePickerAttachments().size() != 0) {
                    List<EZDrupalAttachment> atts = new ArrayList<EZDrupalAttachment>();
                    for (int i = 0; i < mHeadPhoto.getDrupalImagePickerAttachments().size(); i++) {
                        atts.add(mHeadPhoto.getDrupalImagePickerAttachments().get(i));
                    }
                    Map<String, ArrayList<EZDrupalAttachment>> attachmap = new HashMap<>();
                    attachmap.put("field_patient_avator", (ArrayList<EZDrupalAttachment>) atts);
                    entity.setmAttachment(attachmap);
                }

                entity.setFields(map);

                // The update runs asynchronously; the callbacks below run when it completes, and
                // the break follows at once.
                EzNodeManager.updateNodeInfo("entity_patient_info", entity, null, new retrofit.Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        // Both events go to their subscribers before this screen closes.
                        EventBus.getDefault().post(new PatientEvent());
                        EventBus.getDefault().post(new PatientListEvent());
                        finish();

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the activity stays open with the form as entered, so the user
                        // can try saving again.
                        ErrorUtil.init(EditPatientInfoActivity.this, error);
                        Log.e("",error.toString());

                    }
                });
                break;

            case R.id.txt_birth:
                try {

                    // Parses "yyyy-MM-dd" into the defaults, e.g. "1990-05-12" gives 1990, 5 and
                    // 12; on any parse error the remaining defaults keep their previous values,
                    // and the picker still opens.
                    String date = txt_birth.getText().toString();
                    String[] dates = date.split("-");
                    defaultYear = Integer.parseInt(dates[0]);
                    defaultMounth = Integer.parseInt(dates[1]);
                    defaultDay = Integer.parseInt(dates[2]);
                }catch (Exception e){

                }
                showDatePickerDialog();
                break;
            default:
                break;
        }
    }

    public void showDatePickerDialog() {
        Calendar c = Calendar.getInstance();
        // DatePickerDialog expects a 0-based month, hence defaultMounth - 1; this activity serves
        // as both context and date listener.
        final DatePickerDialog picker = new DatePickerDialog(this, this, defaultYear, defaultMounth - 1, defaultDay);
        DatePicker datePicker = picker.getDatePicker();
        // Limits the picker to dates no later than the current time DateUtils reports, so a future
        // birth date cannot be chosen.
        datePicker.setMaxDate(DateUtils.getInstance().format(DateUtils.getInstance().getNow()).getTime());
        picker.show();
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Log.d("OnDateSet", "select year:" + year + ";month:" + month + ";day:" + day);
        // month arrives 0-based; after adding one, each branch zero-pads month and day below 10,
        // e.g. year 1990, month 4, day 7 becomes "1990-05-07".
        month += 1;
        if (month < 10 && day < 10) {
            birthDay = year + "-0" + month + "-0" + day;
        } else if (month < 10 && day >= 10) {
            birthDay = year + "-0" + month + "-" + day;
        } else if (month >= 10 && day < 10) {
            birthDay = year + "-" + month + "-0" + day;
        } else {
            birthDay = year + "-" + month + "-" + day;
        }
        // The text written here is what save sends and what the next picker parses for its
        // defaults.
        txt_birth.setText(birthDay);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 136 and 49 are accepted alongside RESULT_OK; any other result code is
        // ignored.
        if (resultCode == Activity.RESULT_OK || resultCode == 136 || resultCode == 49) {
            switch (requestCode) {
                // Camera result: the image path comes from mHeadPhoto rather than the intent, and
                // an empty path shows an error toast.
                case 17://拍照结束以后
                    if (mHeadPhoto == null) {
                        return;
                    }
                    String imgPath = mHeadPhoto.getCameraPath();
                    if (TextUtils.isEmpty(imgPath)){
                        ToastUtil.show(this,"图片获取失败");
                    }else {
                        sendImage(imgPath);
                    }
                    break;
                // Gallery result: only the first returned path is used; it is compressed, turned
                // by the angle readPictureDegree reports when that is non-zero, and sent to
                // cropping with request code 153, handled by the case below.
                case 33://选择图片结束以后

                    if (data == null) {
                        return;
                    }
                    List<String> paths = data.getStringArrayListExtra("paths");
                    if (paths==null||paths.size()==0){
                        ToastUtil.show(this,"图片获取失败");
                        return;
                    }

                    String path = paths.get(0);
                    int digree = BitmapZoom.readPictureDegree(path);
                    String filePath;
                    if (digree != 0) {
                        String outPath = BitmapZoom.compress(this, path);
                        filePath = BitmapZoom.toturn1(outPath, digree);

                    } else {
                        filePath = BitmapZoom.compress(this, path);
                    }
                    if (TextUtils.isEmpty(path)){
                        ToastUtil.show(this,"图片获取失败");
                        return;
                    }
                    // outUri is kept so the crop result can locate this file.
                    outUri = Uri.fromFile(new File(filePath));
                    Photo.zoomPhoto(this, filePath, outUri, 153);

                    break;
                // Crop result: needs a non-null data intent, prefers outUri from the gallery step,
                // and otherwise falls back to the imgUri extra.
                case 153://裁剪结束以后
                    if (data==null){
                        return;
                    }
                    if (outUri!=null) {
                        sendImage(outUri.getPath());
                    }else {
                        Uri defaultUri = data.getParcelableExtra("imgUri");
                        if (defaultUri!=null) {
                            sendImage(defaultUri.getPath());
                        }
                    }
                    break;
            }
        }

    }


    /**
     * 将图片显示到头像选择控件
     *
     * @param imagePath 图片路径
     */
    private void sendImage(String imagePath) {
        // Wraps the local path in a single attachment and hands it to mHeadPhoto with a count of
        // 1; save later uploads whatever attachments mHeadPhoto holds.
        List<EZDrupalAttachment> attachments = new LinkedList<>();
        EZDrupalAttachment attachment = new EZDrupalAttachment();
        attachment.setUrl(imagePath);
        attachments.add(attachment);
        this.mHeadPhoto.setImages(attachments, 1, true);
    }


    public void onEvent(EzSinglePickerEvent event) {
        // Only events with requestCode 0 are handled; location is the index passed to
        // removeSingleImage.
        if (event.requestCode == 0) {
            int point = event.location;
            mHeadPhoto.removeSingleImage(point);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so the bus stops delivering events to this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
