package com.ez08.module.qz17.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ez08.module.qz17.model.EzDrupalTerm;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签云（圈子标签）：按行自动换行排列 EzDrupalTerm 的 termName。
 * isSelect 为 true 的标签以选中样式显示（有 field_foldtag_color 时用该颜色），点一下切换选中状态。
 * getTags 返回当前选中的标签。
 */
public class TagCloudView extends ViewGroup {

    private static final int TEXT_COLOR = 0xFF333333;
    private static final int TEXT_COLOR_SELECT = 0xFFFFFFFF;
    private static final int BORDER_COLOR = 0xFFCCCCCC;
    private static final int SELECT_COLOR = 0xFF3CBEA0;

    private final List<EzDrupalTerm> tags = new ArrayList<EzDrupalTerm>();
    private final int mSpace;
    private final int mPadHor;
    private final int mPadVer;

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mSpace = (int) (6 * density);
        mPadHor = (int) (8 * density);
        mPadVer = (int) (5 * density);
    }

    /**
     * Shows these terms in order; the term objects are kept, so taps change their isSelect.
     */
    public void setTags(List<EzDrupalTerm> list) {
        tags.clear();
        removeAllViews();
        if (list == null) {
            return;
        }
        for (EzDrupalTerm term : list) {
            if (term == null) {
                continue;
            }
            tags.add(term);
            final TextView view = new TextView(getContext());
            view.setText(term.termName);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setPadding(mPadHor, mPadVer, mPadHor, mPadVer);
            final EzDrupalTerm t = term;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    t.isSelect = !t.isSelect;
                    style(view, t);
                }
            });
            style(view, term);
            addView(view);
        }
    }

    /**
     * 当前选中的标签（ArrayList，可直接放进 Intent 或 MapItem）
     */
    public List<EzDrupalTerm> getTags() {
        ArrayList<EzDrupalTerm> selected = new ArrayList<EzDrupalTerm>();
        for (EzDrupalTerm term : tags) {
            if (term.isSelect) {
                selected.add(term);
            }
        }
        return selected;
    }

    private void style(TextView view, EzDrupalTerm term) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(mPadVer * 2);
        int color = 0;
        try {
            color = term.getTagColor();
        } catch (IllegalArgumentException e) {
            color = 0;
        }
        if (term.isSelect) {
            bg.setColor(color != 0 ? color : SELECT_COLOR);
            view.setTextColor(TEXT_COLOR_SELECT);
        } else {
            bg.setColor(0x00000000);
            bg.setStroke(1, color != 0 ? color : BORDER_COLOR);
            view.setTextColor(TEXT_COLOR);
        }
        view.setBackground(bg);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = (widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE / 2 : widthSize) - getPaddingRight();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, maxRight - getPaddingLeft()), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int usedRight = x;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth();
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight + mSpace;
                lineHeight = 0;
            }
            x += w + mSpace;
            usedRight = Math.max(usedRight, x - mSpace);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        int height = y + lineHeight + getPaddingBottom();
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedRight + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight + mSpace;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpace;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
