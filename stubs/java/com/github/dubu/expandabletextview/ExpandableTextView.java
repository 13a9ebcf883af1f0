// Stand-in for ExpandableTextView (com.github.dubu.expandabletextview, not served by Maven Central): a
// LinearLayout holding a text that shows 3 lines when collapsed and all of it when expanded; a tap
// toggles and tells the OnExpandStateChangeListener. Written from its callers.
package com.github.dubu.expandabletextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps one text view, either the first TextView child or a new one, and caps it at three lines
 * while collapsed; a click on the layout or the text flips that cap and reports the new expanded
 * state, and setText always collapses it again.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    private static final int MAX_COLLAPSED_LINES = 3;

    private TextView mTextView;
    private boolean mCollapsed = true;
    private OnExpandStateChangeListener mListener;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView();
    }

    /**
     * The first TextView child of the layout, or one made here.
     */
    private TextView textView() {
        if (mTextView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof TextView) {
                    mTextView = (TextView) getChildAt(i);
                    break;
                }
            }
            if (mTextView == null) {
                mTextView = new TextView(getContext());
                addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            mTextView.setOnClickListener(this);
            applyState();
        }
        return mTextView;
    }

    private void applyState() {
        mTextView.setMaxLines(mCollapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
    }

    public void setText(CharSequence text) {
        mCollapsed = true;
        textView().setText(text);
        applyState();
    }

    public CharSequence getText() {
        return textView().getText();
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        mCollapsed = !mCollapsed;
        applyState();
        if (mListener != null) {
            mListener.onExpandStateChanged(textView(), !mCollapsed);
        }
    }
}
