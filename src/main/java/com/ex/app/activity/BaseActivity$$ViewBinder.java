package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;

/**
 * Binds the toolbar views of BaseActivity (layout/include_toolbar). All are optional: a screen
 * whose layout has no toolbar binds nothing here. The back area calls btn_go_back(); a screen's
 * own binder runs after this one and may set another listener on it.
 */
public class BaseActivity$$ViewBinder<T extends BaseActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findOptionalView(source, R.id.btn_go_back, null);
        target.btn_go_back = finder.castView(view, R.id.btn_go_back, "field 'btn_go_back'");
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.btn_go_back();
                }
            });
        }
        view = finder.findOptionalView(source, R.id.toolbar_title, null);
        target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
        view = finder.findOptionalView(source, R.id.btn_go_next, null);
        target.btn_go_next = finder.castView(view, R.id.btn_go_next, "field 'btn_go_next'");
        view = finder.findOptionalView(source, R.id.toolbar_right_txt, null);
        target.toolbar_right_txt = finder.castView(view, R.id.toolbar_right_txt, "field 'toolbar_right_txt'");
        view = finder.findOptionalView(source, R.id.img_next, null);
        target.img_next = finder.castView(view, R.id.img_next, "field 'img_next'");
        view = finder.findOptionalView(source, R.id.divide_line, null);
        target.divide_line = view;
    }

    @Override
    public void unbind(T target) {
        target.btn_go_back = null;
        target.toolbar_title = null;
        target.btn_go_next = null;
        target.toolbar_right_txt = null;
        target.img_next = null;
        target.divide_line = null;
    }
}
