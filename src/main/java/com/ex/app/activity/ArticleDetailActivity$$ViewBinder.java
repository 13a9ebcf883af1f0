/*
 * Looks up the three views the detail screen needs after the base binder has run, casts each into
 * the matching field of the activity, and wires the back button to the activity's goback. unbind
 * clears the same three fields after the base class has cleared its own.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;
import com.ez08.view.EzViewRootFrame;

public class ArticleDetailActivity$$ViewBinder<T extends com.ex.app.activity.ArticleDetailActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails when the id is absent from the bound layout, so each of these views
    // must exist in the inflated content.
    view = finder.findRequiredView(source, R.id.node_group, "field 'mNodeGroup'");
    target.mNodeGroup = finder.castView(view, R.id.node_group, "field 'mNodeGroup'");
    view = finder.findRequiredView(source, R.id.txt_artdetail_body, "field 'txt_artdetail_body'");
    target.txt_artdetail_body = finder.castView(view, R.id.txt_artdetail_body, "field 'txt_artdetail_body'");
    view = finder.findRequiredView(source, R.id.txt_empty_hint, "field 'txtEmptyHint'");
    target.txtEmptyHint = finder.castView(view, R.id.txt_empty_hint, "field 'txtEmptyHint'");

    view = finder.findRequiredView(source, R.id.btn_go_back, "method 'goback'");
    // The debouncing listener drops repeat clicks that arrive in quick succession, so a double tap
    // does not run goback twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.goback();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mNodeGroup = null;
    target.txt_artdetail_body = null;
    target.txtEmptyHint = null;
  }
}
