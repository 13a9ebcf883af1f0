/*
 * Base ViewGroup for tag views that lay out parent and child terms as rows of inflated tag views.
 * Subclasses build their child views from parentTerms and childTerms in addParentView. They
 * position each child themselves inside getMultiTotalHeight, which onMeasure calls after measuring
 * the children, so onLayout has nothing to do. setTerms is the entry point: it stores both lists
 * and then rebuilds the children, so the lists are in place before the subclass reads them.
 * Spacing and layout resources come from the TagView styleable attributes and fall back to the
 * constants below.
 */
package com.ez08.view.tag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ez08.com.R;

import java.util.List;

/**
 * TagView基础<br/>
 * 子类负责添加父项、子项标签，并按行排列计算自身高度。
 */
public abstract class AbstractTagView extends ViewGroup {
    protected static final String TAG = AbstractTagView.class.getSimpleName();

    //默认值
    protected static final int DEFAULT_VIEW_BORDER = 10;
    protected static final int DEFAULT_TEXT_BORDER_HORIZONTAL = 32;
    protected static final int DEFAULT_TEXT_BORDER_VERTICAL = 32;
    protected static final int DEFAULT_TAG_CHILD_RESID = R.layout.item_tag_c;//子项布局
    protected static final int DEFAULT_TAG_CHILD_RESID_PRESS = R.layout.item_tag_c_press;//子项布局(按下)
    protected static final int DEFAULT_TAG_PARENT_RESID = R.layout.item_tag_p;//父项布局
    protected static final int DEFAULT_TAG_PARENT_RESID_PRESS = R.layout.item_tag_p_press;//父项布局(按下)

    protected LayoutInflater mInflater;
    /**
     * Full parent and child data shared with subclasses; both stay null until setTerms is called.
     */
    protected List<ParentTerm> parentTerms;
    protected List<ChildTerm> childTerms;

    //int 参数
    protected int mViewBorder;//总边框
    protected int mTagBorderHor;//水平间距
    protected int mTagBorderVer;//垂直间距
    protected int mTagChildResId;//子项布局
    protected int mTagChildPressedResId;//子项布局(按下)
    protected int mTagParentResId;//父项布局
    protected int mTagParentPressedResId;//父项布局(按下)

    /**
     * Spec sizes saved by onMeasure so that getMultiTotalHeight can wrap rows against sizeWidth.
     */
    protected int sizeWidth;
    protected int sizeHeight;


    public AbstractTagView(Context context) {
        this(context, null);
    }

    public AbstractTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //初始化布局实例
        mInflater = LayoutInflater.from(context);

        //初始化属性
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TagView, defStyle, defStyle);

        // The outer border is fixed at DEFAULT_VIEW_BORDER rather than read from attributes.
        mViewBorder = DEFAULT_VIEW_BORDER;
        mTagBorderHor = a.getDimensionPixelSize(R.styleable.TagView_tvBorderHorizontal, DEFAULT_TEXT_BORDER_HORIZONTAL);
        mTagBorderVer = a.getDimensionPixelSize(R.styleable.TagView_tvBorderVertical, DEFAULT_TEXT_BORDER_VERTICAL);
        mTagChildResId = a.getResourceId(R.styleable.TagView_tvChildLayout, DEFAULT_TAG_CHILD_RESID);
        mTagChildPressedResId = a.getResourceId(R.styleable.TagView_tvChildLayoutPress, DEFAULT_TAG_CHILD_RESID_PRESS);
        mTagParentResId = a.getResourceId(R.styleable.TagView_tvParentLayout, DEFAULT_TAG_PARENT_RESID);
        mTagParentPressedResId = a.getResourceId(R.styleable.TagView_tvParentLayoutPress, DEFAULT_TAG_PARENT_RESID_PRESS);


        a.recycle();

    }

    /**
     * 子类调用本类的方法，有序地添加子view
     */
    public abstract void addParentView();


    /**
     * 根据孩子的数量，动态地计算自己的高度（同时为子view定位）
     * @param totalWidth  总宽度
     * @param totalHeight 总高度
     * @return 自身高度
     */
    public abstract int getMultiTotalHeight(int totalWidth, int totalHeight);


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //子view已在 getMultiTotalHeight 中定位
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        //先测量所有子view，否则得到的尺寸为0
        measureChildren(widthMeasureSpec,heightMeasureSpec);

        //定位子view并计算总高度
        int totalWidth = 0;
        // Starting height passed to getMultiTotalHeight; with no children OneTagView returns
        // mViewBorder plus this value, 10 + 32 = 42 px by default.
        int totalHeight = mTagBorderVer;//默认长度
        int multiTotalHeight = getMultiTotalHeight(totalWidth, totalHeight);

        //设置高度：
        // 1、精准模式，就用父的
        // 2、其他模式，用计算出的
        int heightReal = (heightMode == MeasureSpec.EXACTLY) ? sizeHeight : multiTotalHeight;
        // In AT_MOST and UNSPECIFIED modes the computed height is used as is, not clipped to
        // sizeHeight, while the width always takes the spec size.
        setMeasuredDimension(sizeWidth, heightReal);


    }

    /**
     * 设置父项及子项数据，并重新添加子view
     *
     * @param parentTerms 父项
     * @param childTerms 子项
     */
    public void setTerms(List<ParentTerm> parentTerms, List<ChildTerm> childTerms){
        this.parentTerms = parentTerms;
        this.childTerms = childTerms;

        // addParentView rebuilds the child views from the new lists, and adding views requests a
        // new layout pass, which runs onMeasure again and repositions them.
        addParentView();
        postInvalidate();
    }

}
