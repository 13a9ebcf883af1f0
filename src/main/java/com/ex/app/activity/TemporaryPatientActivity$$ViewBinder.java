/*
 * Wires a TemporaryPatientActivity for ButterKnife: after the base binding it fills eztableview
 * from the required view with that id, and unbind clears it after the base unbind.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.ex.app.R;
import com.ez08.view.EzTableView;

public class TemporaryPatientActivity$$ViewBinder<T extends TemporaryPatientActivity> extends BaseActivity$$ViewBinder<T> {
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
