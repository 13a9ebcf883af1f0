/*
 * Binds the add-patient screen's views into the activity's fields and routes taps on the toolbar
 * action and the relationship label to myClick, after the base binder has done its own binding.
 * bind finds each view by id, casts it into its field and attaches click listeners where needed.
 * unbind clears the same five fields after the base class has unbound.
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

public class AddPatientByPActivity$$ViewBinder<T extends AddPatientByPActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // A required lookup fails with this description string if the layout lacks the id, so every id
    // bound here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.btn_go_next, "field 'btn_go_next'");
    target.btn_go_next = finder.castView(view, R.id.btn_go_next, "field 'btn_go_next'");
    view = finder.findRequiredView(source, R.id.toolbar_right_txt, "field 'toolbar_right_txt' and method 'myClick'");
    target.toolbar_right_txt = finder.castView(view, R.id.toolbar_right_txt, "field 'toolbar_right_txt'");
    // ButterKnife's debouncing listener drops a second tap that arrives before the first has been
    // handled, so one tap gives one myClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.myClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_relationship, "field 'txt_relationship' and method 'myClick'");
    target.txt_relationship = finder.castView(view, R.id.txt_relationship, "field 'txt_relationship'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.myClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_name, "field 'et_name'");
    target.et_name = finder.castView(view, R.id.et_name, "field 'et_name'");
    view = finder.findRequiredView(source, R.id.sp_gender, "field 'sp_gender'");
    target.sp_gender = finder.castView(view, R.id.sp_gender, "field 'sp_gender'");
  }

  /**
   * Nulls exactly the fields that bind assigned, so the activity stops holding references to its
   * views.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.btn_go_next = null;
    target.toolbar_right_txt = null;
    target.txt_relationship = null;
    target.et_name = null;
    target.sp_gender = null;
  }
}
