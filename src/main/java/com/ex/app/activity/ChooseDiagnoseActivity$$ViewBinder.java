/*
 * Binds the term-name input as a required view and sends clicks on the add-tag button to myClick
 * with the clicked view, which myClick switches on by id. unbind clears only the input field.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;

public class ChooseDiagnoseActivity$$ViewBinder<T extends com.ex.app.activity.ChooseDiagnoseActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.txt_term_name, "field 'txt_term_name'");
    target.txt_term_name = finder.castView(view, R.id.txt_term_name, "field 'txt_term_name'");

    // Required view: a layout without bt_add_tag fails at bind time.
    view = finder.findRequiredView(source, R.id.bt_add_tag, "method 'myClick'");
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

    target.txt_term_name = null;
  }
}
