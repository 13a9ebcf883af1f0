/*
 * Draws a line of fixed thickness after each row of a RecyclerView, along the axis the orientation
 * picks. getItemOffsets reserves size pixels below each child (vertical) or to its right
 * (horizontal). onDraw then paints a rectangle of the same thickness into exactly that reserved
 * strip, so both steps read the same size field. The paint starts with a fixed default colour that
 * setColor can replace.
 */
package com.ez08.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A plain line between the rows of a RecyclerView. Orientation 1 (vertical list) draws a
 * horizontal line below each row; orientation 0 (horizontal list) a vertical line right of it,
 * as LinearLayoutManager numbers them.
 */
public class DividerLine extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Any value other than VERTICAL is handled as horizontal by both getItemOffsets and onDraw.
     */
    private int orientation;
    /**
     * Thickness in pixels of both the reserved gap and the painted line.
     */
    private int size = 1;
    private Paint paint;

    public DividerLine(int orientation) {
        this.orientation = orientation;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFEEEEEE);
    }

    /**
     * Takes effect on the next layout and draw; nothing here requests one.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so lines are drawn just for the rows currently laid
        // out.
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            // The cast relies on children laid out by a RecyclerView carrying
            // RecyclerView.LayoutParams.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == VERTICAL) {
                // Starts past the bottom margin so the line lands in the strip added by
                // getItemOffsets rather than over the child, and spans the parent's width minus
                // its horizontal padding.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
