/*
 * Binds EditPatientLabelActivity's annotated views and click handlers for ButterKnife. bind runs
 * the BaseActivity binder first, then looks up each required view in source and casts it into the
 * matching target field. Taps on both buttons go to the one myClick method, which tells them apart
 * by view id. unbind calls the base unbind and then clears the fields.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;
import com.ex.app.view.PatientShortInfoView;
import com.ez08.module.zone.view.TagCloudView;
import com.ez08.view.tag.TagHighLevelView;

public class EditPatientLabelActivity$$ViewBinder<T extends com.ex.app.activity.EditPatientLabelActivity> extends com.ex.app.activity.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws when the id is absent from the inflated layout, and the quoted
    // description names the field in that error, so the layout holding these ids must be inflated
    // before bind runs.
    view = (View) finder.findRequiredView(source, R.id.tag_cloud_view, "field 'tag_cloud_view'");
    target.tag_cloud_view = (TagCloudView) finder.castView(view, R.id.tag_cloud_view, "field 'tag_cloud_view'");
    view = (View) finder.findRequiredView(source, R.id.txt_term_group_name, "field 'txt_term_group_name'");
    target.txt_term_group_name = (EditText) finder.castView(view, R.id.txt_term_group_name, "field 'txt_term_group_name'");
    view = (View) finder.findRequiredView(source, R.id.ll_patient_shotr_info, "field 'll_patient_shotr_info'");
    target.ll_patient_shotr_info = (PatientShortInfoView) finder.castView(view, R.id.ll_patient_shotr_info, "field 'll_patient_shotr_info'");
    view = (View) finder.findRequiredView(source, R.id.level_view, "field 'levelView'");
    target.levelView = (TagHighLevelView) finder.castView(view, R.id.level_view, "field 'levelView'");
    view = (View) finder.findRequiredView(source, R.id.bt_add_group_tag, "method 'myClick'");
    // DebouncingOnClickListener drops further taps until the current one has been dispatched, so a
    // quick double tap does not create the group twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.myClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_go_next, "method 'myClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.myClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.tag_cloud_view = null;
    target.txt_term_group_name = null;
    target.ll_patient_shotr_info = null;
    target.levelView = null;
  }
}
