/*
 * Binds PatientTemporaryActivity's table view to its field after the BaseActivity binder runs, and
 * sends clicks on btn_go_next to onclick. unbind clears only the table field, since the button is
 * never stored.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;

public class PatientTemporaryActivity$$ViewBinder<T extends com.ex.app.activity.PatientTemporaryActivity> extends com.ex.app.activity.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.eztableview, "field 'eztableview'");
    target.eztableview = finder.castView(view, R.id.eztableview, "field 'eztableview'");
    // A missing button id still throws at bind time, even though no field keeps this view.
    view = finder.findRequiredView(source, R.id.btn_go_next, "method 'onclick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onclick(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.eztableview = null;
  }
}
