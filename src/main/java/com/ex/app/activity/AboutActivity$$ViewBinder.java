/*
 * Wires AboutActivity to its views with ButterKnife. After the base binder runs, it finds three
 * required TextViews by id and stores them in the activity's fields. It also gives the back button
 * and the customer-service row debounced listeners that both call the activity's click method,
 * which tells them apart by view id. unbind clears the three fields after the base unbind, so the
 * activity no longer refers to those views.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The base binder runs first, so inherited bindings are in place before this subclass adds its
    // own.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.version_code, "field 'versionCode'");
    target.versionCode = finder.castView(view, R.id.version_code, "field 'versionCode'");
    view = finder.findRequiredView(source, R.id.txt_kefu, "field 'txtKefu'");
    target.txtKefu = finder.castView(view, R.id.txt_kefu, "field 'txtKefu'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txt_title, "field 'txtTitle'");
    view = finder.findRequiredView(source, R.id.btn_go_back, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_kefus, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.versionCode = null;
    target.txtKefu = null;
    target.txtTitle = null;
  }
}
