/*
 * Binds the team grouping screen after the base binder runs: it finds the required table view and
 * stores it in eztableview, and unbind clears that field. No click listeners are attached here.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.ex.app.R;
import com.ez08.view.EzTableView;

public class DoctorPatientTeamActivity$$ViewBinder<T extends DoctorPatientTeamActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.eztableview, "field 'eztableview'");
    target.eztableview = finder.castView(view, R.id.eztableview, "field 'eztableview'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.eztableview = null;
  }
}
