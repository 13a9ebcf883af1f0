/*
 * Wires SystemSettingActivity's views through ButterKnife. bind finds each required view in the
 * source and assigns seven widget fields on the target. It also attaches click listeners that all
 * forward to target.update, which dispatches on the clicked view's id. unbind clears the same
 * seven fields after the superclass has cleared its own. bind can only succeed once the layout
 * holding every one of these ids is in place, because each lookup is required.
 */
package com.ex.app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;

public class SystemSettingActivity$$ViewBinder<T extends SystemSettingActivity>
    extends BaseActivity$$ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder,
        final T target, Object source)
    {
        // The superclass binds the inherited fields first, so base views are set before these
        // subclass views.
        super.bind(finder, target, source);
        
        // One View variable is reused for every lookup; after each findRequiredView it holds the
        // view that the next cast or listener applies to.
        View view;
        // The back button is both a field and a click target, so the same view is cast into goback
        // and then given a listener. The description string names both uses for the error raised
        // when the id is absent.
        view = finder.findRequiredView(source, R.id.btn_go_back, "field 'goback' and method 'update'");
        target.goback = finder.castView(view, R.id.btn_go_back, "field 'goback'");
        // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
        // still pending, so a fast double tap reaches update once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.update(p0);
            };
        });
        view = finder.findRequiredView(source, R.id.btn_go_next, "field 'goNext'");
        target.goNext = finder.castView(view, R.id.btn_go_next, "field 'goNext'");
        view = finder.findRequiredView(source, R.id.toolbar_right_txt, "field 'txtRight'");
        target.txtRight = finder.castView(view, R.id.toolbar_right_txt, "field 'txtRight'");
        view = finder.findRequiredView(source, R.id.toolbar_left_txt, "field 'txtLeft'");
        target.txtLeft = finder.castView(view, R.id.toolbar_left_txt, "field 'txtLeft'");
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
        target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
        view = finder.findRequiredView(source, R.id.img_next, "field 'imgNext'");
        target.imgNext = finder.castView(view, R.id.img_next, "field 'imgNext'");
        view = finder.findRequiredView(source, R.id.txt_version_code, "field 'txtVersionCode'");
        target.txtVersionCode = finder.castView(view, R.id.txt_version_code, "field 'txtVersionCode'");
        // The rows from here on are bound only for clicks and are not kept as fields, so unbind
        // has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.rl_message_settting, "method 'update'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.update(p0);
            };
        });
        view = finder.findRequiredView(source, R.id.clear_cache, "method 'update'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.update(p0);
            };
        });
        view = finder.findRequiredView(source, R.id.privacy_policy, "method 'update'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.update(p0);
            };
        });
        view = finder.findRequiredView(source, R.id.about_app, "method 'update'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.update(p0);
            };
        });
        view = finder.findRequiredView(source, R.id.use_aggrement, "method 'update'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.update(p0);
            };
        });
        view = finder.findRequiredView(source, R.id.check_version, "method 'update'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.update(p0);
            };
        });
        view = finder.findRequiredView(source, R.id.bt_logout, "method 'update'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.update(p0);
            };
        });
        view = finder.findRequiredView(source, R.id.socket_status, "method 'update'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.update(p0);
            };
        });
    }
    
    @Override
    public void unbind(T target)
    {
        super.unbind(target);
        // Nulling the fields drops the activity's references to these views; the click listeners
        // stay attached to the views themselves.
        target.goback = null;
        target.goNext = null;
        target.txtRight = null;
        target.txtLeft = null;
        target.imgBack = null;
        target.imgNext = null;
        target.txtVersionCode = null;
    }
}
