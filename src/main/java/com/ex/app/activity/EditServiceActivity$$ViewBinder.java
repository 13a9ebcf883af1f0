/*
 * Attaches EditServiceActivity's view fields and its click handler to the inflated layout. bind
 * first lets the base binder attach its views, then looks up each view by id, casts it into the
 * matching field of the target, and for seven ids adds a listener that forwards to target.myClick.
 * unbind runs the base unbind and then sets the same fields back to null. bind must run after the
 * layout is set, because every lookup here is required; the description strings only feed the
 * error raised when a view is missing.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;

public class EditServiceActivity$$ViewBinder<T extends EditServiceActivity> extends BaseActivity$$ViewBinder<T> {
    /**
     * super.bind runs first so the base class's fields are bound before this class's own views are
     * looked up in the same source.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // findRequiredView throws when the id is absent and quotes the description in the error,
        // so a layout missing one of these ids stops bind there and leaves the later fields unset.
        view = finder.findRequiredView(source, R.id.txt_fz_doctor, "field 'txt_fz_doctor' and method 'myClick'");
        target.txt_fz_doctor = finder.castView(view, R.id.txt_fz_doctor, "field 'txt_fz_doctor'");
        // DebouncingOnClickListener ignores further clicks until its previous click has been
        // released, so a quick double tap reaches myClick once; myClick then tells the views apart
        // by their id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.myClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.et_remark, "field 'et_remark'");
        target.et_remark = finder.castView(view, R.id.et_remark, "field 'et_remark'");
        view = finder.findRequiredView(source, R.id.ezviewrootframe, "field 'ezviewrootframe'");
        target.ezviewrootframe = finder.castView(view, R.id.ezviewrootframe, "field 'ezviewrootframe'");
        view = finder.findRequiredView(source, R.id.listview_scale, "field 'listview_scale'");
        target.listview_scale = finder.castView(view, R.id.listview_scale, "field 'listview_scale'");
        view = finder.findRequiredView(source, R.id.txt_date, "field 'txt_date' and method 'myClick'");
        target.txt_date = finder.castView(view, R.id.txt_date, "field 'txt_date'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.myClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.txt_time, "field 'txt_time' and method 'myClick'");
        target.txt_time = finder.castView(view, R.id.txt_time, "field 'txt_time'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.myClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.txt_bd_register_id, "field 'txt_bd_register_id'");
        target.txt_bd_register_id = finder.castView(view, R.id.txt_bd_register_id, "field 'txt_bd_register_id'");
        view = finder.findRequiredView(source, R.id.txt_bd_case_id, "field 'txt_bd_case_id'");
        target.txt_bd_case_id = finder.castView(view, R.id.txt_bd_case_id, "field 'txt_bd_case_id'");
        view = finder.findRequiredView(source, R.id.txt_patient_name, "field 'txt_patient_name'");
        target.txt_patient_name = finder.castView(view, R.id.txt_patient_name, "field 'txt_patient_name'");
        view = finder.findRequiredView(source, R.id.family_member_sex, "field 'family_member_sex'");
        target.family_member_sex = finder.castView(view, R.id.family_member_sex, "field 'family_member_sex'");
        view = finder.findRequiredView(source, R.id.txt_dise_level, "field 'txt_dise_level'");
        target.txt_dise_level = finder.castView(view, R.id.txt_dise_level, "field 'txt_dise_level'");
        view = finder.findRequiredView(source, R.id.age, "field 'age'");
        target.age = finder.castView(view, R.id.age, "field 'age'");
        view = finder.findRequiredView(source, R.id.img_date, "field 'img_date' and method 'myClick'");
        target.img_date = finder.castView(view, R.id.img_date, "field 'img_date'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.myClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.img_add_time, "field 'img_add_time' and method 'myClick'");
        target.img_add_time = finder.castView(view, R.id.img_add_time, "field 'img_add_time'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.myClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.txt_choose_fz_doctor, "field 'txt_choose_fz_doctor' and method 'myClick'");
        target.txt_choose_fz_doctor = finder.castView(view, R.id.txt_choose_fz_doctor, "field 'txt_choose_fz_doctor'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.myClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ez_img_patient_avator, "field 'ez_img_patient_avator'");
        target.ez_img_patient_avator = finder.castView(view, R.id.ez_img_patient_avator, "field 'ez_img_patient_avator'");
        view = finder.findRequiredView(source, R.id.rg_service_type, "field 'rg_service_type'");
        target.rg_service_type = finder.castView(view, R.id.rg_service_type, "field 'rg_service_type'");
        view = finder.findRequiredView(source, R.id.et_money, "field 'et_money'");
        target.et_money = finder.castView(view, R.id.et_money, "field 'et_money'");
        // This button gets only a listener and no field on this class, since onCreate reaches it
        // through an inherited field; that is why unbind below has no line for it.
        view = finder.findRequiredView(source, R.id.btn_go_next, "method 'myClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.myClick(p0);
            }
        });
    }

    /**
     * Nulls every field bound above after the base unbind; the click listeners set in bind stay
     * attached to their views.
     */
    @Override public void unbind(T target) {
        super.unbind(target);

        target.txt_fz_doctor = null;
        target.et_remark = null;
        target.ezviewrootframe = null;
        target.listview_scale = null;
        target.txt_date = null;
        target.txt_time = null;
        target.txt_bd_register_id = null;
        target.txt_bd_case_id = null;
        target.txt_patient_name = null;
        target.family_member_sex = null;
        target.txt_dise_level = null;
        target.age = null;
        target.img_date = null;
        target.img_add_time = null;
        target.txt_choose_fz_doctor = null;
        target.ez_img_patient_avator = null;
        target.rg_service_type = null;
        target.et_money = null;
    }
}
