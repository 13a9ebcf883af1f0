package com.ez08.module.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ez08.view.FlowRows;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit
 * (like words wrapping in a paragraph). Child margins are not used; padding is.
 */
public class AutoLinefeedLayout extends ViewGroup {

    public AutoLinefeedLayout(Context context) {
        super(context);
    }

    public AutoLinefeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinefeedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = FlowRows.measure(this, 0, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(size[0], widthMeasureSpec), resolveSize(size[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        FlowRows.layout(this, 0, r - l);
    }
}
