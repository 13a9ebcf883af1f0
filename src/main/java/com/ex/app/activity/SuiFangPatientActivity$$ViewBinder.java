/*
 * Binds the activity's two list views and two labels from its layout to its fields, after the base
 * binder has bound the fields it inherits. unbind sets the same four fields back to null.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ex.app.R;

public class SuiFangPatientActivity$$ViewBinder<T extends SuiFangPatientActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base fields are bound first, so this binder only handles the four fields declared on the
    // activity itself.
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails if the id is absent from the layout. The quoted field name appears in
    // that error.
    view = (View) finder.findRequiredView(source, R.id.listview_checklist, "field 'listview_checklist'");
    target.listview_checklist = (ListView) finder.castView(view, R.id.listview_checklist, "field 'listview_checklist'");
    view = (View) finder.findRequiredView(source, R.id.listview_scale, "field 'listview_scale'");
    target.listview_scale = (ListView) finder.castView(view, R.id.listview_scale, "field 'listview_scale'");
    view = (View) finder.findRequiredView(source, R.id.txt_checklist, "field 'txt_checklist'");
    target.txt_checklist = (TextView) finder.castView(view, R.id.txt_checklist, "field 'txt_checklist'");
    view = (View) finder.findRequiredView(source, R.id.txt_scale, "field 'txt_scale'");
    target.txt_scale = (TextView) finder.castView(view, R.id.txt_scale, "field 'txt_scale'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Nulling these lets the activity's late network callbacks notice teardown, since they return
    // early when listview_checklist or listview_scale is null.
    target.listview_checklist = null;
    target.listview_scale = null;
    target.txt_checklist = null;
    target.txt_scale = null;
  }
}
