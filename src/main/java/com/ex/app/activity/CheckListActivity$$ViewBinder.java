/*
 * Binds CheckListActivity's layout views onto its fields and wires the finish button to myClick.
 * bind runs the base binder first and then looks up each id; unbind clears the same fields after
 * the base unbind. The id list here must match the @Bind and @OnClick annotations in
 * CheckListActivity, which this binder stands in for at run time.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;
import com.ex.app.view.AgeTextView;
import com.ex.app.view.LinearLayoutForListView;
import com.ex.app.view.PatientShortInfoView;
import com.ez08.view.EzSimpleDraweeView;

public class CheckListActivity$$ViewBinder<T extends CheckListActivity> extends BaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Base fields are bound first, so the activity's own fields can rely on the toolbar and shared
    // views already being present.
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails when the layout lacks the id, and castView fails when the view's type
    // differs from the field's type. The text passed in is only used in those error messages.
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.progress1, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress1, "field 'progress'");
    view = finder.findRequiredView(source, R.id.txt_patient_name, "field 'txt_patient_name'");
    target.txt_patient_name = finder.castView(view, R.id.txt_patient_name, "field 'txt_patient_name'");
    view = finder.findRequiredView(source, R.id.family_member_sex, "field 'family_member_sex'");
    target.family_member_sex = finder.castView(view, R.id.family_member_sex, "field 'family_member_sex'");
    view = finder.findRequiredView(source, R.id.txt_dise_level, "field 'txt_dise_level'");
    target.txt_dise_level = finder.castView(view, R.id.txt_dise_level, "field 'txt_dise_level'");
    view = finder.findRequiredView(source, R.id.age, "field 'age'");
    target.age = finder.castView(view, R.id.age, "field 'age'");
    view = finder.findRequiredView(source, R.id.txt_bd_register_id, "field 'txt_bd_register_id'");
    target.txt_bd_register_id = finder.castView(view, R.id.txt_bd_register_id, "field 'txt_bd_register_id'");
    view = finder.findRequiredView(source, R.id.txt_bd_case_id, "field 'txt_bd_case_id'");
    target.txt_bd_case_id = finder.castView(view, R.id.txt_bd_case_id, "field 'txt_bd_case_id'");
    view = finder.findRequiredView(source, R.id.ez_img_patient_avator, "field 'ez_img_patient_avator'");
    target.ez_img_patient_avator = finder.castView(view, R.id.ez_img_patient_avator, "field 'ez_img_patient_avator'");
    view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'");
    target.scrollview = finder.castView(view, R.id.scrollview, "field 'scrollview'");
    view = finder.findRequiredView(source, R.id.ll_patient_shotr_info, "field 'll_patient_shotr_info'");
    target.ll_patient_shotr_info = finder.castView(view, R.id.ll_patient_shotr_info, "field 'll_patient_shotr_info'");
    view = finder.findRequiredView(source, R.id.ll_checklist_header, "field 'll_checklist_header'");
    target.ll_checklist_header = finder.castView(view, R.id.ll_checklist_header, "field 'll_checklist_header'");
    view = finder.findRequiredView(source, R.id.ll_checklist_title, "field 'll_checklist_title'");
    target.ll_checklist_title = finder.castView(view, R.id.ll_checklist_title, "field 'll_checklist_title'");
    // The button is looked up but not stored in any field. Only its click listener refers to the
    // target.
    view = finder.findRequiredView(source, R.id.btn_go_next, "method 'myClick'");
    // ButterKnife's DebouncingOnClickListener drops a second click that arrives before the first
    // one has been handled, so one tap calls myClick only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.myClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // The click listener set in bind is left on the button; only the field references are dropped.
    super.unbind(target);

    // Nulling the references stops the activity from keeping its detached views alive after
    // unbind.
    target.listview = null;
    target.progress = null;
    target.txt_patient_name = null;
    target.family_member_sex = null;
    target.txt_dise_level = null;
    target.age = null;
    target.txt_bd_register_id = null;
    target.txt_bd_case_id = null;
    target.ez_img_patient_avator = null;
    target.scrollview = null;
    target.ll_patient_shotr_info = null;
    target.ll_checklist_header = null;
    target.ll_checklist_title = null;
  }
}
