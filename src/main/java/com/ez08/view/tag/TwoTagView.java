package com.ez08.view.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows chosen terms as one flow of tags: every parent term, each followed by its chosen child
 * terms, then the chosen children whose parent was not chosen. Rows wrap when the width runs out.
 * Display only; the container around it handles taps.
 */
public class TwoTagView extends AbstractTagView {

    public TwoTagView(Context context) {
        super(context);
    }

    public TwoTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addParentView() {
        removeAllViews();
        List<ChildTerm> rest = new ArrayList<>();
        if (childTerms != null) {
            rest.addAll(childTerms);
        }
        if (parentTerms != null) {
            for (ParentTerm parentTerm : parentTerms) {
                addTag(parentTerm.viewName, mTagChildPressedResId);
                for (int i = 0; i < rest.size(); ) {
                    ChildTerm childTerm = rest.get(i);
                    if (childTerm.parentID != null && childTerm.parentID.equals(parentTerm.viewID)) {
                        addTag(childTerm.viewName, mTagChildResId);
                        rest.remove(i);
                    } else {
                        i++;
                    }
                }
            }
        }
        for (ChildTerm childTerm : rest) {
            addTag(childTerm.viewName, mTagChildResId);
        }
        requestLayout();
    }

    private void addTag(String name, int layout) {
        View view = mInflater.inflate(layout, this, false);
        TextView textView;
        if (view instanceof TextView) {
            textView = (TextView) view;
        } else {
            textView = new TextView(getContext());
            view = textView;
        }
        textView.setText(name);
        addView(view);
    }

    /**
     * Places the tags left to right with mTagBorderHor between them, wrapping to a new row (
     * mTagBorderVer below) when a tag would pass the right border.
     */
    @Override
    public int getMultiTotalHeight(int totalWidth, int totalHeight) {
        int left = mViewBorder;
        int top = totalHeight;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (left > mViewBorder && left + width + mViewBorder > sizeWidth) {
                left = mViewBorder;
                top += rowHeight + mTagBorderVer;
                rowHeight = 0;
            }
            child.layout(left, top, left + width, top + height);
            left += width + mTagBorderHor;
            rowHeight = Math.max(rowHeight, height);
        }
        return top + rowHeight + mViewBorder;
    }
}
