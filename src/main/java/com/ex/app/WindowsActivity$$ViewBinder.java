/*
 * Wires click handling for the home screen. After the parent binder runs, five required views
 * (search, settings, contact doctor, photo and add record) each get a debouncing listener. Every
 * listener forwards to the activity's single click(View) method, which switches on the view id.
 * findRequiredView looks each id up in the source, and its description string names the bound
 * method for error reporting. Unbinding only delegates to the parent, because no view references
 * are stored in fields here.
 */
package com.ex.app;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.activity.BaseActivity$$ViewBinder;

public class WindowsActivity$$ViewBinder<T extends WindowsActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The parent binder runs first, so the base activity's own bindings exist before these
        // listeners are attached.
        super.bind(finder, target, source);

        View view;
        view = (View) finder.findRequiredView(source, R.id.img_search, "method 'click'");
        // DebouncingOnClickListener drops a repeat click that arrives before it re-enables itself,
        // so one quick double tap does not call click twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
        }
        });

        view = (View) finder.findRequiredView(source, R.id.img_setting, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
        }
        });


        view = (View) finder.findRequiredView(source, R.id.txt_bt_contact_doc, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
        }
        });


        view = (View) finder.findRequiredView(source, R.id.txt_bt_photo, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
        }
        });

        view = (View) finder.findRequiredView(source, R.id.txt_bt_add_record, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
        }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

    }
}
