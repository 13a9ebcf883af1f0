package com.ex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ez08.view.FlowRows;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit,
 * leaving a small gap between children and between rows.
 */
public class WarpLinearLayout extends ViewGroup {

    private int spacing;

    public WarpLinearLayout(Context context) {
        this(context, null);
    }

    public WarpLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WarpLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = FlowRows.measure(this, spacing, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(Math.max(size[0], getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(size[1], getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        FlowRows.layout(this, spacing, r - l);
    }
}
