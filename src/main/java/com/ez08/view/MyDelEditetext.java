/*
 * Adds a clear button to an EditText: a close icon shown as the right compound drawable while the
 * field has focus and holds text. The text watcher and onFocusChanged both recompute whether it
 * shows. onTouchEvent clears the text when a touch is released over the icon, and the resulting
 * text change fires the watcher, which hides the icon again.
 */
package com.ez08.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带删除按钮的输入框：有内容且获得焦点时在右侧显示删除图标，点击图标清空内容。
 */
public class MyDelEditetext extends EditText {
    private Drawable mDelDrawable;

    public MyDelEditetext(Context context) {
        super(context);
        init();
    }

    public MyDelEditetext(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyDelEditetext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Bounds are set by hand because setCompoundDrawables uses a drawable's existing bounds.
        mDelDrawable = getContext().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // A square 1.2 times the text size, e.g. 40px text gives a 48px icon.
        int size = (int) (getTextSize() * 1.2f);
        mDelDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setDelVisible(isFocused() && s.length() > 0);
            }
        });
        setDelVisible(false);
    }

    private void setDelVisible(boolean visible) {
        if (mDelDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mDelDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Gaining focus on a filled field shows the icon; losing focus always hides it.
        setDelVisible(focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit strip is the icon's width measured inward from the right padding edge. Only
            // x is checked, so a release at any height inside that strip counts.
            int left = getWidth() - getPaddingRight() - mDelDrawable.getBounds().width();
            if (event.getX() >= left && event.getX() <= getWidth() - getPaddingRight()) {
                // Returning true consumes the release, so the tap is not also handled as a normal
                // touch.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 去掉输入框的内边距
     */
    public void setNoPadding() {
        setPadding(0, 0, 0, 0);
    }
}
