/*
 * Connects PatientManageActivity's layout views to its fields and click handler with ButterKnife,
 * and later drops those references. bind first runs the BaseActivity binder. It then looks up each
 * id as a required view, casts the view to the field's declared type and stores it. Taps on four
 * ids go through debouncing listeners to the activity's clicks method. unbind runs the parent
 * unbind and nulls every field that bind set, and the activity's network callbacks check
 * eztableview for null before touching views.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;

public class PatientManageActivity$$ViewBinder<T extends com.ex.app.activity.PatientManageActivity> extends com.ex.app.activity.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // A required lookup fails with this description when the id is absent from the inflated
    // layout, so every view listed here must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.bt_patient_all, "field 'bt_patient_all' and method 'clicks'");
    target.bt_patient_all = finder.castView(view, R.id.bt_patient_all, "field 'bt_patient_all'");
    // The debouncing listener ignores a tap that follows too quickly on another, then hands the
    // view to clicks, which switches on the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clicks(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_patient_mine, "field 'bt_patient_mine' and method 'clicks'");
    target.bt_patient_mine = finder.castView(view, R.id.bt_patient_mine, "field 'bt_patient_mine'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clicks(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar_right_txt, "field 'toolbar_right_txt'");
    target.toolbar_right_txt = finder.castView(view, R.id.toolbar_right_txt, "field 'toolbar_right_txt'");
    // onCreate later sets its own listener on this view, replacing this one, so taps on
    // btn_go_next toggle the search box instead of reaching clicks.
    view = finder.findRequiredView(source, R.id.btn_go_next, "field 'btn_go_next' and method 'clicks'");
    target.btn_go_next = finder.castView(view, R.id.btn_go_next, "field 'btn_go_next'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clicks(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ez_contacts_view, "field 'eztableview'");
    target.eztableview = finder.castView(view, R.id.ez_contacts_view, "field 'eztableview'");
    view = finder.findRequiredView(source, R.id.view_buttom, "field 'view_buttom'");
    // The field is declared as a plain View, so no cast is needed.
    target.view_buttom = view;
    view = finder.findRequiredView(source, R.id.img_next, "field 'img_next'");
    target.img_next = finder.castView(view, R.id.img_next, "field 'img_next'");
    view = finder.findRequiredView(source, R.id.img_back, "field 'img_back'");
    target.img_back = finder.castView(view, R.id.img_back, "field 'img_back'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
    target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
    view = finder.findRequiredView(source, R.id.expandtab_view, "field 'expandTabView'");
    target.expandTabView = finder.castView(view, R.id.expandtab_view, "field 'expandTabView'");
    view = finder.findRequiredView(source, R.id.rl_info, "field 'rl_info'");
    target.rl_info = finder.castView(view, R.id.rl_info, "field 'rl_info'");
    // btn_go_back has no field; only its click is bound.
    view = finder.findRequiredView(source, R.id.btn_go_back, "method 'clicks'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clicks(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.bt_patient_all = null;
    target.bt_patient_mine = null;
    target.toolbar_right_txt = null;
    target.btn_go_next = null;
    target.eztableview = null;
    target.view_buttom = null;
    target.img_next = null;
    target.img_back = null;
    target.toolbar_title = null;
    target.expandTabView = null;
    target.rl_info = null;
  }
}
