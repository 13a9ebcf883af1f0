/*
 * Binds ChoosePatientActivity's table field to R.id.eztableview and clears it on unbind, after the
 * superclass handles its own views.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.ex.app.R;
import com.ez08.view.EzTableView;

public class ChoosePatientActivity$$ViewBinder<T extends com.ex.app.activity.ChoosePatientActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.eztableview, "field 'eztableview'");
    target.eztableview = (EzTableView) finder.castView(view, R.id.eztableview, "field 'eztableview'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.eztableview = null;
  }
}
