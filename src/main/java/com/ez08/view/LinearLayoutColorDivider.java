package com.ez08.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A coloured line between the rows of a linear RecyclerView.
 * color is a colour resource; size is either a dimen resource or a size in pixels (callers pass
 * both kinds).
 */
public class LinearLayoutColorDivider extends RecyclerView.ItemDecoration {

    private final Paint paint;
    private final int size;
    private final int orientation;

    public LinearLayoutColorDivider(Resources resources, int color, int size, int orientation) {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        int value;
        try {
            value = resources.getColor(color);
        } catch (Resources.NotFoundException e) {
            value = color;
        }
        paint.setColor(value);
        int px = size;
        if ((size >>> 24) != 0) {
            try {
                px = resources.getDimensionPixelSize(size);
            } catch (Resources.NotFoundException e) {
                px = 1;
            }
        }
        this.size = px;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
