/*
 * Binds the list view, search box and progress bar as required views, and the toolbar title and
 * back button as optional ones. The back button's listener is attached only when that view exists,
 * and unbind releases the four fields.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;
import com.ez08.view.EzTableView;

public class ChooseChengfangActivity$$ViewBinder<T extends com.ex.app.activity.ChooseChengfangActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.recyclerview = finder.castView(view, R.id.recyclerview, "field 'recyclerview'");
    view = finder.findRequiredView(source, R.id.edittext_search_input, "field 'edittext_search_input'");
    target.edittext_search_input = finder.castView(view, R.id.edittext_search_input, "field 'edittext_search_input'");
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'progressBar1'");
    target.progressBar1 = finder.castView(view, R.id.progressBar1, "field 'progressBar1'");
    // findOptionalView returns null instead of failing when the layout lacks the id, so
    // customTitle can be null, which matches its @Nullable annotation.
    view = finder.findOptionalView(source, R.id.toolbar_title, null);
    target.customTitle = finder.castView(view, R.id.toolbar_title, "field 'customTitle'");
    view = finder.findOptionalView(source, R.id.btn_go_back, null);
    // With no back button in the layout, no click handler is installed and btn_go_back is never
    // called from here.
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.btn_go_back();
        }
      });
    }
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.recyclerview = null;
    target.edittext_search_input = null;
    target.progressBar1 = null;
    target.customTitle = null;
  }
}
