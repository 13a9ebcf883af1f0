/*
 * Binds the past-history edit screen's views into the activity's fields after the base class binds
 * its own. It also routes taps on the add-tag and next buttons to myClick through debouncing
 * listeners. unbind clears the same four fields after the base unbind runs.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;
import com.ex.app.view.PatientShortInfoView;
import com.ez08.module.zone.view.TagCloudView;

public class EditHistoryDiseaseActivity$$ViewBinder<T extends EditHistoryDiseaseActivity> extends BaseActivity$$ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Base class fields are bound before this class's own, so the activity can rely on both sets
    // once bind returns.
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the quoted description if the layout lacks the id, so a missing
    // view stops binding here instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.tag_cloud_view, "field 'tag_cloud_view'");
    target.tag_cloud_view = finder.castView(view, R.id.tag_cloud_view, "field 'tag_cloud_view'");
    view = finder.findRequiredView(source, R.id.txt_term_name, "field 'txt_term_name'");
    target.txt_term_name = finder.castView(view, R.id.txt_term_name, "field 'txt_term_name'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.ll_patient_shotr_info, "field 'll_patient_shotr_info'");
    target.ll_patient_shotr_info = finder.castView(view, R.id.ll_patient_shotr_info, "field 'll_patient_shotr_info'");
    // Both buttons share myClick, which tells them apart by view id; the debouncing listener drops
    // a second tap that arrives before the first has been handled.
    view = finder.findRequiredView(source, R.id.bt_add_tag, "method 'myClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_go_next, "method 'myClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.myClick(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only the fields are cleared; the click listeners stay attached to their views.
    target.tag_cloud_view = null;
    target.txt_term_name = null;
    target.progress = null;
    target.ll_patient_shotr_info = null;
  }
}
