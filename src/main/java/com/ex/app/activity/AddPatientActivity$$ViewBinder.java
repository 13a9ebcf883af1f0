/*
 * Binds AddPatientActivity's views with ButterKnife. After the base binder runs, it finds each
 * required view by id and casts it into the matching activity field. The toolbar text and the
 * right-hand icon also get debounced listeners that forward clicks to myClick. findRequiredView
 * fails when an id is missing from the layout, and the description string names the field or
 * method the view was needed for. unbind sets all eight fields back to null after the base unbind.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;

public class AddPatientActivity$$ViewBinder<T extends AddPatientActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.btn_go_next, "field 'btn_go_next'");
    target.btn_go_next = finder.castView(view, R.id.btn_go_next, "field 'btn_go_next'");
    // One lookup feeds both the field and the click listener, which is why the description names
    // both the field and myClick.
    view = finder.findRequiredView(source, R.id.toolbar_right_txt, "field 'toolbar_right_txt' and method 'myClick'");
    target.toolbar_right_txt = finder.castView(view, R.id.toolbar_right_txt, "field 'toolbar_right_txt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.myClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_relationship, "field 'txt_relationship'");
    target.txt_relationship = finder.castView(view, R.id.txt_relationship, "field 'txt_relationship'");
    view = finder.findRequiredView(source, R.id.et_name, "field 'et_name'");
    target.et_name = finder.castView(view, R.id.et_name, "field 'et_name'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'et_phone'");
    target.et_phone = finder.castView(view, R.id.et_phone, "field 'et_phone'");
    view = finder.findRequiredView(source, R.id.et_js_name, "field 'et_js_name'");
    target.et_js_name = finder.castView(view, R.id.et_js_name, "field 'et_js_name'");
    view = finder.findRequiredView(source, R.id.et_js_phone, "field 'et_js_phone'");
    target.et_js_phone = finder.castView(view, R.id.et_js_phone, "field 'et_js_phone'");
    view = finder.findRequiredView(source, R.id.sp_gender, "field 'sp_gender'");
    target.sp_gender = finder.castView(view, R.id.sp_gender, "field 'sp_gender'");
    // The icon has no field, only a listener, and it shares myClick with the toolbar text; myClick
    // tells the two apart by switching on the view id.
    view = finder.findRequiredView(source, R.id.img_right_icon, "method 'myClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.myClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.btn_go_next = null;
    target.toolbar_right_txt = null;
    target.txt_relationship = null;
    target.et_name = null;
    target.et_phone = null;
    target.et_js_name = null;
    target.et_js_phone = null;
    target.sp_gender = null;
  }
}
