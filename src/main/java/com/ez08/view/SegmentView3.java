/*
 * A row of three tabs built in code. The constructor creates COUNT equal-width TextViews, each
 * with a click listener. mSelected is the single piece of shared state, and refresh redraws every
 * segment's background and text colour from it. A tap calls setSegmentSelect and then notifies the
 * listener with that index, whereas calling setSegmentSelect directly changes only the look.
 */
package com.ez08.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of three equal segments (tabs). setSegmentText names a segment, setSegmentSelect marks one
 * as selected, and a tap selects the segment and reports its index to the listener.
 */
public class SegmentView3 extends LinearLayout {

    private static final int COUNT = 3;
    /**
     * The selected segment uses this as fill with white text, unselected ones swap the two, and
     * every segment uses it for its border.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#3399ff");
    private static final int COLOR_NORMAL = Color.WHITE;

    private final List<TextView> mSegments = new ArrayList<TextView>();
    private onSegmentViewClickListener mListener;
    private int mSelected = 0;

    public SegmentView3(Context context) {
        this(context, null);
    }

    public SegmentView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < COUNT; i++) {
            // A final copy per pass, so each listener reports its own segment's index.
            final int index = i;
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            tv.setPadding(pad, pad, pad, pad);
            // Width 0 with weight 1 splits the row into equal thirds, whatever the label lengths.
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            addView(tv, lp);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSegmentSelect(index);
                    if (mListener != null) {
                        mListener.onSegmentViewClick(v, index);
                    }
                }
            });
            mSegments.add(tv);
        }
        // Draws the initial state with segment 0 selected.
        refresh();
    }

    /**
     * Sets the label of segment position (0 to 2); other positions are ignored.
     */
    public void setSegmentText(CharSequence text, int position) {
        if (position >= 0 && position < mSegments.size()) {
            mSegments.get(position).setText(text);
        }
    }

    /**
     * Marks segment position as selected without telling the listener.
     */
    public void setSegmentSelect(int position) {
        if (position >= 0 && position < mSegments.size()) {
            mSelected = position;
            refresh();
        }
    }

    public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
        mListener = listener;
    }

    private void refresh() {
        // A 4dp corner radius converted to pixels; fresh backgrounds are built on every call.
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        for (int i = 0; i < mSegments.size(); i++) {
            TextView tv = mSegments.get(i);
            boolean selected = i == mSelected;
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            // The border is 1 pixel wide, not 1dp.
            bg.setStroke(1, COLOR_SELECTED);
            if (i == 0) {
                // Radii come in x/y pairs clockwise from top-left: the first segment rounds its
                // left corners, the last its right, and the middle one stays square.
                bg.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});
            } else if (i == mSegments.size() - 1) {
                bg.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
            }
            tv.setBackgroundDrawable(bg);
            tv.setTextColor(selected ? COLOR_NORMAL : COLOR_SELECTED);
            tv.setSelected(selected);
        }
    }

    public interface onSegmentViewClickListener {
        void onSegmentViewClick(View v, int position);
    }
}
