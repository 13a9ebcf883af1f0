package com.ez08.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Row-wrapping measure and layout of the layouts that wrap their children into rows
 * (RadioGroupEx, WarpLinearLayout, AutoLinefeedLayout): the children go left to
 * right and a new row starts when the next child does not fit, with spacing between children and
 * between rows. Margins count where the children's layout params have them.
 */
public final class FlowRows {

    private FlowRows() {
    }

    /** Measures the children; returns the size they need, padding included, as {width, height}. */
    public static int[] measure(ViewGroup group, int spacing, int widthMeasureSpec, int heightMeasureSpec) {
        int paddingWidth = group.getPaddingLeft() + group.getPaddingRight();
        int paddingHeight = group.getPaddingTop() + group.getPaddingBottom();
        int maxWidth = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : View.MeasureSpec.getSize(widthMeasureSpec) - paddingWidth;

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int[] m = margins(child);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            child.measure(ViewGroup.getChildMeasureSpec(widthMeasureSpec, paddingWidth + m[0] + m[2], lp.width),
                    ViewGroup.getChildMeasureSpec(heightMeasureSpec, paddingHeight + m[1] + m[3], lp.height));
            int childWidth = child.getMeasuredWidth() + m[0] + m[2];
            int childHeight = child.getMeasuredHeight() + m[1] + m[3];
            if (lineWidth > 0 && lineWidth + spacing + childWidth > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? spacing : 0) + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;
        return new int[]{usedWidth + paddingWidth, totalHeight + paddingHeight};
    }

    /** Places the measured children in rows within the given width. */
    public static void layout(ViewGroup group, int spacing, int width) {
        int maxRight = width - group.getPaddingRight();
        int x = group.getPaddingLeft();
        int y = group.getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int[] m = margins(child);
            int childWidth = child.getMeasuredWidth() + m[0] + m[2];
            int childHeight = child.getMeasuredHeight() + m[1] + m[3];
            if (x > group.getPaddingLeft() && x + childWidth > maxRight) {
                x = group.getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            int left = x + m[0];
            int top = y + m[1];
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth + spacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    private static int[] margins(View child) {
        if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            return new int[]{lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin};
        }
        return new int[4];
    }
}
