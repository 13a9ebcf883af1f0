/*
 * Connects PatientBaseInfoActivity's view fields to views in the given source and later clears
 * them. bind first lets the BaseActivity binder fill the inherited fields, then looks up each id
 * in turn through the ButterKnife Finder, casts the found view to the field's declared type and
 * stores it on the target. unbind mirrors this by calling the parent first and then setting all
 * twenty-four fields declared by the activity to null.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ex.app.R;
import com.ex.app.view.PatientShortInfoView;
import com.ez08.module.zone.view.EzTagShowView;
import com.ez08.view.EzViewRootFrame;

/**
 * The type parameter lets the same binder serve PatientBaseInfoActivity or any subclass of it, and
 * extending the BaseActivity binder keeps the parent's fields bound as well.
 */
public class PatientBaseInfoActivity$$ViewBinder<T extends PatientBaseInfoActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent runs first, so fields declared in BaseActivity are set before this class's own
    // fields; dropping this call would leave those inherited fields null.
    super.bind(finder, target, source);

    // One local is reused for every lookup, because each found view is only needed between its
    // find call and its cast.
    View view;
    // findRequiredView throws an exception naming the quoted field if the id is absent from
    // source. A layout missing any of these ids therefore stops binding at that lookup instead of
    // leaving a null field. The string argument only feeds that message.
    view = finder.findRequiredView(source, R.id.ezviewrootframe, "field 'ezViewRootFrame'");
    // castView reports a wrong view type with the same description instead of a bare
    // ClassCastException. Each id must therefore hold a view of the field's type, here an
    // EzViewRootFrame.
    target.ezViewRootFrame = (EzViewRootFrame) finder.castView(view, R.id.ezviewrootframe, "field 'ezViewRootFrame'");
    view = finder.findRequiredView(source, R.id.ll_my_disease, "field 'll_my_disease'");
    target.ll_my_disease = (LinearLayout) finder.castView(view, R.id.ll_my_disease, "field 'll_my_disease'");
    view = finder.findRequiredView(source, R.id.ll_patient_allergy, "field 'll_patient_allergy'");
    target.ll_patient_allergy = (LinearLayout) finder.castView(view, R.id.ll_patient_allergy, "field 'll_patient_allergy'");
    view = finder.findRequiredView(source, R.id.ll_patient_contact_history, "field 'll_patient_contact_history'");
    target.ll_patient_contact_history = (LinearLayout) finder.castView(view, R.id.ll_patient_contact_history, "field 'll_patient_contact_history'");
    view = finder.findRequiredView(source, R.id.ll_patient_address, "field 'll_patient_address'");
    target.ll_patient_address = (LinearLayout) finder.castView(view, R.id.ll_patient_address, "field 'll_patient_address'");
    view = finder.findRequiredView(source, R.id.ll_patient_height, "field 'll_patient_height'");
    target.ll_patient_height = (LinearLayout) finder.castView(view, R.id.ll_patient_height, "field 'll_patient_height'");
    view = finder.findRequiredView(source, R.id.ll_patient_weight, "field 'll_patient_weight'");
    target.ll_patient_weight = (LinearLayout) finder.castView(view, R.id.ll_patient_weight, "field 'll_patient_weight'");
    view = finder.findRequiredView(source, R.id.ll_patient_marriage, "field 'll_patient_marriage'");
    target.ll_patient_marriage = (LinearLayout) finder.castView(view, R.id.ll_patient_marriage, "field 'll_patient_marriage'");
    view = finder.findRequiredView(source, R.id.ll_patient_smoke, "field 'll_patient_smoke'");
    target.ll_patient_smoke = (LinearLayout) finder.castView(view, R.id.ll_patient_smoke, "field 'll_patient_smoke'");
    view = finder.findRequiredView(source, R.id.ll_patient_drink, "field 'll_patient_drink'");
    target.ll_patient_drink = (LinearLayout) finder.castView(view, R.id.ll_patient_drink, "field 'll_patient_drink'");
    view = finder.findRequiredView(source, R.id.ll_patient_diet, "field 'll_patient_diet'");
    target.ll_patient_diet = (LinearLayout) finder.castView(view, R.id.ll_patient_diet, "field 'll_patient_diet'");
    view = finder.findRequiredView(source, R.id.ll_patient_sleep, "field 'll_patient_sleep'");
    target.ll_patient_sleep = (LinearLayout) finder.castView(view, R.id.ll_patient_sleep, "field 'll_patient_sleep'");
    view = finder.findRequiredView(source, R.id.ll_patient_defecation, "field 'll_patient_defecation'");
    target.ll_patient_defecation = (LinearLayout) finder.castView(view, R.id.ll_patient_defecation, "field 'll_patient_defecation'");
    view = finder.findRequiredView(source, R.id.tag_my_disease, "field 'tag_my_disease'");
    target.tag_my_disease = (EzTagShowView) finder.castView(view, R.id.tag_my_disease, "field 'tag_my_disease'");
    view = finder.findRequiredView(source, R.id.tag_patient_allergy, "field 'tag_patient_allergy'");
    target.tag_patient_allergy = (EzTagShowView) finder.castView(view, R.id.tag_patient_allergy, "field 'tag_patient_allergy'");
    view = finder.findRequiredView(source, R.id.tag_patient_contact_history, "field 'tag_patient_contact_history'");
    target.tag_patient_contact_history = (EzTagShowView) finder.castView(view, R.id.tag_patient_contact_history, "field 'tag_patient_contact_history'");
    view = finder.findRequiredView(source, R.id.ll_patient_gerenshi, "field 'll_patient_gerenshi'");
    target.ll_patient_gerenshi = (LinearLayout) finder.castView(view, R.id.ll_patient_gerenshi, "field 'll_patient_gerenshi'");
    view = finder.findRequiredView(source, R.id.tag_patient_gerenshi, "field 'tag_patient_gerenshi'");
    target.tag_patient_gerenshi = (EzTagShowView) finder.castView(view, R.id.tag_patient_gerenshi, "field 'tag_patient_gerenshi'");
    view = finder.findRequiredView(source, R.id.rl_empty, "field 'rl_empty'");
    target.rl_empty = (RelativeLayout) finder.castView(view, R.id.rl_empty, "field 'rl_empty'");
    view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'");
    target.scrollview = (ScrollView) finder.castView(view, R.id.scrollview, "field 'scrollview'");
    // The id constant and the field both keep the spelling shotr. Renaming only one side would
    // break this lookup, since both names are referenced here.
    view = finder.findRequiredView(source, R.id.ll_patient_shotr_info, "field 'll_patient_shotr_info'");
    target.ll_patient_shotr_info = (PatientShortInfoView) finder.castView(view, R.id.ll_patient_shotr_info, "field 'll_patient_shotr_info'");
    view = finder.findRequiredView(source, R.id.txt_tag1_name, "field 'txt_tag1_name'");
    target.txt_tag1_name = (TextView) finder.castView(view, R.id.txt_tag1_name, "field 'txt_tag1_name'");
    view = finder.findRequiredView(source, R.id.txt_tag2_name, "field 'txt_tag2_name'");
    target.txt_tag2_name = (TextView) finder.castView(view, R.id.txt_tag2_name, "field 'txt_tag2_name'");
    view = finder.findRequiredView(source, R.id.txt_tag3_name, "field 'txt_tag3_name'");
    target.txt_tag3_name = (TextView) finder.castView(view, R.id.txt_tag3_name, "field 'txt_tag3_name'");
  }

  /**
   * After this returns, every field below is null, so code that runs later must not touch these
   * views.
   */
  @Override public void unbind(T target) {
    // Fields inherited from BaseActivity are cleared by the parent binder; only the fields
    // declared in PatientBaseInfoActivity are nulled below.
    super.unbind(target);

    // Nulling drops the references, so the activity no longer keeps the old views reachable
    // through these fields.
    target.ezViewRootFrame = null;
    target.ll_my_disease = null;
    target.ll_patient_allergy = null;
    target.ll_patient_contact_history = null;
    target.ll_patient_address = null;
    target.ll_patient_height = null;
    target.ll_patient_weight = null;
    target.ll_patient_marriage = null;
    target.ll_patient_smoke = null;
    target.ll_patient_drink = null;
    target.ll_patient_diet = null;
    target.ll_patient_sleep = null;
    target.ll_patient_defecation = null;
    target.tag_my_disease = null;
    target.tag_patient_allergy = null;
    target.tag_patient_contact_history = null;
    target.ll_patient_gerenshi = null;
    target.tag_patient_gerenshi = null;
    target.rl_empty = null;
    target.scrollview = null;
    target.ll_patient_shotr_info = null;
    target.txt_tag1_name = null;
    target.txt_tag2_name = null;
    target.txt_tag3_name = null;
  }
}
