/*
 * Binds the views in PatientInfoActivity's layout to its fields and routes clicks to its click
 * handler. bind first lets the BaseActivity binder fill the inherited fields. It then looks up
 * each id in source, casts the view to the field's declared type and stores it. Views with a click
 * binding also get a listener that forwards to the target's single myClick method. unbind undoes
 * this in the same order, parent first, then setting to null each field that bind assigned here,
 * so bind must run on a target before its fields are read.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;

/**
 * Typed on the concrete activity so every field and myClick can be reached directly; these
 * assignments compile only because the bound fields are not private in PatientInfoActivity.
 */
public class PatientInfoActivity$$ViewBinder<T extends com.ex.app.activity.PatientInfoActivity> extends com.ex.app.activity.BaseActivity$$ViewBinder<T> {
  /**
   * source is the object that finder searches for views, and target is the activity whose fields
   * get filled; the two may differ, which is why both are passed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Runs the parent binder first, so views declared in BaseActivity are bound before this
    // class's; dropping it would leave the inherited fields unset.
    super.bind(finder, target, source);

    // One local is reused for every lookup. Each listener captures target, which is declared
    // final, and not this local, so reassigning it does not change which object receives clicks.
    View view;
    // findRequiredView throws an exception carrying this description when the id is absent from
    // source, so a layout missing any of these ids fails at bind time instead of leaving a null
    // field.
    view = finder.findRequiredView(source, R.id.ezviewrootframe, "field 'ezViewRootFrame'");
    // castView casts to the field's declared type, inferred from the assignment; a view of another
    // type fails here with the same description in the message.
    target.ezViewRootFrame = finder.castView(view, R.id.ezviewrootframe, "field 'ezViewRootFrame'");
    view = finder.findRequiredView(source, R.id.txt_patient_name, "field 'txt_patient_name'");
    target.txt_patient_name = finder.castView(view, R.id.txt_patient_name, "field 'txt_patient_name'");
    view = finder.findRequiredView(source, R.id.family_member_sex, "field 'family_member_sex'");
    target.family_member_sex = finder.castView(view, R.id.family_member_sex, "field 'family_member_sex'");
    view = finder.findRequiredView(source, R.id.txt_bd_diagnose, "field 'txt_bd_diagnose'");
    target.txt_bd_diagnose = finder.castView(view, R.id.txt_bd_diagnose, "field 'txt_bd_diagnose'");
    // The id and field named view are unrelated to the local variable view used for lookups;
    // target.view is the activity's field.
    view = finder.findRequiredView(source, R.id.view, "field 'view'");
    // Assigned without castView because the field accepts any View, so no type check is needed;
    // divide_line further down is handled the same way.
    target.view = view;
    view = finder.findRequiredView(source, R.id.age, "field 'age'");
    target.age = finder.castView(view, R.id.age, "field 'age'");
    view = finder.findRequiredView(source, R.id.ez_img_patient_avator, "field 'ez_img_patient_avator'");
    target.ez_img_patient_avator = finder.castView(view, R.id.ez_img_patient_avator, "field 'ez_img_patient_avator'");
    view = finder.findRequiredView(source, R.id.ll_near_medicine, "field 'll_near_medicine'");
    target.ll_near_medicine = finder.castView(view, R.id.ll_near_medicine, "field 'll_near_medicine'");
    view = finder.findRequiredView(source, R.id.ll_xiyao, "field 'll_xiyao'");
    target.ll_xiyao = finder.castView(view, R.id.ll_xiyao, "field 'll_xiyao'");
    view = finder.findRequiredView(source, R.id.attachement_xiyao, "field 'attachement_xiyao'");
    target.attachement_xiyao = finder.castView(view, R.id.attachement_xiyao, "field 'attachement_xiyao'");
    view = finder.findRequiredView(source, R.id.ll_zhongyao, "field 'll_zhongyao'");
    target.ll_zhongyao = finder.castView(view, R.id.ll_zhongyao, "field 'll_zhongyao'");
    view = finder.findRequiredView(source, R.id.attachement_zhongyao, "field 'attachement_zhongyao'");
    target.attachement_zhongyao = finder.castView(view, R.id.attachement_zhongyao, "field 'attachement_zhongyao'");
    view = finder.findRequiredView(source, R.id.ll_zhongchengyao, "field 'll_zhongchengyao'");
    target.ll_zhongchengyao = finder.castView(view, R.id.ll_zhongchengyao, "field 'll_zhongchengyao'");
    view = finder.findRequiredView(source, R.id.attachement_zhongchengyao, "field 'attachement_zhongchengyao'");
    target.attachement_zhongchengyao = finder.castView(view, R.id.attachement_zhongchengyao, "field 'attachement_zhongchengyao'");
    view = finder.findRequiredView(source, R.id.refreshLayout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refreshLayout, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.bt_add_visit, "field 'bt_add_visit'");
    target.bt_add_visit = finder.castView(view, R.id.bt_add_visit, "field 'bt_add_visit'");
    // The description names both the field and the method because this one view is stored and also
    // routed to myClick, so the error for a missing id tells which bindings needed it.
    view = finder.findRequiredView(source, R.id.ll_patient_add_visit, "field 'll_patient_add_visit' and method 'myClick'");
    target.ll_patient_add_visit = finder.castView(view, R.id.ll_patient_add_visit, "field 'll_patient_add_visit'");
    // DebouncingOnClickListener ignores a click that comes before its posted re-enable runs on the
    // main thread, so a fast double tap does not call myClick twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // Every click binding in this class calls the same myClick with the clicked view.
          // myClick therefore has to branch on the view itself, and any clickable view added here
          // must also be handled there.
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txt_left_sub, "field 'txt_left_sub'");
    target.txt_left_sub = finder.castView(view, R.id.txt_left_sub, "field 'txt_left_sub'");
    view = finder.findRequiredView(source, R.id.txt_right_sub, "field 'txt_right_sub'");
    target.txt_right_sub = finder.castView(view, R.id.txt_right_sub, "field 'txt_right_sub'");
    view = finder.findRequiredView(source, R.id.ll_sub_info, "field 'll_sub_info' and method 'myClick'");
    target.ll_sub_info = finder.castView(view, R.id.ll_sub_info, "field 'll_sub_info'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_contacts, "field 'll_contacts'");
    target.ll_contacts = finder.castView(view, R.id.ll_contacts, "field 'll_contacts'");
    view = finder.findRequiredView(source, R.id.ll_buttom_bt_report, "field 'll_buttom_bt_report'");
    target.ll_buttom_bt_report = finder.castView(view, R.id.ll_buttom_bt_report, "field 'll_buttom_bt_report'");
    view = finder.findRequiredView(source, R.id.ll_buttom, "field 'll_buttom'");
    target.ll_buttom = finder.castView(view, R.id.ll_buttom, "field 'll_buttom'");
    view = finder.findRequiredView(source, R.id.ll_buttom_bt, "field 'll_buttom_bt'");
    target.ll_buttom_bt = finder.castView(view, R.id.ll_buttom_bt, "field 'll_buttom_bt'");
    view = finder.findRequiredView(source, R.id.ll_doctor_report_buttom, "field 'll_doctor_report_buttom'");
    target.ll_doctor_report_buttom = finder.castView(view, R.id.ll_doctor_report_buttom, "field 'll_doctor_report_buttom'");
    view = finder.findRequiredView(source, R.id.txt_report, "field 'txt_report' and method 'myClick'");
    target.txt_report = finder.castView(view, R.id.txt_report, "field 'txt_report'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txt_bd_register_id, "field 'txt_bd_register_id'");
    target.txt_bd_register_id = finder.castView(view, R.id.txt_bd_register_id, "field 'txt_bd_register_id'");
    view = finder.findRequiredView(source, R.id.txt_bd_case_id, "field 'txt_bd_case_id'");
    target.txt_bd_case_id = finder.castView(view, R.id.txt_bd_case_id, "field 'txt_bd_case_id'");
    view = finder.findRequiredView(source, R.id.ll_short_right_info, "field 'll_short_right_info'");
    target.ll_short_right_info = finder.castView(view, R.id.ll_short_right_info, "field 'll_short_right_info'");
    view = finder.findRequiredView(source, R.id.ll_bd_register, "field 'll_bd_register'");
    target.ll_bd_register = finder.castView(view, R.id.ll_bd_register, "field 'll_bd_register'");
    view = finder.findRequiredView(source, R.id.ll_bd_case, "field 'll_bd_case'");
    target.ll_bd_case = finder.castView(view, R.id.ll_bd_case, "field 'll_bd_case'");
    view = finder.findRequiredView(source, R.id.divide_line, "field 'divide_line'");
    target.divide_line = view;
    view = finder.findRequiredView(source, R.id.txt_dise_level, "field 'txt_dise_level'");
    target.txt_dise_level = finder.castView(view, R.id.txt_dise_level, "field 'txt_dise_level'");
    view = finder.findRequiredView(source, R.id.txt_doctor_grade, "field 'txt_doctor_grade'");
    target.txt_doctor_grade = finder.castView(view, R.id.txt_doctor_grade, "field 'txt_doctor_grade'");
    view = finder.findRequiredView(source, R.id.ll_attending_doctor, "field 'll_attending_doctor'");
    target.ll_attending_doctor = finder.castView(view, R.id.ll_attending_doctor, "field 'll_attending_doctor'");
    view = finder.findRequiredView(source, R.id.img_doctor_avator, "field 'img_doctor_avator'");
    target.img_doctor_avator = finder.castView(view, R.id.img_doctor_avator, "field 'img_doctor_avator'");
    view = finder.findRequiredView(source, R.id.txt_patient_team_setting, "field 'txt_patient_team_setting'");
    target.txt_patient_team_setting = finder.castView(view, R.id.txt_patient_team_setting, "field 'txt_patient_team_setting'");
    view = finder.findRequiredView(source, R.id.txt_add_case, "field 'txt_add_case' and method 'myClick'");
    target.txt_add_case = finder.castView(view, R.id.txt_add_case, "field 'txt_add_case'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txt_isshow_home, "field 'txt_isshow_home' and method 'myClick'");
    target.txt_isshow_home = finder.castView(view, R.id.txt_isshow_home, "field 'txt_isshow_home'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txt_edit, "field 'txt_edit' and method 'myClick'");
    target.txt_edit = finder.castView(view, R.id.txt_edit, "field 'txt_edit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txt_edit_attend_doctor, "field 'txt_edit_attend_doctor'");
    target.txt_edit_attend_doctor = finder.castView(view, R.id.txt_edit_attend_doctor, "field 'txt_edit_attend_doctor'");
    view = finder.findRequiredView(source, R.id.txt_add_record, "field 'txt_add_record' and method 'myClick'");
    target.txt_add_record = finder.castView(view, R.id.txt_add_record, "field 'txt_add_record'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txt_case_text, "field 'txt_case_text'");
    target.txt_case_text = finder.castView(view, R.id.txt_case_text, "field 'txt_case_text'");
    view = finder.findRequiredView(source, R.id.ll_medical_team, "field 'll_medical_team' and method 'myClick'");
    target.ll_medical_team = finder.castView(view, R.id.ll_medical_team, "field 'll_medical_team'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_patient_contacts, "field 'll_patient_contacts'");
    target.ll_patient_contacts = finder.castView(view, R.id.ll_patient_contacts, "field 'll_patient_contacts'");
    view = finder.findRequiredView(source, R.id.ll_container_table, "field 'll_container_table'");
    target.ll_container_table = finder.castView(view, R.id.ll_container_table, "field 'll_container_table'");
    view = finder.findRequiredView(source, R.id.ll_checklist, "field 'll_checklist'");
    target.ll_checklist = finder.castView(view, R.id.ll_checklist, "field 'll_checklist'");
    // Only a listener is attached here and no field is stored, so unbind has nothing to clear for
    // this id or for the five that follow.
    view = finder.findRequiredView(source, R.id.txt_edit_report, "method 'myClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_doctor_report_agree, "method 'myClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_doctor_report_reject, "method 'myClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_doctor_report_neglect, "method 'myClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_patient_record, "method 'myClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_patient_ziliao, "method 'myClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.myClick(p0);
        }
      });
  }

  /**
   * Reverses bind for the target; afterwards every field listed here reads as null, and the
   * listeners set on the views are not removed by this method.
   */
  @Override public void unbind(T target) {
    // Parent fields are cleared first, in the same order bind used.
    super.unbind(target);

    // Each field assigned in bind is set back to null, dropping the activity's references to its
    // views; the six listener-only ids have no field and do not appear here.
    target.ezViewRootFrame = null;
    target.txt_patient_name = null;
    target.family_member_sex = null;
    target.txt_bd_diagnose = null;
    target.view = null;
    target.age = null;
    target.ez_img_patient_avator = null;
    target.ll_near_medicine = null;
    target.ll_xiyao = null;
    target.attachement_xiyao = null;
    target.ll_zhongyao = null;
    target.attachement_zhongyao = null;
    target.ll_zhongchengyao = null;
    target.attachement_zhongchengyao = null;
    target.refreshLayout = null;
    target.bt_add_visit = null;
    target.ll_patient_add_visit = null;
    target.txt_left_sub = null;
    target.txt_right_sub = null;
    target.ll_sub_info = null;
    target.ll_contacts = null;
    target.ll_buttom_bt_report = null;
    target.ll_buttom = null;
    target.ll_buttom_bt = null;
    target.ll_doctor_report_buttom = null;
    target.txt_report = null;
    target.txt_bd_register_id = null;
    target.txt_bd_case_id = null;
    target.ll_short_right_info = null;
    target.ll_bd_register = null;
    target.ll_bd_case = null;
    target.divide_line = null;
    target.txt_dise_level = null;
    target.txt_doctor_grade = null;
    target.ll_attending_doctor = null;
    target.img_doctor_avator = null;
    target.txt_patient_team_setting = null;
    target.txt_add_case = null;
    target.txt_isshow_home = null;
    target.txt_edit = null;
    target.txt_edit_attend_doctor = null;
    target.txt_add_record = null;
    target.txt_case_text = null;
    target.ll_medical_team = null;
    target.ll_patient_contacts = null;
    target.ll_container_table = null;
    target.ll_checklist = null;
  }
}
