/*
 * Binds the five view fields of ChooseMedicineActivity to layout views through ButterKnife's
 * Finder, and sets them back to null on unbind. Both methods call the superclass first, so the
 * views that BaseActivity binds are handled before these.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.ex.app.R;
import com.ez08.view.EzTableView;

public class ChooseMedicineActivity$$ViewBinder<T extends com.ex.app.activity.ChooseMedicineActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails, naming the field in its message, if the id is absent from the
    // layout; castView then checks the view's type. Each pair of lines below repeats this for one
    // field.
    view = finder.findRequiredView(source, R.id.recyclerview_china, "field 'recyclerview_china'");
    target.recyclerview_china = (EzTableView) finder.castView(view, R.id.recyclerview_china, "field 'recyclerview_china'");
    view = finder.findRequiredView(source, R.id.recyclerview_west, "field 'recyclerview_west'");
    target.recyclerview_west = (EzTableView) finder.castView(view, R.id.recyclerview_west, "field 'recyclerview_west'");
    view = finder.findRequiredView(source, R.id.recyclerview_zcy, "field 'recyclerview_zcy'");
    target.recyclerview_zcy = (EzTableView) finder.castView(view, R.id.recyclerview_zcy, "field 'recyclerview_zcy'");
    view = finder.findRequiredView(source, R.id.edittext_search_input, "field 'edittext_search_input'");
    target.edittext_search_input = (EditText) finder.castView(view, R.id.edittext_search_input, "field 'edittext_search_input'");
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'progressBar1'");
    target.progressBar1 = (ProgressBar) finder.castView(view, R.id.progressBar1, "field 'progressBar1'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Clearing the fields releases the views, so the activity holds no views after unbind.
    target.recyclerview_china = null;
    target.recyclerview_west = null;
    target.recyclerview_zcy = null;
    target.edittext_search_input = null;
    target.progressBar1 = null;
  }
}
