/*
 * Binds EzDrupalTerm to the generic tag cloud layout. Labels come from name, and selection is read
 * from and written to each term's isSelect field, so the term objects themselves hold the
 * selection the caller later reads.
 */
package com.ez08.module.zone.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ez08.module.zone.model.EzDrupalTerm;
import com.ez08.view.tag.TagCloudLayout;

import ez08.com.R;

/**
 * 标签云：按行自动换行排列 EzDrupalTerm 的 name（单行模式下放不下的标签隐藏，可显示结尾文字和右侧图标）。
 * isSelect 为 true 的标签用选中背景和颜色显示；允许点击时点一下切换选中状态。getTags 返回当前选中的标签。
 */
public class TagCloudView extends TagCloudLayout<EzDrupalTerm> {

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Every constructor ends here, passing item_tag as the default tag layout.
        super(context, attrs, defStyleAttr, R.layout.item_tag, false);
    }

    @Override
    protected String getTagLabel(EzDrupalTerm tag) {
        return tag.name;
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
     * 取消所有标签的选中状态，标签仍然显示
     */
    public void clearTags() {
        // Clears the flag on every term in the inherited tags list, then restyles the existing
        // views instead of rebuilding them.
        for (EzDrupalTerm term : tags) {
            term.isSelect = false;
        }
        restyleTagViews();
    }

    /**
     * Layout of one tag: a TextView, or a layout holding one; 0 is ignored.
     */
    @Override
    public void setTagResId(int tagResId) {
        // A 0 id keeps the layout already in use, such as the default item_tag.
        if (tagResId != 0) {
            super.setTagResId(tagResId);
        }
    }

    /**
     * These aliases fix the listener type parameter to EzDrupalTerm, so callers need not write the
     * generic.
     */
    public interface OnTagClickListener extends TagCloudLayout.OnTagClickListener<EzDrupalTerm> {
    }

    public interface OnTagSelectListener extends TagCloudLayout.OnTagSelectListener<EzDrupalTerm> {
    }

    public interface OnTagUnSelectListener extends TagCloudLayout.OnTagUnSelectListener<EzDrupalTerm> {
    }
}
