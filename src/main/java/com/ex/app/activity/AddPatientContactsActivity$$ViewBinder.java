/*
 * Binds the family-contact form: the relationship label, which also opens the menu when tapped,
 * the name and phone inputs, and a click handler on the toolbar action. Every tap is sent to the
 * activity's myClick through a debouncing listener. unbind clears the three fields this binder
 * assigned, after the base class has unbound.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;

public class AddPatientContactsActivity$$ViewBinder<T extends AddPatientContactsActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.txt_mem_relationship, "field 'txt_mem_relationship' and method 'myClick'");
    target.txt_mem_relationship = finder.castView(view, R.id.txt_mem_relationship, "field 'txt_mem_relationship'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.myClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_js_name, "field 'et_js_name'");
    target.et_js_name = finder.castView(view, R.id.et_js_name, "field 'et_js_name'");
    view = finder.findRequiredView(source, R.id.et_js_phone, "field 'et_js_phone'");
    target.et_js_phone = finder.castView(view, R.id.et_js_phone, "field 'et_js_phone'");
    // Only a click listener is attached to the toolbar view; no field is assigned from it here, so
    // unbind does not clear it either.
    view = finder.findRequiredView(source, R.id.toolbar_right_txt, "method 'myClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.myClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.txt_mem_relationship = null;
    target.et_js_name = null;
    target.et_js_phone = null;
  }
}
