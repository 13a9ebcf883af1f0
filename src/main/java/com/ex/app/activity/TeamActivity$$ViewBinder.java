/*
 * Binds TeamActivity's one required table view, recyclerview_info, after the base binder has run,
 * and nulls it on unbind so the activity no longer holds it.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.ex.app.R;
import com.ez08.view.EzTableView;

public class TeamActivity$$ViewBinder<T extends TeamActivity>
    extends BaseActivity$$ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder,
        final T target, Object source)
    {
        super.bind(finder, target, source);
        
        View view;
        view = finder.findRequiredView(source, R.id.recyclerview_info, "field 'recyclerview_info'");
        target.recyclerview_info = finder.castView(view, R.id.recyclerview_info, "field 'recyclerview_info'");
    }
    
    @Override
    public void unbind(T target)
    {
        super.unbind(target);
        target.recyclerview_info = null;
    }
}
