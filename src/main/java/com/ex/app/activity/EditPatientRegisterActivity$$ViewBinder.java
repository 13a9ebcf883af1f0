/*
 * Binds EditPatientRegisterActivity's two edit boxes, the register-number row and the patient
 * summary view, and wires the save button to myClick. It runs the base binder first, then does a
 * required lookup and cast for each field, and on unbind calls the base unbind before clearing the
 * fields.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;
import com.ex.app.view.PatientShortInfoView;

public class EditPatientRegisterActivity$$ViewBinder<T extends com.ex.app.activity.EditPatientRegisterActivity> extends com.ex.app.activity.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.et_case_id, "field 'et_case_id'");
    target.et_case_id = (EditText) finder.castView(view, R.id.et_case_id, "field 'et_case_id'");
    view = (View) finder.findRequiredView(source, R.id.et_register_id, "field 'et_register_id'");
    target.et_register_id = (EditText) finder.castView(view, R.id.et_register_id, "field 'et_register_id'");
    // rl_register_id is bound as a field so the activity can hide the whole register-number row,
    // not only the edit box.
    view = (View) finder.findRequiredView(source, R.id.rl_register_id, "field 'rl_register_id'");
    target.rl_register_id = (RelativeLayout) finder.castView(view, R.id.rl_register_id, "field 'rl_register_id'");
    view = (View) finder.findRequiredView(source, R.id.ll_patient_shotr_info, "field 'll_patient_shotr_info'");
    target.ll_patient_shotr_info = (PatientShortInfoView) finder.castView(view, R.id.ll_patient_shotr_info, "field 'll_patient_shotr_info'");
    view = (View) finder.findRequiredView(source, R.id.btn_go_next, "method 'myClick'");
    // Debounced so repeated taps in quick succession send a single update.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.myClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.et_case_id = null;
    target.et_register_id = null;
    target.rl_register_id = null;
    target.ll_patient_shotr_info = null;
  }
}
