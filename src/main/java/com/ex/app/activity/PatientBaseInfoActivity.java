/*
 * Shows a patient's basic profile, reading every value from the static entity held by
 * PatientInfoActivity. onCreate inflates the layout, sets the title and hides the inherited divide
 * line, then calls setPatientData and passes the same entity to the short-info header view.
 * setPatientData shows or hides each row depending on whether its field has a value. One specific
 * package name gets a shorter set of rows and every other package a longer one. Any row that is
 * shown sets isNotEmpty, and that flag finally decides between the empty placeholder and the
 * scroll view.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.view.PatientShortInfoView;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.zone.model.EzDrupalTerm;
import com.ez08.module.zone.view.EzTagShowView;
import com.ez08.view.EzViewRootFrame;

import java.util.List;

public class PatientBaseInfoActivity extends BaseActivity {
    @Bind(R.id.ezviewrootframe)
    EzViewRootFrame ezViewRootFrame;//动态加载字段

    //静态加载字段
    @Bind(R.id.ll_my_disease)
    LinearLayout ll_my_disease;//既往史
    @Bind(R.id.ll_patient_allergy)
    LinearLayout ll_patient_allergy;//过敏史
    @Bind(R.id.ll_patient_contact_history)
    LinearLayout ll_patient_contact_history;//接触史
    @Bind(R.id.ll_patient_address)
    LinearLayout ll_patient_address;//居住地址
    @Bind(R.id.ll_patient_height)
    LinearLayout ll_patient_height;//身高
    @Bind(R.id.ll_patient_weight)
    LinearLayout ll_patient_weight;//体重
    @Bind(R.id.ll_patient_marriage)
    LinearLayout ll_patient_marriage;//婚育史
    @Bind(R.id.ll_patient_smoke)
    LinearLayout ll_patient_smoke;//吸烟
    @Bind(R.id.ll_patient_drink)
    LinearLayout ll_patient_drink;//喝酒
    @Bind(R.id.ll_patient_diet)
    LinearLayout ll_patient_diet;//饮食
    @Bind(R.id.ll_patient_sleep)
    LinearLayout ll_patient_sleep;//睡眠
    @Bind(R.id.ll_patient_defecation)
    LinearLayout ll_patient_defecation;//大小便
    @Bind(R.id.tag_patient_allergy)
    EzTagShowView tag_patient_allergy;//过敏史
    @Bind(R.id.tag_my_disease)
    EzTagShowView tag_my_disease;//既往史
    @Bind(R.id.tag_patient_contact_history)
    EzTagShowView tag_patient_contact_history;//接触
    @Bind(R.id.ll_patient_gerenshi)
    LinearLayout ll_patient_gerenshi;//个人史
    @Bind(R.id.tag_patient_gerenshi)
    EzTagShowView tag_patient_gerenshi;//个人史
    /**
     * Placeholder shown instead of the scroll view when no data row became visible.
     */
    @Bind(R.id.rl_empty)
    RelativeLayout rl_empty;
    /**
     * Holds all data rows; it is made visible only when at least one row was shown.
     */
    @Bind(R.id.scrollview)
    ScrollView scrollview;
    /**
     * Header view that receives the whole entity in onCreate rather than single fields.
     */
    @Bind(R.id.ll_patient_shotr_info)
    PatientShortInfoView ll_patient_shotr_info;
    /**
     * Three heading labels, written only in the branch for the specific package; otherwise they
     * keep whatever text they already have.
     */
    @Bind(R.id.txt_tag1_name)
    TextView txt_tag1_name;
    @Bind(R.id.txt_tag2_name)
    TextView txt_tag2_name;
    @Bind(R.id.txt_tag3_name)
    TextView txt_tag3_name;
    /**
     * Set to true by any row that becomes visible and never reset to false in this class, so a
     * second call to setPatientData cannot return to the empty state.
     */
    boolean isNotEmpty = false;


    /**
     * The bound view fields are used only after setContentView, which supplies the layout they
     * point into.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_base_info);
        setCustomTitle("个人基本资料");//标题
        divide_line.setVisibility(View.GONE);
        // If PatientInfoActivity.mainEntity is null, the first field read inside setPatientData
        // throws a NullPointerException that is caught there. No row is marked, so the empty
        // placeholder is shown.
        setPatientData(PatientInfoActivity.mainEntity);
        // Reads the static entity again rather than a local copy, so the header shows whatever
        // mainEntity holds at this moment.
        ll_patient_shotr_info.setContentData(PatientInfoActivity.mainEntity);
    }

    /**
     * 设置要显示的数据内容
     */
    public void setPatientData(EZDrupalEntity ent) {
        // Branches on the running app's package name. The specific package reads fewer text
        // fields, forces the lifestyle rows hidden and relabels the tag headings; every other
        // package checks each lifestyle field.
        if (getPackageName().equals("com.dorvitro.app")) {
            try {
                //居住地址
                String str = (String) ent.getSingleFieldValue("field_patient_address");
                // A text row counts as filled only when its value is non-null and non-empty. For
                // example, address "X", weight "" and height null show only the address row and
                // set isNotEmpty, so the scroll view is shown at the end. A value that is not a
                // String throws a ClassCastException, which the catch below does not handle.
                if (str != null && !str.isEmpty()) {
                    isNotEmpty = true;
                    ll_patient_address.setVisibility(View.VISIBLE);
                } else {
                    ll_patient_address.setVisibility(View.GONE);
                }
                //体重
                str = (String) ent.getSingleFieldValue("field_patient_weight");
                if (str != null && !str.isEmpty()) {
                    isNotEmpty = true;
                    ll_patient_weight.setVisibility(View.VISIBLE);
                } else {
                    ll_patient_weight.setVisibility(View.GONE);
                }
                //身高
                str = (String) ent.getSingleFieldValue("field_patient_height");
                if (str != null && !str.isEmpty()) {
                    isNotEmpty = true;
                    ll_patient_height.setVisibility(View.VISIBLE);
                } else {
                    ll_patient_height.setVisibility(View.GONE);
                }
                // In this branch these six rows are hidden without reading their fields, so they
                // never count toward isNotEmpty.
                ll_patient_marriage.setVisibility(View.GONE);
                ll_patient_smoke.setVisibility(View.GONE);
                ll_patient_drink.setVisibility(View.GONE);
                ll_patient_diet.setVisibility(View.GONE);
                ll_patient_sleep.setVisibility(View.GONE);
                ll_patient_defecation.setVisibility(View.GONE);
                //家族史
                List<EzDrupalTerm> terms = (List<EzDrupalTerm>) ent.getFiledValue("field_patient_history");
                // A term list counts as filled when it is non-null and has at least one element.
                // setVid passes the tag view the value of
                // WindowsActivity.field_teamconfig_history_vid and is called only for a filled
                // list.
                if (terms != null && terms.size() > 0) {
                    ll_my_disease.setVisibility(View.VISIBLE);
                    tag_my_disease.setVid(WindowsActivity.field_teamconfig_history_vid);
                    isNotEmpty = true;
                } else {
                    ll_my_disease.setVisibility(View.GONE);
                }
                // The labels are set whether or not their rows are visible; only this branch
                // renames the three tag headings.
                txt_tag1_name.setText("家族史");
                txt_tag2_name.setText("婚育史");
                txt_tag3_name.setText("既往史");
                //过敏史
                terms = (List<EzDrupalTerm>) ent.getFiledValue("field_patient_allergy");
                if (terms != null && terms.size() > 0) {
                    ll_patient_allergy.setVisibility(View.VISIBLE);
                    tag_patient_allergy.setVid(WindowsActivity.field_teamconfig_allergy_vid);
                    isNotEmpty = true;
                } else {
                    ll_patient_allergy.setVisibility(View.GONE);
                }
                //接触史
                terms = (List<EzDrupalTerm>) ent.getFiledValue("field_patient_contact_history");
                if (terms != null && terms.size() > 0) {
                    ll_patient_contact_history.setVisibility(View.VISIBLE);
                    isNotEmpty = true;
                    tag_patient_contact_history.setVid(WindowsActivity.field_teamconfig_contact_vid);
                } else {
                    ll_patient_contact_history.setVisibility(View.GONE);
                }
                //婚育史
                terms = (List<EzDrupalTerm>) ent.getFiledValue("field_patient_gerenshi");
                // Only this branch reads field_patient_gerenshi and shows its row. The other
                // branch never touches ll_patient_gerenshi or its tag view.
                if (terms != null && terms.size() > 0) {
                    ll_patient_gerenshi.setVisibility(View.VISIBLE);
                    isNotEmpty = true;
                    tag_patient_gerenshi.setVid(WindowsActivity.field_teamconfig_gerenshi_vid);
                } else {
                    ll_patient_gerenshi.setVisibility(View.GONE);
                }
                //动态字段
                ent.showFields(ezViewRootFrame);
            } catch (NullPointerException e) {
                // When this catch runs, the remaining rows and showFields are skipped. Rows
                // already made visible stay visible, and the empty check below still runs with
                // whatever isNotEmpty has reached.
                e.printStackTrace();
            }
        } else {
            // The other-package branch reads every lifestyle text field on its own and sets no tag
            // labels.
            try {
                //居住地址
                String str = (String) ent.getSingleFieldValue("field_patient_address");
                if (str != null && !str.isEmpty()) {
                    isNotEmpty = true;
                    ll_patient_address.setVisibility(View.VISIBLE);
                } else {
                    ll_patient_address.setVisibility(View.GONE);
                }
                //体重
                str = (String) ent.getSingleFieldValue("field_patient_weight");
                if (str != null && !str.isEmpty()) {
                    isNotEmpty = true;
                    ll_patient_weight.setVisibility(View.VISIBLE);
                } else {
                    ll_patient_weight.setVisibility(View.GONE);
                }
                //身高
                str = (String) ent.getSingleFieldValue("field_patient_height");
                if (str != null && !str.isEmpty()) {
                    isNotEmpty = true;
                    ll_patient_height.setVisibility(View.VISIBLE);
                } else {
                    ll_patient_height.setVisibility(View.GONE);
                }
                //婚育史
                str = (String) ent.getSingleFieldValue("field_patient_marriage");
                if (str != null && !str.isEmpty()) {
                    isNotEmpty = true;
                    ll_patient_marriage.setVisibility(View.VISIBLE);
                } else {
                    ll_patient_marriage.setVisibility(View.GONE);
                }
                //吸烟
                str = (String) ent.getSingleFieldValue("field_patient_smoke");
                if (str != null && !str.isEmpty()) {
                    isNotEmpty = true;
                    ll_patient_smoke.setVisibility(View.VISIBLE);
                } else {
                    ll_patient_smoke.setVisibility(View.GONE);
                }
                //喝酒
                str = (String) ent.getSingleFieldValue("field_patient_drink");
                if (str != null && !str.isEmpty()) {
                    isNotEmpty = true;
                    ll_patient_drink.setVisibility(View.VISIBLE);
                } else {
                    ll_patient_drink.setVisibility(View.GONE);
                }
                //饮食
                str = (String) ent.getSingleFieldValue("field_patient_diet");
                if (str != null && !str.isEmpty()) {
                    isNotEmpty = true;
                    ll_patient_diet.setVisibility(View.VISIBLE);
                } else {
                    ll_patient_diet.setVisibility(View.GONE);
                }
                //睡眠
                str = (String) ent.getSingleFieldValue("field_patient_sleep");
                if (str != null && !str.isEmpty()) {
                    isNotEmpty = true;
                    ll_patient_sleep.setVisibility(View.VISIBLE);
                } else {
                    ll_patient_sleep.setVisibility(View.GONE);
                }
                //大小便
                str = (String) ent.getSingleFieldValue("field_patient_defecation");
                if (str != null && !str.isEmpty()) {
                    isNotEmpty = true;
                    ll_patient_defecation.setVisibility(View.VISIBLE);
                } else {
                    ll_patient_defecation.setVisibility(View.GONE);
                }
                //既往史
                List<EzDrupalTerm> terms = (List<EzDrupalTerm>) ent.getFiledValue("field_patient_history");
                // The history, allergy and contact lists use the same non-empty rule and the same
                // setVid calls as in the first branch.
                if (terms != null && terms.size() > 0) {
                    ll_my_disease.setVisibility(View.VISIBLE);
                    tag_my_disease.setVid(WindowsActivity.field_teamconfig_history_vid);
                    isNotEmpty = true;
                } else {
                    ll_my_disease.setVisibility(View.GONE);
                }
                //过敏史
                terms = (List<EzDrupalTerm>) ent.getFiledValue("field_patient_allergy");
                if (terms != null && terms.size() > 0) {
                    ll_patient_allergy.setVisibility(View.VISIBLE);
                    tag_patient_allergy.setVid(WindowsActivity.field_teamconfig_allergy_vid);
                    isNotEmpty = true;
                } else {
                    ll_patient_allergy.setVisibility(View.GONE);
                }
                //接触史
                terms = (List<EzDrupalTerm>) ent.getFiledValue("field_patient_contact_history");
                if (terms != null && terms.size() > 0) {
                    ll_patient_contact_history.setVisibility(View.VISIBLE);
                    isNotEmpty = true;
                    tag_patient_contact_history.setVid(WindowsActivity.field_teamconfig_contact_vid);
                } else {
                    ll_patient_contact_history.setVisibility(View.GONE);
                }
                //动态字段
                ent.showFields(ezViewRootFrame);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Runs outside both try blocks, so it runs even after a caught exception. showFields never
        // sets isNotEmpty, so content drawn only by the dynamic fields still leaves the
        // placeholder shown and the scroll view hidden.
        if (!isNotEmpty) {
            rl_empty.setVisibility(View.VISIBLE);
            scrollview.setVisibility(View.GONE);
        } else {
            rl_empty.setVisibility(View.GONE);
            scrollview.setVisibility(View.VISIBLE);
        }
    }
}
