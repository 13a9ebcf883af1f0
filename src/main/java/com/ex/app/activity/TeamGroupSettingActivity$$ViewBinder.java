/*
 * Wires a TeamGroupSettingActivity's views for ButterKnife: bind fills the eztableview field and
 * sends btn_go_next clicks to click, and unbind clears the field again.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;
import com.ez08.view.EzTableView;

public class TeamGroupSettingActivity$$ViewBinder<T extends TeamGroupSettingActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws when the layout has no view with this id, so the layout must contain
    // both eztableview and btn_go_next.
    view = finder.findRequiredView(source, R.id.eztableview, "field 'eztableview'");
    target.eztableview = finder.castView(view, R.id.eztableview, "field 'eztableview'");
    view = finder.findRequiredView(source, R.id.btn_go_next, "method 'click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.click(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.eztableview = null;
  }
}
