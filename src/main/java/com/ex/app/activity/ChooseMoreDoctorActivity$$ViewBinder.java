/*
 * Binds ChooseMoreDoctorActivity's table field and routes clicks on the btn_go_next view to the
 * activity's onclick. unbind clears only the table field.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;
import com.ez08.view.EzTableView;

public class ChooseMoreDoctorActivity$$ViewBinder<T extends com.ex.app.activity.ChooseMoreDoctorActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.eztableview, "field 'eztableview'");
    target.eztableview = (EzTableView) finder.castView(view, R.id.eztableview, "field 'eztableview'");
    // DebouncingOnClickListener drops clicks that follow too closely after one already handled, so
    // a quick double tap runs onclick once.
    view = finder.findRequiredView(source, R.id.btn_go_next, "method 'onclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onclick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.eztableview = null;
  }
}
