/*
 * Binds EditContactTypeActivity's table view and patient item by id after the base bind, and sends
 * next-button clicks to myClick through a debouncing listener that ignores rapid repeats. unbind
 * clears the two fields after the base unbind; the button has no field of its own here.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;
import com.ex.app.view.ItemPatient;
import com.ez08.view.EzTableView;

public class EditContactTypeActivity$$ViewBinder<T extends EditContactTypeActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.eztableview, "field 'eztableview'");
    target.eztableview = finder.castView(view, R.id.eztableview, "field 'eztableview'");
    view = finder.findRequiredView(source, R.id.item_patient, "field 'item_patient'");
    target.item_patient = finder.castView(view, R.id.item_patient, "field 'item_patient'");
    view = finder.findRequiredView(source, R.id.btn_go_next, "method 'myClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.myClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.eztableview = null;
    target.item_patient = null;
  }
}
