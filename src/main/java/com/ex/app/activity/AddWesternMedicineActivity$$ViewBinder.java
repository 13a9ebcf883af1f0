/*
 * Binds the views of AddWesternMedicineActivity after the superclass binding has run. bind looks
 * up ten views by id and casts each into the matching field on target. It also attaches debouncing
 * click listeners to four more ids, and each one forwards to target.myClick. unbind clears the
 * same ten fields after calling the superclass unbind. bind must run after the layout is set,
 * because every lookup is required and fails when the id is missing from source.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;
import com.ex.app.view.AgeTextView;
import com.ez08.view.EzSimpleDraweeView;
import com.ez08.view.EzTableView;

// Generated code from Butter Knife. Do not modify!
public class AddWesternMedicineActivity$$ViewBinder<T extends com.ex.app.activity.AddWesternMedicineActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Binds the fields declared by the superclass first; unbind follows the same order by calling
    // super before clearing this class's fields.
    super.bind(finder, target, source);

    View view;
    // Each pair resolves a view once and then casts it to the field's declared type; the quoted
    // text only labels the error raised when the id is absent or the cast fails.
    view = finder.findRequiredView(source, R.id.txt_date, "field 'txt_date'");
    target.txt_date = finder.castView(view, R.id.txt_date, "field 'txt_date'");
    view = finder.findRequiredView(source, R.id.et_new_doctor, "field 'et_new_doctor'");
    target.et_new_doctor = finder.castView(view, R.id.et_new_doctor, "field 'et_new_doctor'");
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
    // These four ids are looked up only to attach listeners and are never stored. All of them
    // route to the same myClick, which switches on the view id, and the debouncing wrapper drops
    // repeated taps that come in quick succession.
    view = finder.findRequiredView(source, R.id.ll_date, "method 'myClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txt_choose_doctor, "method 'myClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txt_add_medicine, "method 'myClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_go_next, "method 'myClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.myClick(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only the ten stored fields are nulled; the click listeners attached in bind stay on their
    // views.
    target.txt_date = null;
    target.et_new_doctor = null;
    target.recyclerview = null;
    target.txt_patient_name = null;
    target.family_member_sex = null;
    target.txt_dise_level = null;
    target.age = null;
    target.txt_bd_register_id = null;
    target.txt_bd_case_id = null;
    target.ez_img_patient_avator = null;
  }
}
