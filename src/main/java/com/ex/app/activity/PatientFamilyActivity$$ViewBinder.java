/*
 * Binds PatientFamilyActivity's single table view after the BaseActivity binder runs, and clears
 * it again in unbind.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.ex.app.R;
import com.ez08.view.EzTableView;

public class PatientFamilyActivity$$ViewBinder<T extends PatientFamilyActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Throws an exception if the source lacks eztableview or holds a different view type there.
    view = finder.findRequiredView(source, R.id.eztableview, "field 'eztableview'");
    target.eztableview = (EzTableView) finder.castView(view, R.id.eztableview, "field 'eztableview'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.eztableview = null;
  }
}
