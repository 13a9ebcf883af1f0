package com.ez08.module.qz17.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.ez08.module.qz17.activity.EzTagActivity;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.view.tag.TagCloudLayout;

import ez08.com.R;

/**
 * 标签云（圈子标签）：按行自动换行排列 EzDrupalTerm 的 termName。
 * isSelect 为 true 的标签以选中样式显示，点一下切换选中状态（onlyClick 时只回调点击）。
 * 不用默认背景时按 field_foldtag_color 着色；单行模式下放不下的标签隐藏，可显示结尾文字。
 * 右侧图标点击时以 position -1 回调 OnTagSelectListener（添加标签）。
 * getTags 返回当前选中的标签。
 */
public class TagCloudView extends TagCloudLayout<EzDrupalTerm> {

    private static final int BORDER_COLOR = 0xFFCCCCCC;
    private static final int SELECT_COLOR = 0xFF3CBEA0;

    private boolean mOnlyClick;
    private boolean mUseDefaultBg;

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagCloudView, defStyleAttr, 0);
        mOnlyClick = a.getBoolean(R.styleable.TagCloudView_onlyClick, false);
        // Without the default backgrounds a tag is drawn in its own fold-tag colour.
        mUseDefaultBg = a.getBoolean(R.styleable.TagCloudView_useDefaultBg, false);
        a.recycle();
        updateExtraViews();
    }

    @Override
    protected String getTagLabel(EzDrupalTerm tag) {
        return tag.termName;
    }

    @Override
    protected boolean isTagSelected(EzDrupalTerm tag) {
        return tag.isSelect;
    }

    @Override
    protected void setTagSelected(EzDrupalTerm tag, boolean select) {
        tag.isSelect = select;
    }

    /**
     * true: a tap only reports onTagClick and leaves the selection alone.
     */
    public void setmOnlyClick(boolean onlyClick) {
        this.mOnlyClick = onlyClick;
    }

    /**
     * true: the tcvBackground/tcvBakcgroundSelect drawables; false: the term's own colour.
     */
    public void setmUseDefaultBg(boolean useDefaultBg) {
        this.mUseDefaultBg = useDefaultBg;
        restyleTagViews();
    }

    @Override
    protected boolean selectsOnTap() {
        return !mOnlyClick;
    }

    @Override
    protected boolean canSelectMore() {
        boolean full = isSelectionFull();
        // The tag picker keeps the slots left over all its groups in EzTagActivity.childCound.
        if (getContext() instanceof EzTagActivity && EzTagActivity.childCound <= 0) {
            full = true;
        }
        if (full) {
            Toast.makeText(getContext(), "已达到可选标签的数量上限", Toast.LENGTH_SHORT).show();
        }
        return !full;
    }

    @Override
    protected void styleBackground(View view, EzDrupalTerm term, boolean selected) {
        if (mUseDefaultBg) {
            super.styleBackground(view, term, selected);
            return;
        }
        GradientDrawable bg = new GradientDrawable();
        // The tag's vertical padding (tcvItemBorderVertical) was just set.
        bg.setCornerRadius(view.getPaddingTop() * 2);
        int color;
        try {
            color = term.getTagColor();
        } catch (IllegalArgumentException e) {
            color = 0;
        }
        if (selected) {
            bg.setColor(color != 0 ? color : SELECT_COLOR);
        } else {
            bg.setColor(0x00000000);
            bg.setStroke(1, color != 0 ? color : BORDER_COLOR);
        }
        view.setBackground(bg);
    }

    public interface OnTagClickListener extends TagCloudLayout.OnTagClickListener<EzDrupalTerm> {
    }

    /**
     * position -1: the right image was tapped (add a tag); model is then the first tag shown.
     */
    public interface OnTagSelectListener extends TagCloudLayout.OnTagSelectListener<EzDrupalTerm> {
    }

    public interface OnTagUnSelectListener extends TagCloudLayout.OnTagUnSelectListener<EzDrupalTerm> {
    }
}
