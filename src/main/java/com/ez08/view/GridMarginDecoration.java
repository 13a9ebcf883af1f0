package com.ez08.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the same gap around every cell of a grid: half the spacing on each side, so two
 * neighbouring cells are one spacing apart.
 */
public class GridMarginDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridMarginDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = spacing / 2;
        outRect.set(half, half, half, half);
    }
}
