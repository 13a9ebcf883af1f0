// Stand-in for ScrollableLayout's helper (com.cpoopc:scrollablelayoutlib, not served by Maven
// Central): keeps the list the layout scrolls with and tells whether that list is at its top.
// Written from its callers.
package com.cpoopc.scrollablelayoutlib;

import android.view.View;

public class ScrollableHelper {

    /**
     * A page inside a ScrollableLayout whose list scrolls together with the layout's header.
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer mCurrentScrollableContainer;

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        this.mCurrentScrollableContainer = scrollableContainer;
    }

    /**
     * True when there is no current list or it cannot scroll further up.
     */
    public boolean isTop() {
        if (mCurrentScrollableContainer == null) {
            return true;
        }
        View view = mCurrentScrollableContainer.getScrollableView();
        if (view == null) {
            return true;
        }
        return !canScrollUp(view);
    }

    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && canScrollUp(child)) {
                    return true;
                }
            }
        }
        return false;
    }
}
