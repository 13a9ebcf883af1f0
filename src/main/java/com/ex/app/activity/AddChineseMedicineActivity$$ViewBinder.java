/*
 * Binds the prescription screen's layout to AddChineseMedicineActivity's fields and its single
 * click handler. bind lets the parent binder run first, then finds each view by resource id in
 * source, casts it to the type of the matching field and stores it on the target. It also routes
 * clicks from five views to target.myClick. unbind runs the parent's unbind and then nulls the
 * same eighteen fields that bind filled, so the two field lists must be kept in step whenever the
 * layout changes.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;

public class AddChineseMedicineActivity$$ViewBinder<T extends com.ex.app.activity.AddChineseMedicineActivity> extends com.ex.app.activity.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The superclass binder fills the fields that BaseActivity declares before this class fills
    // its own.
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with an error that quotes the description string when the id is not
    // in source. castView then casts the view to the field's declared type, for example
    // AgeTextView for age, so a layout widget of another type fails at this step instead.
    view = finder.findRequiredView(source, R.id.txt_date, "field 'txt_date'");
    target.txt_date = finder.castView(view, R.id.txt_date, "field 'txt_date'");
    view = finder.findRequiredView(source, R.id.et_new_doctor, "field 'et_new_doctor'");
    target.et_new_doctor = finder.castView(view, R.id.et_new_doctor, "field 'et_new_doctor'");
    view = finder.findRequiredView(source, R.id.et_remark, "field 'et_remark'");
    target.et_remark = finder.castView(view, R.id.et_remark, "field 'et_remark'");
    view = finder.findRequiredView(source, R.id.txt_chengfang, "field 'txt_chengfang'");
    target.txt_chengfang = finder.castView(view, R.id.txt_chengfang, "field 'txt_chengfang'");
    view = finder.findRequiredView(source, R.id.txt_is_changed, "field 'txt_is_changed'");
    target.txt_is_changed = finder.castView(view, R.id.txt_is_changed, "field 'txt_is_changed'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.recyclerview = finder.castView(view, R.id.recyclerview, "field 'recyclerview'");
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
    view = finder.findRequiredView(source, R.id.rg_usage, "field 'rg_usage'");
    target.rg_usage = finder.castView(view, R.id.rg_usage, "field 'rg_usage'");
    view = finder.findRequiredView(source, R.id.rg_period, "field 'rg_period'");
    target.rg_period = finder.castView(view, R.id.rg_period, "field 'rg_period'");
    view = finder.findRequiredView(source, R.id.rg_time, "field 'rg_time'");
    target.rg_time = finder.castView(view, R.id.rg_time, "field 'rg_time'");
    view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'");
    target.scrollview = finder.castView(view, R.id.scrollview, "field 'scrollview'");
    view = finder.findRequiredView(source, R.id.et_volume, "field 'et_volume'");
    target.et_volume = finder.castView(view, R.id.et_volume, "field 'et_volume'");
    // ll_date is not kept in any field; only its click is wired. The "method 'myClick'" text
    // identifies which binding needed the view if it is missing.
    view = finder.findRequiredView(source, R.id.ll_date, "method 'myClick'");
    // DebouncingOnClickListener suppresses a rapid repeat click before doClick runs. For four of
    // these views, myClick also filters clicks through ClickFilter.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // All five listeners pass the clicked view itself, so myClick can choose its action by
        // switching on view.getId().
        target.myClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_choose_doctor, "method 'myClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.myClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_choose_chengfang, "method 'myClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.myClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_choose_medicine, "method 'myClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.myClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_go_next, "method 'myClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.myClick(p0);
      }
    });
  }

  /**
   * Clearing the fields drops references to views the activity no longer shows. Any field added to
   * bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.txt_date = null;
    target.et_new_doctor = null;
    target.et_remark = null;
    target.txt_chengfang = null;
    target.txt_is_changed = null;
    target.recyclerview = null;
    target.txt_patient_name = null;
    target.family_member_sex = null;
    target.txt_dise_level = null;
    target.age = null;
    target.txt_bd_register_id = null;
    target.txt_bd_case_id = null;
    target.ez_img_patient_avator = null;
    target.rg_usage = null;
    target.rg_period = null;
    target.rg_time = null;
    target.scrollview = null;
    target.et_volume = null;
  }
}
