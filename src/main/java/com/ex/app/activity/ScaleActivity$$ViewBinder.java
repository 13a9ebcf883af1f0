/*
 * Wires ScaleActivity's layout views into its fields and routes taps on the date row and the next
 * button to its myClick method. bind runs once per layout: it first lets the BaseActivity binder
 * attach the shared views, then looks up each view by id, casts it to the field's type and stores
 * it on the target. unbind clears the same fields, again after the parent binder, so the activity
 * stops holding views once the layout is released.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.ex.app.R;

public class ScaleActivity$$ViewBinder<T extends com.ex.app.activity.ScaleActivity> extends com.ex.app.activity.BaseActivity$$ViewBinder<T> {
  /**
   * Each lookup is required, so a layout that lacks any of these ids fails here rather than
   * leaving a null field to break later in onCreate.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Runs first so that fields declared on BaseActivity, which onCreate uses, are filled before
    // this class's own views.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    // ll_date is both stored as a field and given a click handler, so one lookup serves both.
    view = finder.findRequiredView(source, R.id.ll_date, "field 'll_date' and method 'myClick'");
    target.ll_date = finder.castView(view, R.id.ll_date, "field 'll_date'");
    // The debouncing listener drops rapid repeat taps before they reach myClick, which also
    // applies its own ClickFilter check.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.myClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.progress1, "field 'progress1'");
    target.progress1 = finder.castView(view, R.id.progress1, "field 'progress1'");
    view = finder.findRequiredView(source, R.id.txt_date, "field 'txt_date'");
    target.txt_date = finder.castView(view, R.id.txt_date, "field 'txt_date'");
    view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'");
    target.scrollview = finder.castView(view, R.id.scrollview, "field 'scrollview'");
    view = finder.findRequiredView(source, R.id.txt_patient_name, "field 'txt_patient_name'");
    target.txt_patient_name = finder.castView(view, R.id.txt_patient_name, "field 'txt_patient_name'");
    view = finder.findRequiredView(source, R.id.family_member_sex, "field 'family_member_sex'");
    target.family_member_sex = finder.castView(view, R.id.family_member_sex, "field 'family_member_sex'");
    view = finder.findRequiredView(source, R.id.txt_dise_level, "field 'txt_dise_level'");
    target.txt_dise_level = finder.castView(view, R.id.txt_dise_level, "field 'txt_dise_level'");
    view = finder.findRequiredView(source, R.id.age, "field 'age'");
    target.age = finder.castView(view, R.id.age, "field 'age'");
    view = finder.findRequiredView(source, R.id.txt_bd_register_id, "field 'txt_bd_register_id'");
    target.txt_bd_register_id = finder.castView(view, R.id.txt_bd_register_id, "field 'txt_bd_register_id'");
    view = finder.findRequiredView(source, R.id.txt_bd_case_id, "field 'txt_bd_case_id'");
    target.txt_bd_case_id = finder.castView(view, R.id.txt_bd_case_id, "field 'txt_bd_case_id'");
    view = finder.findRequiredView(source, R.id.ez_img_patient_avator, "field 'ez_img_patient_avator'");
    target.ez_img_patient_avator = finder.castView(view, R.id.ez_img_patient_avator, "field 'ez_img_patient_avator'");
    view = finder.findRequiredView(source, R.id.ll_patient_shotr_info, "field 'll_patient_shotr_info'");
    target.ll_patient_shotr_info = finder.castView(view, R.id.ll_patient_shotr_info, "field 'll_patient_shotr_info'");
    view = finder.findRequiredView(source, R.id.ll_scale_header, "field 'll_scale_header'");
    target.ll_scale_header = finder.castView(view, R.id.ll_scale_header, "field 'll_scale_header'");
    // The next button is looked up only to attach the click handler; no field keeps it, so unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btn_go_next, "method 'myClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.myClick(p0);
      }
    });
  }

  /**
   * Nulls only the fields this binder set; fields from BaseActivity are cleared by the parent
   * unbind.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.listview = null;
    target.ll_date = null;
    target.progress1 = null;
    target.txt_date = null;
    target.scrollview = null;
    target.txt_patient_name = null;
    target.family_member_sex = null;
    target.txt_dise_level = null;
    target.age = null;
    target.txt_bd_register_id = null;
    target.txt_bd_case_id = null;
    target.ez_img_patient_avator = null;
    target.ll_patient_shotr_info = null;
    target.ll_scale_header = null;
  }
}
