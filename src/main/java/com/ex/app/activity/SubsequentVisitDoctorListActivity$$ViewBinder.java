/*
 * Binds the three annotated view fields of SubsequentVisitDoctorListActivity. bind first lets the
 * base binder handle inherited fields, then looks up each view in source and casts it to the
 * field's type. unbind clears the same fields.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ex.app.R;
import com.ez08.view.EzTableView;

public class SubsequentVisitDoctorListActivity$$ViewBinder<T extends com.ex.app.activity.SubsequentVisitDoctorListActivity> extends BaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the quoted field name in its message when the layout lacks this
    // id.
    view = finder.findRequiredView(source, R.id.img_back, "field 'img_back'");
    target.img_back = finder.castView(view, R.id.img_back, "field 'img_back'");
    view = finder.findRequiredView(source, R.id.toolbar_left_txt, "field 'toolbar_left_txt'");
    target.toolbar_left_txt = finder.castView(view, R.id.toolbar_left_txt, "field 'toolbar_left_txt'");
    view = finder.findRequiredView(source, R.id.recyclerview_info, "field 'recyclerview_info'");
    target.recyclerview_info = finder.castView(view, R.id.recyclerview_info, "field 'recyclerview_info'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    // Nulls the references so the activity no longer holds its views. The activity's callback
    // checks for this null.
    target.img_back = null;
    target.toolbar_left_txt = null;
    target.recyclerview_info = null;
  }
}
