/*
 * Binds the team-description editor's text field and sends its next button to myClick, after the
 * base binder has run. The field lookup is required, so a layout without it fails at bind time.
 * unbind clears the field again.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;

public class EditTeamDescribeActivity$$ViewBinder<T extends EditTeamDescribeActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.et_team_describe, "field 'et_team_describe'");
    target.et_team_describe = finder.castView(view, R.id.et_team_describe, "field 'et_team_describe'");
    // DebouncingOnClickListener drops repeat clicks that come in quick succession, which limits
    // duplicate saves.
    view = finder.findRequiredView(source, R.id.btn_go_next, "method 'myClick'");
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

    target.et_team_describe = null;
  }
}
