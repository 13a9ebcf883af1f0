/*
 * Binds the views of EditPatientInfoActivity on top of the base activity's own bindings. bind
 * looks up each required view by resource id in source, casts it to the field's type and stores it
 * on the target, and attaches debounced click listeners that forward to target.myClick for the
 * birth-date text and the next button. unbind lets the base class clear its fields first, then
 * nulls every view field set here. bind must run before the activity reads any of these fields,
 * and each description string is the name ButterKnife reports if a view is missing or has the
 * wrong type.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;
import com.ex.app.view.EZSwitch;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.view.EzViewRootFrame;

/**
 * T is limited to EditPatientInfoActivity or a subclass so the assignments below reach its fields
 * from the same package; fields declared in BaseActivity are handled by the superclass binder.
 */
public class EditPatientInfoActivity$$ViewBinder<T extends EditPatientInfoActivity> extends BaseActivity$$ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Base fields are bound first, so a missing base view fails before any field here is
        // assigned.
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.et_name, "field 'et_name'");
        target.et_name = (EditText) finder.castView(view, R.id.et_name, "field 'et_name'");
        // txt_birth is both a field and a click target, so the one view found here is stored and
        // also given the listener that opens the date picker through myClick.
        view = finder.findRequiredView(source, R.id.txt_birth, "field 'txt_birth' and method 'myClick'");
        target.txt_birth = (TextView) finder.castView(view, R.id.txt_birth, "field 'txt_birth'");
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // first, so a quick double tap calls myClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.myClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.sp_gender, "field 'sp_gender'");
        target.sp_gender = (Spinner) finder.castView(view, R.id.sp_gender, "field 'sp_gender'");
        view = finder.findRequiredView(source, R.id.ezviewrootframe, "field 'ezviewrootframe'");
        target.ezviewrootframe = (EzViewRootFrame) finder.castView(view, R.id.ezviewrootframe, "field 'ezviewrootframe'");
        view = finder.findRequiredView(source, R.id.et_address, "field 'et_address'");
        target.et_address = (EditText) finder.castView(view, R.id.et_address, "field 'et_address'");
        view = finder.findRequiredView(source, R.id.et_height, "field 'et_height'");
        target.et_height = (EditText) finder.castView(view, R.id.et_height, "field 'et_height'");
        view = finder.findRequiredView(source, R.id.et_weight, "field 'et_weight'");
        target.et_weight = (EditText) finder.castView(view, R.id.et_weight, "field 'et_weight'");
        view = finder.findRequiredView(source, R.id.sw_smoke_status, "field 'sw_smoke_status'");
        target.sw_smoke_status = (EZSwitch) finder.castView(view, R.id.sw_smoke_status, "field 'sw_smoke_status'");
        view = finder.findRequiredView(source, R.id.sw_drink_status, "field 'sw_drink_status'");
        target.sw_drink_status = (EZSwitch) finder.castView(view, R.id.sw_drink_status, "field 'sw_drink_status'");
        view = finder.findRequiredView(source, R.id.sw_marital_status, "field 'sw_marital_status'");
        target.sw_marital_status = (EZSwitch) finder.castView(view, R.id.sw_marital_status, "field 'sw_marital_status'");
        view = finder.findRequiredView(source, R.id.sw_sleep_status, "field 'sw_sleep_status'");
        target.sw_sleep_status = (EZSwitch) finder.castView(view, R.id.sw_sleep_status, "field 'sw_sleep_status'");
        view = finder.findRequiredView(source, R.id.sw_dietary_status, "field 'sw_dietary_status'");
        target.sw_dietary_status = (EZSwitch) finder.castView(view, R.id.sw_dietary_status, "field 'sw_dietary_status'");
        view = finder.findRequiredView(source, R.id.sw_defecate_status, "field 'sw_defecate_status'");
        target.sw_defecate_status = (EZSwitch) finder.castView(view, R.id.sw_defecate_status, "field 'sw_defecate_status'");
        // The field name differs from the id: the view with id userinfo_photo is stored in
        // mHeadPhoto.
        view = finder.findRequiredView(source, R.id.userinfo_photo, "field 'mHeadPhoto'");
        target.mHeadPhoto = (EzImagePicker) finder.castView(view, R.id.userinfo_photo, "field 'mHeadPhoto'");
        // btn_go_next is not kept in a field; only its click is forwarded, and myClick tells it
        // apart from txt_birth by view id.
        view = finder.findRequiredView(source, R.id.btn_go_next, "method 'myClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.myClick(p0);
            }
        });
    }

    /**
     * Clears base fields first, then these; the listeners stay on the views and still refer to
     * target through the captured variable.
     */
    @Override public void unbind(T target) {
        super.unbind(target);

        target.et_name = null;
        target.txt_birth = null;
        target.sp_gender = null;
        target.ezviewrootframe = null;
        target.et_address = null;
        target.et_height = null;
        target.et_weight = null;
        target.sw_smoke_status = null;
        target.sw_drink_status = null;
        target.sw_marital_status = null;
        target.sw_sleep_status = null;
        target.sw_dietary_status = null;
        target.sw_defecate_status = null;
        target.mHeadPhoto = null;
    }
}
