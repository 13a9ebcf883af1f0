/*
 * Wires EditOutVisitActivity's layout into its fields and routes its clicks. bind looks up each
 * required view by id in source, casts it into the matching field of the target, and gives five
 * views a debouncing click listener that forwards to target.myClick: the switch, the three session
 * buttons and the save button. unbind clears the same fourteen fields after the superclass has
 * cleared its own. bind must run after the activity's content view exists, because every lookup
 * here is a required one.
 */
package com.ex.app.activity;

import android.view.View;

import com.ex.app.R;

public class EditOutVisitActivity$$ViewBinder<T extends com.ex.app.activity.EditOutVisitActivity> extends com.ex.app.activity.BaseActivity$$ViewBinder<T> {
  /**
   * The superclass binding runs first, so views declared for the base activity are bound before
   * these. Each later pair of lines finds a view and then casts it to the field's declared type.
   * The quoted text names the field in the failure message if the view is absent or has the wrong
   * type.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.img_patient_avator, "field 'img_patient_avator'");
    target.img_patient_avator = finder.castView(view, R.id.img_patient_avator, "field 'img_patient_avator'");
    view = finder.findRequiredView(source, R.id.txt_doctor_name, "field 'txt_doctor_name'");
    target.txt_doctor_name = finder.castView(view, R.id.txt_doctor_name, "field 'txt_doctor_name'");
    view = finder.findRequiredView(source, R.id.et_am_total, "field 'et_am_total'");
    target.et_am_total = finder.castView(view, R.id.et_am_total, "field 'et_am_total'");
    view = finder.findRequiredView(source, R.id.et_pm_total, "field 'et_pm_total'");
    target.et_pm_total = finder.castView(view, R.id.et_pm_total, "field 'et_pm_total'");
    view = finder.findRequiredView(source, R.id.et_night_total, "field 'et_night_total'");
    target.et_night_total = finder.castView(view, R.id.et_night_total, "field 'et_night_total'");
    view = finder.findRequiredView(source, R.id.et_am_num, "field 'et_am_num'");
    target.et_am_num = finder.castView(view, R.id.et_am_num, "field 'et_am_num'");
    view = finder.findRequiredView(source, R.id.et_pm_num, "field 'et_pm_num'");
    target.et_pm_num = finder.castView(view, R.id.et_pm_num, "field 'et_pm_num'");
    view = finder.findRequiredView(source, R.id.et_night_num, "field 'et_night_num'");
    target.et_night_num = finder.castView(view, R.id.et_night_num, "field 'et_night_num'");
    view = finder.findRequiredView(source, R.id.txt_week, "field 'txt_week'");
    target.txt_week = finder.castView(view, R.id.txt_week, "field 'txt_week'");
    view = finder.findRequiredView(source, R.id.txt_date, "field 'txt_date'");
    target.txt_date = finder.castView(view, R.id.txt_date, "field 'txt_date'");
    // The switch is both stored and given a listener, so its description names both uses. Its
    // clicks reach myClick, but toggling it is handled by the checked-change listener the activity
    // adds in onCreate.
    view = finder.findRequiredView(source, R.id.sb_switch, "field 'sb_switch' and method 'myClick'");
    target.sb_switch = finder.castView(view, R.id.sb_switch, "field 'sb_switch'");
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick. Every
    // forwarded click lands in the same myClick, which tells the views apart by id.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bt_am, "field 'bt_am' and method 'myClick'");
    target.bt_am = finder.castView(view, R.id.bt_am, "field 'bt_am'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bt_pm, "field 'bt_pm' and method 'myClick'");
    target.bt_pm = finder.castView(view, R.id.bt_pm, "field 'bt_pm'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bt_night, "field 'bt_night' and method 'myClick'");
    target.bt_night = finder.castView(view, R.id.bt_night, "field 'bt_night'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.myClick(p0);
        }
      });
    // The save button only gets a listener and no field, so unbind has nothing of its own to clear
    // for it.
    view = finder.findRequiredView(source, R.id.btn_go_next, "method 'myClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.myClick(p0);
        }
      });
  }

  /**
   * Only the fields are cleared here. The anonymous listeners stay on the views and keep a
   * reference to target for as long as those views live.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.img_patient_avator = null;
    target.txt_doctor_name = null;
    target.et_am_total = null;
    target.et_pm_total = null;
    target.et_night_total = null;
    target.et_am_num = null;
    target.et_pm_num = null;
    target.et_night_num = null;
    target.txt_week = null;
    target.txt_date = null;
    target.sb_switch = null;
    target.bt_am = null;
    target.bt_pm = null;
    target.bt_night = null;
  }
}
