/*
 * Binds the group editor's description and name fields and sends its next button to click, after
 * the base binder has run. Both lookups are required, so the layout must hold both ids. unbind
 * clears both fields.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;

public class EditTeamGroupActivity$$ViewBinder<T extends EditTeamGroupActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.et_group_describe, "field 'et_group_describe'");
    target.et_group_describe = finder.castView(view, R.id.et_group_describe, "field 'et_group_describe'");
    view = finder.findRequiredView(source, R.id.et_group_name, "field 'et_group_name'");
    target.et_group_name = finder.castView(view, R.id.et_group_name, "field 'et_group_name'");
    // The handler is named click here, not myClick; the button is debounced against quick repeat
    // taps.
    view = finder.findRequiredView(source, R.id.btn_go_next, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.click(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.et_group_describe = null;
    target.et_group_name = null;
  }
}
