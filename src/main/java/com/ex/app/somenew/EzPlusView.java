/*
 * A TextView tile that shows a large grey "+", reports a 1×1 block size to the home grid and
 * stores the position the grid gives it. setContentData keeps the block's MapItem. When that map
 * holds an "ezAction" MapItem, it also sets a click listener that hands the whole block to
 * EzActionHelper.JumpActivity.
 */
package com.ex.app.somenew;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * "+" tile for adding a tile; WindowsActivity leaves it out while editing. One cell, and it
 * runs its block's ezAction when tapped.
 */
public class EzPlusView extends TextView implements EzBlockView {
    WindowPoint point;
    MapItem model;

    public EzPlusView(Context context) {
        super(context);
        init();
    }

    public EzPlusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call init, so the tile looks the same whether it is built in code or
     * inflated from XML.
     */
    private void init() {
        setText("+");
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        setTextColor(Color.GRAY);
    }

    @Override
    public int getBlockWidth() {
        return 1;
    }

    @Override
    public int getBlockHeight() {
        return 1;
    }

    @Override
    public void setContentData(Object object) {
        if (object instanceof MapItem) {
            model = (MapItem) object;
            // Without an ezAction map no listener is set here, and a listener set by an earlier
            // call stays in place.
            if (model.getMap().get("ezAction") instanceof MapItem) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // Reads the model field at click time, so a later setContentData changes
                        // what opens.
                        EzActionHelper.JumpActivity(getContext(), model);
                    }
                });
            }
        }
    }

    @Override
    public WindowPoint getPoint() {
        return point;
    }

    @Override
    public void setWindowPoint(WindowPoint point) {
        this.point = point;
    }
}
