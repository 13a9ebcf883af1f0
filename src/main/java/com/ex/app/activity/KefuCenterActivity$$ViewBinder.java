/*
 * ButterKnife-generated binder that finds the two contact rows in KefuCenterActivity's layout and
 * sends both clicks to its click method, which tells them apart by view id. findRequiredView fails
 * when either view is missing, and the debouncing listener filters repeated taps.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;

public class KefuCenterActivity$$ViewBinder<T extends KefuCenterActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.ll_kefu_online, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_kefu_phone, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.click(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    // No fields are bound by this binder, so unbind has nothing to clear beyond what the parent
    // clears.
    super.unbind(target);

  }
}
