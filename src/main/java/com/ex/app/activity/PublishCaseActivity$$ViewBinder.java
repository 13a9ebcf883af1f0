/*
 * Binds four views of a PublishCaseActivity after the base binder has bound its own, and clears
 * them again on unbind. For each field, bind looks the view up by resource ID with
 * findRequiredView and casts it to the field's type with castView. The string passed each time
 * names the field for error messages. unbind calls the base first and then sets the same four
 * fields to null.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.ex.app.R;

public class PublishCaseActivity$$ViewBinder<T extends PublishCaseActivity> extends BaseActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.tag_cloud_view, "field 'tag_cloud_view'");
        target.tag_cloud_view = finder.castView(view, R.id.tag_cloud_view, "field 'tag_cloud_view'");
        // The resource IDs use the cb_ prefix, but they fill the fields named
        // rb_only_doctor_cisible and rb_only_patient_cisible.
        view = finder.findRequiredView(source, R.id.cb_only_doctor_cisible, "field 'rb_only_doctor_cisible'");
        target.rb_only_doctor_cisible = finder.castView(view, R.id.cb_only_doctor_cisible, "field 'rb_only_doctor_cisible'");
        view = finder.findRequiredView(source, R.id.cb_only_patient_cisible, "field 'rb_only_patient_cisible'");
        target.rb_only_patient_cisible = finder.castView(view, R.id.cb_only_patient_cisible, "field 'rb_only_patient_cisible'");
        view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        target.tag_cloud_view = null;
        target.rb_only_doctor_cisible = null;
        target.rb_only_patient_cisible = null;
        target.progressBar = null;
    }
}
