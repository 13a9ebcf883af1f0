/*
 * Binds the patient-data fragment's views once the base class has bound its own. It looks up three
 * required text views and stores them in the target's fields. It also gives four container rows
 * debounced click listeners that all forward to the target's single myClick handler. unbind runs
 * the base unbind and then clears only the three text fields.
 */
package com.ex.app.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;

public class PatientZiliaoFragment$$ViewBinder<T extends PatientZiliaoFragment> extends BaseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The superclass binds its fields first, so this class only adds the ones declared in the
    // subclass.
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with an error when the id is absent from the layout, and the quoted
    // description names the field or method in that error.
    view = finder.findRequiredView(source, R.id.txt_checklist, "field 'txt_checklist'");
    target.txt_checklist = finder.castView(view, R.id.txt_checklist, "field 'txt_checklist'");
    view = finder.findRequiredView(source, R.id.txt_medicine, "field 'txt_medicine'");
    target.txt_medicine = finder.castView(view, R.id.txt_medicine, "field 'txt_medicine'");
    view = finder.findRequiredView(source, R.id.txt_scale, "field 'txt_scale'");
    target.txt_scale = finder.castView(view, R.id.txt_scale, "field 'txt_scale'");
    view = finder.findRequiredView(source, R.id.ll_base_info, "method 'myClick'");
    // A debouncing listener ignores clicks that arrive while an earlier click is still being
    // handled, so a double tap does not run myClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.myClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_checklist, "method 'myClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.myClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_medicine, "method 'myClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.myClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_scale, "method 'myClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.myClick(p0);
      }
    });
  }

  /**
   * The click listeners stay attached to their views, and only the field references are released
   * here.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.txt_checklist = null;
    target.txt_medicine = null;
    target.txt_scale = null;
  }
}
