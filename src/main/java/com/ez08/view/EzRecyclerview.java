/*
 * Shows a list of MapItems as a four-column grid with 1 dp divider lines, using a
 * ListTemplateAdapter built for the cell layout. The layout and config come from the same EzView
 * attributes as the grouped list, and setContentData binds the list.
 */
package com.ez08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;

import ez08.com.R;

import java.util.List;

public class EzRecyclerview extends RecyclerView implements EzCustomView {
    List<MapItem> items;
    /**
     * Cell layout id from cell_layout or setDefaultCellLayout. It is passed to the adapter when
     * the adapter is first created, so set it before the first setContentData.
     */
    int layout;
    ListTemplateAdapter adapter;
    String targetClass;
    String config;

    public EzRecyclerview(Context context) {
        super(context);
    }

    public EzRecyclerview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EzView);
        layout = array.getResourceId(R.styleable.EzView_cell_layout, 0);
        config = array.getNonResourceString(R.styleable.EzView_config);
        array.recycle();
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new GridLayoutManager(getContext(), 4);
        setLayoutManager(mLayoutManager);
        setHasFixedSize(true);
        setItemViewCacheSize(5);
        DividerLine dividerLine = new DividerLine(1);
        dividerLine.setSize(SystemUtils.convertDpToPixel(getContext(), 1));
        dividerLine.setColor(getResources().getColor(R.color.home_backgroundcolor));
        addItemDecoration(dividerLine);
    }

    @Override
    public void setContentData(Object object) {
        // The list is cast without a check, so object must be a List of MapItem. Each call rebinds
        // the same adapter and replaces its items.
        items = (List<MapItem>) object;
        if (adapter == null) {
            adapter = new ListTemplateAdapter(getContext(), layout);
        }
        setAdapter(adapter);
        adapter.updateItems(items);
    }

    /**
     * config is only read from the attribute and returned here; this class does not parse it.
     */
    public String getConfig() {
        return config;
    }

    public void setDefaultCellLayout(String layout_name) {
        // An unknown layout name resolves to 0.
        layout = getContext().getResources().getIdentifier(layout_name, "layout", getContext().getPackageName());
    }

    public void setTargetClass(String targetClass) {
        this.targetClass = targetClass;
    }
}
