/*
 * Connects the activity's layout to its fields and click handler for ButterKnife. bind looks up
 * each required view by id, casts it to the field's declared type and stores it on the target. It
 * then attaches a debouncing click listener to four views, and all four forward to the target's
 * myClick. unbind only clears the field assignments. Both methods call the superclass binder
 * first, so fields declared on the base activity are handled before these.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;
import com.ex.app.view.AgeTextView;
import com.ez08.view.EzSimpleDraweeView;
import com.ez08.view.EzTableView;

public class AddZcyMedicineActivity$$ViewBinder<T extends com.ex.app.activity.AddZcyMedicineActivity> extends com.ex.app.activity.BaseActivity$$ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Delegating first binds the base activity's own fields before this subclass adds its
        // views on top.
        super.bind(finder, target, source);
        View view;

        // findRequiredView fails with the given description if the id is not in the inflated
        // layout, so every view listed here must exist in it.
        view = finder.findRequiredView(source, R.id.txt_date, "field 'txt_date'");
        // castView checks the found view against the field's type, so a layout element of another
        // class fails here at bind time, not later when used.
        target.txt_date = (TextView) finder.castView(view, R.id.txt_date, "field 'txt_date'");

        view = finder.findRequiredView(source, R.id.et_new_doctor, "field 'et_new_doctor'");
        target.et_new_doctor = (EditText) finder.castView(view, R.id.et_new_doctor, "field 'et_new_doctor'");

        view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
        // The field named recyclerview is typed EzTableView, so the element with this id must be
        // that class.
        target.recyclerview = (EzTableView) finder.castView(view, R.id.recyclerview, "field 'recyclerview'");

        view = finder.findRequiredView(source, R.id.txt_patient_name, "field 'txt_patient_name'");
        target.txt_patient_name = (TextView) finder.castView(view, R.id.txt_patient_name, "field 'txt_patient_name'");

        view = finder.findRequiredView(source, R.id.family_member_sex, "field 'family_member_sex'");
        target.family_member_sex = (TextView) finder.castView(view, R.id.family_member_sex, "field 'family_member_sex'");

        view = finder.findRequiredView(source, R.id.txt_dise_level, "field 'txt_dise_level'");
        target.txt_dise_level = (TextView) finder.castView(view, R.id.txt_dise_level, "field 'txt_dise_level'");

        view = finder.findRequiredView(source, R.id.age, "field 'age'");
        target.age = (AgeTextView) finder.castView(view, R.id.age, "field 'age'");

        view = finder.findRequiredView(source, R.id.txt_bd_register_id, "field 'txt_bd_register_id'");
        target.txt_bd_register_id = (TextView) finder.castView(view, R.id.txt_bd_register_id, "field 'txt_bd_register_id'");

        view = finder.findRequiredView(source, R.id.txt_bd_case_id, "field 'txt_bd_case_id'");
        target.txt_bd_case_id = (TextView) finder.castView(view, R.id.txt_bd_case_id, "field 'txt_bd_case_id'");

        view = finder.findRequiredView(source, R.id.ez_img_patient_avator, "field 'ez_img_patient_avator'");
        target.ez_img_patient_avator = (EzSimpleDraweeView) finder.castView(view, R.id.ez_img_patient_avator, "field 'ez_img_patient_avator'");

        // The four click bindings share one handler that tells them apart by view id, so these ids
        // must match the cases of myClick's switch. These views are found only to attach listeners
        // and are not stored on the target.
        view = finder.findRequiredView(source, R.id.ll_date, "method 'myClick'");
        // ButterKnife's DebouncingOnClickListener drops clicks that arrive before the previous
        // click has been fully handled, on top of any filtering myClick does itself.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.myClick(p0);
            }
        });

        view = finder.findRequiredView(source, R.id.txt_choose_doctor, "method 'myClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.myClick(p0);
            }
        });

        view = finder.findRequiredView(source, R.id.txt_add_medicine, "method 'myClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.myClick(p0);
            }
        });

        view = finder.findRequiredView(source, R.id.btn_go_next, "method 'myClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.myClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only field references are released here; the listeners set in bind stay attached to
        // their views.
        super.unbind(target);

        // After unbinding, any use of these fields sees null, so callers must not touch them once
        // the activity is torn down.
        target.txt_date = null;
        target.et_new_doctor = null;
        target.recyclerview = null;
        target.txt_patient_name = null;
        target.family_member_sex = null;
        target.txt_dise_level = null;
        target.age = null;
        target.txt_bd_register_id = null;
        target.txt_bd_case_id = null;
        target.ez_img_patient_avator = null;

    }
}
