package com.ex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that shows every row of a list adapter at once, for lists inside a
 * ScrollView. Call bindLinearLayout after setAdapter (and after the data changes) to build the
 * rows.
 */
public class LinearLayoutForListView extends LinearLayout {

    private BaseAdapter adapter;

    public LinearLayoutForListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Removes the old rows and adds one view per adapter row.
     */
    public void bindLinearLayout() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, null, this);
            addView(view);
        }
    }

    /**
     * Top of the row at position, in pixels from the top of this layout (0 if there is no such row).
     */
    public int setTopSelection(int position) {
        if (position < 0 || position >= getChildCount()) {
            return 0;
        }
        return getChildAt(position).getTop();
    }
}
