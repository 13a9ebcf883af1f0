/*
 * Wires the temporary-doctor picker's views after the base binder runs. It finds the required
 * table view and stores it in the target's eztableview field. It also attaches a debounced click
 * listener to the next button that forwards to the target's onclick. On unbind it clears only the
 * table field.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;
import com.ez08.view.EzTableView;

public class ChooseTempDoctorActivity$$ViewBinder<T extends ChooseTempDoctorActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.eztableview, "field 'eztableview'");
    target.eztableview = finder.castView(view, R.id.eztableview, "field 'eztableview'");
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
