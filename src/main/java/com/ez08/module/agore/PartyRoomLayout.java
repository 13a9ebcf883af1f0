/*
 * A ViewGroup that shows MediaItem views in a grid of square cells. refresh clears the children
 * and adds each non-null item in ascending uid order, first detaching it from any other parent.
 * onMeasure and onLayout both derive the column count from the current child count. Every child
 * gets the same square cell, whose side is the width divided by the number of columns, and cells
 * fill row by row.
 */
package com.ez08.module.agore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Lays out the MediaItems of a call as square cells: one column for one member, two for up to
 * four, three beyond, in uid order.
 */
public class PartyRoomLayout extends ViewGroup {

    public PartyRoomLayout(Context context) {
        this(context, null);
    }

    public PartyRoomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartyRoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows exactly the items of the map.
     */
    public void refresh(HashMap<Integer, MediaItem> items) {
        removeAllViews();
        if (items == null) {
            return;
        }
        // Copied to a list because HashMap keys have no order; sorting fixes each uid's cell
        // position.
        List<Integer> uids = new ArrayList<>(items.keySet());
        Collections.sort(uids);
        for (Integer uid : uids) {
            MediaItem item = items.get(uid);
            if (item == null) {
                continue;
            }
            ViewParent parent = item.getParent();
            // A view can have only one parent, and addView would throw if the item were still
            // inside another container.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(item);
            }
            addView(item);
        }
        requestLayout();
    }

    private int columns() {
        int n = getChildCount();
        // 1 child gives 1 column, 2 to 4 children give 2, and 5 or more give 3. Zero children also
        // give 1, so the width divisions never divide by zero.
        return n <= 1 ? 1 : (n <= 4 ? 2 : 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int columns = columns();
        int cell = width / columns;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Ceiling division: 5 children in 3 columns give (5 + 2) / 3 = 2 rows. At width 900 the
        // cell is 300, so the wanted height is 600.
        int rows = (getChildCount() + columns - 1) / columns;
        // resolveSize caps that height under an AT_MOST spec and replaces it under an EXACTLY
        // spec.
        setMeasuredDimension(width, resolveSize(rows * cell, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        int cell = (r - l) / columns;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Index 4 with 3 columns lands in column 1, row 1. The width % columns pixels left
            // over stay empty on the right.
            int left = (i % columns) * cell;
            int top = (i / columns) * cell;
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
