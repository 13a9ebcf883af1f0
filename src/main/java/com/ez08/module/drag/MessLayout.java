/*
 * Lays out child views in a four-column grid, filling each row from left to right. onMeasure and
 * onLayout walk the children in the same order and wrap with the same rule, so the positions set
 * in onLayout match the heights added up while measuring. Children that are GONE take no cell.
 * columnsOf gives each child's span, and a child that does not fit in what is left of the current
 * row starts a new row.
 */
package com.ez08.module.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 桌面的一页：子视图按行排成 COLUMNS 列的格子，实现 IMess 的子视图占 occupiedColumn() 列，其余占 1 列；
 * 一行放不下时换行
 */
public class MessLayout extends ViewGroup {
    public static final int COLUMNS = 4;

    public MessLayout(Context context) {
        super(context);
    }

    public MessLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The span is clamped to 1..COLUMNS, so an IMess that reports 0 takes 1 column and one that
     * reports 6 takes the full row of 4.
     */
    private int columnsOf(View child) {
        int columns = child instanceof IMess ? ((IMess) child).occupiedColumn() : 1;
        return Math.max(1, Math.min(COLUMNS, columns));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 1080 with 20 px padding on each side gives 1040 / 4 = 260 px per
        // cell, so a span-2 child is measured at exactly 520 px wide. Integer division drops up to
        // 3 px on the right.
        int cell = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        int column = 0;
        int rowHeight = 0;
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int span = columnsOf(child);
            // Wrap example: 3 columns are used and the next span is 2, so 5 > 4. The row's tallest
            // child height is added and the child starts a new row at column 0.
            if (column + span > COLUMNS) {
                height += rowHeight;
                column = 0;
                rowHeight = 0;
            }
            // The height is left UNSPECIFIED so each child picks its own height; each row is as
            // tall as its tallest child.
            child.measure(MeasureSpec.makeMeasureSpec(cell * span, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            column += span;
        }
        height += rowHeight;
        // resolveSize takes the EXACTLY size when one is given and caps the summed height at an
        // AT_MOST limit.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The cell width is recomputed from the bounds actually given, which can differ from the
        // width seen in onMeasure.
        int cell = (r - l - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        int column = 0;
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int span = columnsOf(child);
            if (column + span > COLUMNS) {
                top += rowHeight;
                column = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + column * cell;
            // Each child gets the width measured in onMeasure, which is cell * span.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            column += span;
        }
    }
}
