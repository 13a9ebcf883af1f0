/*
 * Wires EditAttendingDoctorActivity's views to its fields after the base class has bound its own.
 * The doctor-name label, the new-doctor label and the patient item are looked up by id and cast to
 * their field types. The new-doctor label and the next button pass clicks to myClick through
 * debouncing listeners that drop rapid repeats. unbind runs the base unbind and then clears the
 * three fields; the next button is only a click source here, so it has no field to clear.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;
import com.ex.app.view.ItemPatient;

public class EditAttendingDoctorActivity$$ViewBinder<T extends EditAttendingDoctorActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.txt_doctor_name2, "field 'txt_doctor_name2'");
    target.txt_doctor_name2 = finder.castView(view, R.id.txt_doctor_name2, "field 'txt_doctor_name2'");
    view = finder.findRequiredView(source, R.id.txt_new_doctor, "field 'txt_new_doctor' and method 'myClick'");
    target.txt_new_doctor = finder.castView(view, R.id.txt_new_doctor, "field 'txt_new_doctor'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.myClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.item_patient, "field 'item_patient'");
    target.item_patient = finder.castView(view, R.id.item_patient, "field 'item_patient'");
    view = finder.findRequiredView(source, R.id.btn_go_next, "method 'myClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.myClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.txt_doctor_name2 = null;
    target.txt_new_doctor = null;
    target.item_patient = null;
  }
}
