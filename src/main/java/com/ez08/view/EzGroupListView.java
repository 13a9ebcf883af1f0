/*
 * Displays a vertical list of MapItem rows, separated by a DividerLine in the home background
 * color, through a GroupListAdapter built from the cell_layout attribute. Rows arrive only through
 * setContentData, which keeps the given list and hands it to the adapter; the config attribute is
 * stored and exposed through its getter and setter but not otherwise used in this class.
 */
package com.ez08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import ez08.com.R;

import java.util.List;

public class EzGroupListView extends XRecyclerView implements EzCustomView {
    int layout;
    String config;

    List<MapItem> items;
    GroupListAdapter adapter;

    public EzGroupListView(Context context) {
        super(context);
    }

    public EzGroupListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.EzView);
        layout = t.getResourceId(R.styleable.EzView_cell_layout, 0);
        config = t.getNonResourceString(R.styleable.EzView_config);
        t.recycle();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(mLayoutManager);
        setHasFixedSize(true);
        setItemViewCacheSize(5);
        DividerLine dividerLine = new DividerLine(1);
        dividerLine.setSize(SystemUtils.convertDpToPixel(getContext(),1));
        dividerLine.setColor(getResources().getColor(R.color.home_backgroundcolor));
        addItemDecoration(dividerLine);
    }

    @Override
    public void setContentData(Object data) {
        // Keeps the caller's list reference, so getItems returns that same list, or null before
        // the first call.
        items = (List<MapItem>) data;
        GroupListAdapter adapter;
        // The adapter is built once with the layout read in the constructor and reused on later
        // calls, which only push the new rows.
        if (this.adapter == null) {
            adapter = new GroupListAdapter(getContext(), layout);
            this.adapter = adapter;
        } else {
            adapter = this.adapter;
        }
        setAdapter(adapter);
        this.adapter.updateItems(items);
    }

    public List<MapItem> getItems() {
        return items;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
