/*
 * Fills a patient summary card from an EZDrupalEntity given to setContentData. It first binds the
 * child views by id, then initPatientInfo fills them from three sources: the "short_info"
 * sub-entity (level, name, birthday, gender), the "bd_info" sub-entity (case and register numbers)
 * and the main entity's raw JSON (avatar URI). Whether the level badge and the right-hand number
 * block are shown depends on which values are non-empty. A package-name and login check runs last
 * and can hide the register row after everything else is set.
 */
package com.ex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.utils.UserUtil;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.view.EzSimpleDraweeView;
import com.ez08.view.EzViewRootFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientShortInfoView extends EzViewRootFrame {

    TextView txt_case_text;
    TextView txt_patient_name;
    TextView family_member_sex;
    TextView txt_dise_level;
    AgeTextView age;
    TextView txt_bd_register_id;
    LinearLayout ll_short_right_info;
    TextView txt_bd_case_id;
    EzSimpleDraweeView ez_img_patient_avator;
    LinearLayout ll_bd_register;
    LinearLayout ll_bd_case;

    /**
     * Entity from the most recent setContentData call; patientNid holds its "id" field.
     */
    EZDrupalEntity mainEntity;
    private String patientNid;

    /**
     * Kept by every constructor so that initPatientInfo can compare the app package name at the
     * end.
     */
    Context mContext;

    public PatientShortInfoView(Context context) {
        super(context);
        this.mContext = context;
    }

    public PatientShortInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public PatientShortInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * Looks the children up again on each call, so it only works once the layout holding these ids
     * is part of this view. data must be an EZDrupalEntity, or the cast in initPatientInfo throws
     * ClassCastException.
     */
    @Override
    public void setContentData(Object data) {
        txt_case_text = (TextView) findViewById(R.id.txt_case_text);
        txt_patient_name = (TextView) findViewById(R.id.txt_patient_name);
        family_member_sex = (TextView) findViewById(R.id.family_member_sex);
        txt_dise_level = (TextView) findViewById(R.id.txt_dise_level);
        age = (AgeTextView) findViewById(R.id.age);
        txt_bd_register_id = (TextView) findViewById(R.id.txt_bd_register_id);
        ll_short_right_info = (LinearLayout) findViewById(R.id.ll_short_right_info);
        txt_bd_case_id = (TextView) findViewById(R.id.txt_bd_case_id);
        ez_img_patient_avator = (EzSimpleDraweeView) findViewById(R.id.ez_img_patient_avator);
        ll_bd_register = (LinearLayout) findViewById(R.id.ll_bd_register);
        ll_bd_case = (LinearLayout) findViewById(R.id.ll_bd_case);

        initPatientInfo(data);
    }

    private void initPatientInfo(Object data) {

        // A null data makes the next line throw NullPointerException.
        mainEntity = (EZDrupalEntity) data;
        patientNid = (String) mainEntity.getSingleFieldValue("id");
        EZDrupalEntity shortInfoEntity = mainEntity.getFieldEntity("short_info");

        MapItem itempatientMapitem = new MapItem();
        if (shortInfoEntity != null) {
            itempatientMapitem.setMap(shortInfoEntity.getFields());
        }

        // A missing short_info becomes an empty map, so the lookups below return null instead of
        // throwing. The name, birthday and gender views then receive null.
        Map<String, Object> shortInfoFields = shortInfoEntity != null
                ? shortInfoEntity.getFields() : new HashMap<String, Object>();

        //设置患者疾病等级
        String field_bd_identify = (String) shortInfoFields.get("field_bd_identify");
        // Three specific level values each pick a background drawable. Any other non-empty value
        // is still shown but keeps whatever background the view already had.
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

        //设置患者姓名、性别、年龄
        String field_patient_name = (String) shortInfoFields.get("field_patient_name");
        txt_patient_name.setText(field_patient_name);
        String field_patient_birthday = (String) shortInfoFields.get("field_patient_birthday");
        age.setText(field_patient_birthday);
        String field_patient_gender = (String) shortInfoFields.get("field_patient_gender");
        family_member_sex.setText(field_patient_gender);

        //设置患者登记号 存档号
        EZDrupalEntity bdEzDrupalEntity = mainEntity.getFieldEntity("bd_info");
        if (bdEzDrupalEntity != null) {
            String fieldBdIsagree = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_isagree");
            String bdId = (String) bdEzDrupalEntity.getSingleFieldValue("id");
            String field_bd_case_id = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_case_id");
            String field_bd_register_id = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_register_id");
            String field_bd_case_num = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_case_num");
            String field_bd_register_num = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_register_num");
            // The *_num fields override the *_id fields when non-empty. For example, with case_id
            // "A1" and case_num "B2", the view shows "B2".
            if (field_bd_case_num != null && !field_bd_case_num.isEmpty()) {
                field_bd_case_id = field_bd_case_num;
            }
            if (field_bd_register_num != null && !field_bd_register_num.isEmpty()) {
                field_bd_register_id = field_bd_register_num;
            }

            // ll_short_right_info becomes visible if either number is present. It goes GONE only
            // when both are empty, and that decision is made in the else branch of the register
            // check.
            if (field_bd_case_id != null && !field_bd_case_id.isEmpty()) {
                txt_bd_case_id.setText(field_bd_case_id);
                ll_short_right_info.setVisibility(View.VISIBLE);
                ll_bd_case.setVisibility(View.VISIBLE);
            } else {
                ll_bd_case.setVisibility(View.GONE);
            }

            if (field_bd_register_id != null && !field_bd_register_id.isEmpty()) {
                txt_bd_register_id.setText(field_bd_register_id);
                ll_short_right_info.setVisibility(View.VISIBLE);
                ll_bd_register.setVisibility(View.VISIBLE);
            } else {
                ll_bd_register.setVisibility(View.GONE);
                if (field_bd_case_id != null && !field_bd_case_id.isEmpty()) {
                    ll_short_right_info.setVisibility(View.VISIBLE);
                } else {
                    ll_short_right_info.setVisibility(View.GONE);
                }
            }

        } else {
            // Without bd_info the whole block is hidden, and ll_bd_case and ll_bd_register keep
            // whatever visibility they had before.
            ll_short_right_info.setVisibility(View.GONE);
        }

        //图片
        try {
            // The avatar comes from the raw JSON under field_patient_avator.und. A missing key
            // raises JSONException and a value of another type raises ClassCastException. Both are
            // only logged, and the avatar stays as it was.
            JSONObject jsonObject = new JSONObject(mainEntity.getJson());
            JSONObject avatorObject = (JSONObject) jsonObject.get("field_patient_avator");
            JSONArray jsonArray = (JSONArray) avatorObject.get("und");
            ArrayList<String> mImgUrls = new ArrayList<>();
            // Entries are applied in order, so when several carry usable URIs the last one ends up
            // on the image view. A malformed entry is logged and skipped without stopping the
            // loop.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String url = object.getString("uri");
                    // A URI containing "http" is used directly. One containing "public" has its
                    // first nine characters dropped and the rest appended to
                    // EZGlobalProperties.IMAGE_URL. Any other URI is ignored.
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
        //该包名下以患者身份登录时隐藏存档号
        if (mContext.getPackageName().equals("com.dorvitro.app") && UserUtil.isPatientLogin()) {
            ll_bd_register.setVisibility(View.GONE);
        }

    }


}
