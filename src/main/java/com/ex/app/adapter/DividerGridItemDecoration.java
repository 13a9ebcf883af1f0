/*
 * Reserves a band of `width` pixels on the right and bottom of every child and paints those bands
 * with one filled paint, so neighbouring cells are parted by a line of that thickness.
 * getItemOffsets makes the room during layout, and onDraw fills it using each child's bounds plus
 * its margins.
 */
package com.ex.app.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ex.app.R;

/**
 * Grid lines of the given width (pixels) right of and below every cell of a grid RecyclerView,
 * in the list background colour.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final int width;
    private final Paint paint;

    public DividerGridItemDecoration(Context context, int width) {
        this.width = width;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getResources().getColor(R.color.home_backgroundcolor));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Left and top stay 0, so the first column and first row get no line on their outer edge.
        // With width 10, each cell sits 10 px from its right and lower neighbours.
        outRect.set(0, 0, width, width);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // The bottom strip runs to right + width, so it also fills the corner square where a
            // vertical and a horizontal line meet.
            c.drawRect(child.getLeft() - params.leftMargin, bottom, right + width, bottom + width, paint);
            // The vertical strip stops at bottom, because the strip above already covers the
            // corner.
            c.drawRect(right, child.getTop() - params.topMargin, right + width, bottom, paint);
        }
    }
}
