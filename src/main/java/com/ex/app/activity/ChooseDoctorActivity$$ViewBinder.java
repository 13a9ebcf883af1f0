/*
 * Binds the single table view as a required view and clears it again on unbind, after the base
 * binder has handled its own fields.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.ex.app.R;
import com.ez08.view.EzTableView;

public class ChooseDoctorActivity$$ViewBinder<T extends com.ex.app.activity.ChooseDoctorActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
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
