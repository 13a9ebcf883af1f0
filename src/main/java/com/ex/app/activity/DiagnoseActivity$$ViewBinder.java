/*
 * Connects DiagnoseActivity's annotated fields and its click handler to the views of a layout
 * through ButterKnife's finder. bind looks up each view by id, casts it to the field's declared
 * type and stores it on the target. It then gives five ids a debounced click listener, and all
 * five forward to the one myClick method, which tells them apart by view id. unbind drops the
 * field references again. bind can only succeed once the layout holding every listed id is in
 * place, because each lookup is required.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;

public class DiagnoseActivity$$ViewBinder<T extends DiagnoseActivity> extends BaseActivity$$ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Runs the parent binder first, so the fields declared on the base activity are set before
        // this class's own fields.
        super.bind(finder, target, source);

        View view;
        // findRequiredView reports an error naming the field when the id is absent from the
        // layout, so a layout lacking any of these views stops binding here instead of leaving the
        // field null.
        view = finder.findRequiredView(source, R.id.item_patient, "field 'item_patient'");
        // castView converts the found View to the field's declared type, for example ItemPatient
        // for item_patient, and reports a mismatch with the same field description.
        target.item_patient = finder.castView(view, R.id.item_patient, "field 'item_patient'");
        view = finder.findRequiredView(source, R.id.txt_date, "field 'txt_date'");
        target.txt_date = finder.castView(view, R.id.txt_date, "field 'txt_date'");
        view = finder.findRequiredView(source, R.id.txt_diagnose_name, "field 'txt_diagnose_name'");
        target.txt_diagnose_name = finder.castView(view, R.id.txt_diagnose_name, "field 'txt_diagnose_name'");
        view = finder.findRequiredView(source, R.id.et_diagnose_des, "field 'et_diagnose_des'");
        target.et_diagnose_des = finder.castView(view, R.id.et_diagnose_des, "field 'et_diagnose_des'");
        view = finder.findRequiredView(source, R.id.cb_is_firse_visit, "field 'cb_is_firse_visit'");
        target.cb_is_firse_visit = finder.castView(view, R.id.cb_is_firse_visit, "field 'cb_is_firse_visit'");
        view = finder.findRequiredView(source, R.id.cb_is_outpatient, "field 'cb_is_outpatient'");
        target.cb_is_outpatient = finder.castView(view, R.id.cb_is_outpatient, "field 'cb_is_outpatient'");
        view = finder.findRequiredView(source, R.id.cb_is_ward, "field 'cb_is_ward'");
        target.cb_is_ward = finder.castView(view, R.id.cb_is_ward, "field 'cb_is_ward'");
        view = finder.findRequiredView(source, R.id.ll_container, "field 'll_container'");
        target.ll_container = finder.castView(view, R.id.ll_container, "field 'll_container'");
        view = finder.findRequiredView(source, R.id.ll_container_table, "field 'll_container_table'");
        target.ll_container_table = finder.castView(view, R.id.ll_container_table, "field 'll_container_table'");
        view = finder.findRequiredView(source, R.id.ezviewrootframe, "field 'ezviewrootframe'");
        target.ezviewrootframe = finder.castView(view, R.id.ezviewrootframe, "field 'ezviewrootframe'");
        view = finder.findRequiredView(source, R.id.tag_patient_diagnose, "field 'tag_patient_diagnose'");
        target.tag_patient_diagnose = finder.castView(view, R.id.tag_patient_diagnose, "field 'tag_patient_diagnose'");
        view = finder.findRequiredView(source, R.id.et_new_doctor, "field 'et_new_doctor'");
        target.et_new_doctor = finder.castView(view, R.id.et_new_doctor, "field 'et_new_doctor'");

        // Each id gets its own listener object, but every one calls the same target method. Adding
        // a clickable id therefore means binding it here and also adding a case to myClick's
        // switch.
        view = finder.findRequiredView(source, R.id.btn_go_next, "method 'myClick'");
        // DebouncingOnClickListener ignores a further click that arrives before the current one
        // has been handled, and then calls doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.myClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.ll_date, "method 'myClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.myClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.rl_diagnose, "method 'myClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.myClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.txt_choose_diagnose, "method 'myClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.myClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.txt_choose_doctor, "method 'myClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.myClick(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Parent fields are released first, then the fields listed below.
        super.unbind(target);

        // Only the field references are cleared; the click listeners set in bind stay attached to
        // their views.
        target.item_patient = null;
        target.txt_date = null;
        target.txt_diagnose_name = null;
        target.et_diagnose_des = null;
        target.cb_is_firse_visit = null;
        target.cb_is_outpatient = null;
        target.cb_is_ward = null;
        target.ll_container = null;
        target.ll_container_table = null;
        target.ezviewrootframe = null;
        target.tag_patient_diagnose = null;
        target.et_new_doctor = null;

    }

}
