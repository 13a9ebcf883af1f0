package com.ex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.ez08.view.FlowRows;

/**
 * RadioGroup whose buttons flow left to right and wrap onto as many rows as they need, instead
 * of staying in one line. Checking works as in RadioGroup (one button of the group at a time).
 */
public class RadioGroupEx extends RadioGroup {

    public RadioGroupEx(Context context) {
        super(context);
    }

    public RadioGroupEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = FlowRows.measure(this, 0, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(Math.max(size[0], getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(size[1], getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        FlowRows.layout(this, 0, r - l);
    }
}
