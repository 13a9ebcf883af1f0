/*
 * Pager adapter in which each page is a freshly inflated MessLayout, filled with one inner list of
 * views and tagged with its position.
 */
package com.ez08.module.drag;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ez08.com.R;

import java.util.List;

public class MyAdapter extends PagerAdapter {
    private List<List<View>> list;
    private Context mCtx;

    public MyAdapter(List<List<View>> list, Context ctx) {
        this.list = list;
        this.mCtx = ctx;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
        // edits to the lists show up.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        List<View> l = list.get(position);
        MessLayout mLayout = (MessLayout) LayoutInflater.from(mCtx).inflate(R.layout.mess_layout, container, false);
        mLayout.setTag(position);
        for (View v : l) {
            mLayout.addView(v);
        }
        container.addView(mLayout);
        return mLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is found again by its position tag; removeAllViews detaches the child views so
        // they can be added to a new page later.
        MessLayout messlayout = (MessLayout) container.findViewWithTag(position);
        messlayout.removeAllViews();
        container.removeView(messlayout);
    }


}
