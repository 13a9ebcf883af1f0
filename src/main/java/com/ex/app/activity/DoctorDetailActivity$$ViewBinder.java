/*
 * Binds the doctor detail screen after the base binder runs. It finds the required root frame and
 * stores it in ezviewrootframe. It also attaches a debounced click listener to the back button
 * that calls the target's click method. Unbind clears only the frame field, and the listener stays
 * on the view.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;
import com.ez08.view.EzViewRootFrame;

public class DoctorDetailActivity$$ViewBinder<T extends DoctorDetailActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.ezviewrootframe, "field 'ezviewrootframe'");
    target.ezviewrootframe = finder.castView(view, R.id.ezviewrootframe, "field 'ezviewrootframe'");
    view = finder.findRequiredView(source, R.id.btn_go_back, "method 'click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.click(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.ezviewrootframe = null;
  }
}
