/*
 * Looks up each view this activity declares by its layout id through the ButterKnife finder, casts
 * it to the field's declared type and stores it on the target activity, then clears those same
 * fields on unbind. Both bind and unbind hand off to the BaseActivity binder first, so inherited
 * fields are handled before this class's own sixteen fields. The quoted text passed with each call
 * names the field and appears in the error the finder raises when a required view is absent or has
 * the wrong type.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ex.app.R;
import com.ex.app.view.AgeTextView;
import com.ex.app.view.LinearLayoutForListView;
import com.ez08.view.EzSimpleDraweeView;

public class SubsequentVisitNoEditActivity$$ViewBinder<T extends SubsequentVisitNoEditActivity> extends BaseActivity$$ViewBinder<T> {
  /**
   * source is the root that the finder searches. Every lookup here is required, so the layout set
   * by the activity must contain all sixteen ids or binding stops with an error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first so the fields declared in BaseActivity are set before this
    // class's own fields.
    super.bind(finder, target, source);

    // One local View is reused for every lookup. castView then converts it to the field's type,
    // for example AgeTextView for age or LinearLayoutForListView for listview_scale.
    View view;
    view = finder.findRequiredView(source, R.id.txt_fz_doctor, "field 'txt_fz_doctor'");
    target.txt_fz_doctor = finder.castView(view, R.id.txt_fz_doctor, "field 'txt_fz_doctor'");
    view = finder.findRequiredView(source, R.id.listview_scale, "field 'listview_scale'");
    target.listview_scale = finder.castView(view, R.id.listview_scale, "field 'listview_scale'");
    view = finder.findRequiredView(source, R.id.txt_date, "field 'txt_date'");
    target.txt_date = finder.castView(view, R.id.txt_date, "field 'txt_date'");
    view = finder.findRequiredView(source, R.id.txt_time, "field 'txt_time'");
    target.txt_time = finder.castView(view, R.id.txt_time, "field 'txt_time'");
    view = finder.findRequiredView(source, R.id.txt_bd_register_id, "field 'txt_bd_register_id'");
    target.txt_bd_register_id = finder.castView(view, R.id.txt_bd_register_id, "field 'txt_bd_register_id'");
    view = finder.findRequiredView(source, R.id.txt_bd_case_id, "field 'txt_bd_case_id'");
    target.txt_bd_case_id = finder.castView(view, R.id.txt_bd_case_id, "field 'txt_bd_case_id'");
    view = finder.findRequiredView(source, R.id.txt_patient_name, "field 'txt_patient_name'");
    target.txt_patient_name = finder.castView(view, R.id.txt_patient_name, "field 'txt_patient_name'");
    view = finder.findRequiredView(source, R.id.family_member_sex, "field 'family_member_sex'");
    target.family_member_sex = finder.castView(view, R.id.family_member_sex, "field 'family_member_sex'");
    view = finder.findRequiredView(source, R.id.txt_dise_level, "field 'txt_dise_level'");
    target.txt_dise_level = finder.castView(view, R.id.txt_dise_level, "field 'txt_dise_level'");
    view = finder.findRequiredView(source, R.id.age, "field 'age'");
    target.age = finder.castView(view, R.id.age, "field 'age'");
    view = finder.findRequiredView(source, R.id.ll_zhunbei, "field 'll_zhunbei'");
    target.ll_zhunbei = finder.castView(view, R.id.ll_zhunbei, "field 'll_zhunbei'");
    view = finder.findRequiredView(source, R.id.ez_img_patient_avator, "field 'ez_img_patient_avator'");
    target.ez_img_patient_avator = finder.castView(view, R.id.ez_img_patient_avator, "field 'ez_img_patient_avator'");
    view = finder.findRequiredView(source, R.id.txt_date_name, "field 'txt_date_name'");
    target.txt_date_name = finder.castView(view, R.id.txt_date_name, "field 'txt_date_name'");
    view = finder.findRequiredView(source, R.id.txt_time_name, "field 'txt_time_name'");
    target.txt_time_name = finder.castView(view, R.id.txt_time_name, "field 'txt_time_name'");
    view = finder.findRequiredView(source, R.id.txt_doctor_name, "field 'txt_doctor_name'");
    target.txt_doctor_name = finder.castView(view, R.id.txt_doctor_name, "field 'txt_doctor_name'");
    view = finder.findRequiredView(source, R.id.et_remark, "field 'et_remark'");
    target.et_remark = finder.castView(view, R.id.et_remark, "field 'et_remark'");
  }

  /**
   * Nulls every field that bind assigned, so the activity keeps no view references after
   * unbinding. The parent clears its own fields first.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.txt_fz_doctor = null;
    target.listview_scale = null;
    target.txt_date = null;
    target.txt_time = null;
    target.txt_bd_register_id = null;
    target.txt_bd_case_id = null;
    target.txt_patient_name = null;
    target.family_member_sex = null;
    target.txt_dise_level = null;
    target.age = null;
    target.ll_zhunbei = null;
    target.ez_img_patient_avator = null;
    target.txt_date_name = null;
    target.txt_time_name = null;
    target.txt_doctor_name = null;
    target.et_remark = null;
  }
}
