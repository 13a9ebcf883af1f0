/*
 * Binds the activity's progress bar view to its field after the base bindings are set up, and
 * clears that field again on unbind after the base unbind has run.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.ex.app.R;

public class OutVisitPlanActivity$$ViewBinder<T extends OutVisitPlanActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The base binder runs first so inherited fields are bound before this class's own field.
        super.bind(finder, target, source);

        View view;
        // Throws if the layout has no view with this id, so the progress bar must exist in the
        // activity layout.
        view = finder.findRequiredView(source, R.id.progressbar, "field 'progressbar'");
        target.progressbar = finder.castView(view, R.id.progressbar, "field 'progressbar'");
    }

    @Override
    public void unbind(T target) {
        // Clears the base class's fields first, then drops the reference so the detached view is
        // not kept alive.
        super.unbind(target);

        target.progressbar = null;
    }
}
