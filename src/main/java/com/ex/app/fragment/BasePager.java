/*
 * Abstract base for ViewPager pages. The constructor stores the context and pager, then calls
 * initView once and keeps the result as the root view that getRootView returns. Because initView
 * runs inside this constructor, a subclass's own field initializers have not run yet when it is
 * called.
 */
package com.ex.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BasePager {

    private final View view;
    public   Context mContext;
    public final ViewPager mViewPager;

    public BasePager(Context context, ViewPager viewPager ) {
        this.mContext = context;
        mViewPager = viewPager;
        // 子类必须实现该方法
        view = initView();
    }

    public View getRootView() {

        return view;
    }

    /**
     * 有子类实现，不同的子页面实现各自不同的界面，并且返回
     *
     * @return
     */
    public abstract View initView();

    /**
     * 如果子页面要绑定数据，重写该方法，子页面自己选择绑定数据的时机。
     */
    public abstract void onLoadData();

   public abstract  void   Result(int requestCode, int resultCode, Intent data);
}
