package com.ez08.view;

import android.content.res.Resources;

/**
 * A coloured line between the rows of a linear RecyclerView.
 * color is a colour resource; size is either a dimen resource or a size in pixels (callers pass
 * both kinds).
 */
public class LinearLayoutColorDivider extends DividerLine {

    public LinearLayoutColorDivider(Resources resources, int color, int size, int orientation) {
        super(orientation);
        int value;
        try {
            value = resources.getColor(color);
        } catch (Resources.NotFoundException e) {
            value = color;
        }
        setColor(value);
        int px = size;
        if ((size >>> 24) != 0) {
            try {
                px = resources.getDimensionPixelSize(size);
            } catch (Resources.NotFoundException e) {
                px = 1;
            }
        }
        setSize(px);
    }
}
