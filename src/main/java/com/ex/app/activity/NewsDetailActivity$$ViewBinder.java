/*
 * ButterKnife-generated binder for NewsDetailActivity. It fills the activity's four @Bind fields
 * from the layout and wires the back button to goback. NewsDetailActivity triggers bind by calling
 * ButterKnife.bind right after setContentView, before any of these fields are used. unbind sets
 * the same four fields back to null.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;
import com.ez08.view.EzSimpleDraweeView;
import com.ez08.view.EzViewRootFrame;

public class NewsDetailActivity$$ViewBinder<T extends NewsDetailActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.node_group, "field 'mNodeGroup'");
    // castView checks the found view against the field's type and names the field in its error if
    // the type does not match.
    target.mNodeGroup = (EzViewRootFrame) finder.castView(view, R.id.node_group, "field 'mNodeGroup'");
    view = finder.findRequiredView(source, R.id.txt_time, "field 'txtTime'");
    target.txtTime = (TextView) finder.castView(view, R.id.txt_time, "field 'txtTime'");
    view = finder.findRequiredView(source, R.id.txt_artdetail_body, "field 'txt_artdetail_body'");
    target.txt_artdetail_body = (TextView) finder.castView(view, R.id.txt_artdetail_body, "field 'txt_artdetail_body'");
    view = finder.findRequiredView(source, R.id.picture, "field 'picture'");
    target.picture = (EzSimpleDraweeView) finder.castView(view, R.id.picture, "field 'picture'");
    view = finder.findRequiredView(source, R.id.btn_go_back, "method 'goback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // The target is declared final so the anonymous listener can reach it; each click calls
        // goback on the activity.
        target.goback();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // After these fields are nulled, the success callback in NewsDetailActivity skips its view
    // updates, because it checks mNodeGroup for null first.
    target.mNodeGroup = null;
    target.txtTime = null;
    target.txt_artdetail_body = null;
    target.picture = null;
  }
}
