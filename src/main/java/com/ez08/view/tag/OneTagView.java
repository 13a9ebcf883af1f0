/*
 * Tag view that puts each parent term on its own row, with its child terms laid out left to right
 * below it and wrapping to new rows as the width runs out. addParentView rebuilds the children in
 * order, each parent view followed by the TextViews of its children. getMultiTotalHeight walks
 * them in that same order to place them and add up the height. Clicks on either kind are reported
 * through OnTagClickListener as a parent ID and a view ID.
 */
package com.ez08.view.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

public class OneTagView extends AbstractTagView {

    public OneTagView(Context context) {
        super(context);
    }

    public OneTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getMultiTotalHeight(int totalWidth, int totalHeight) {

        // totalWidth tracks the right edge of the last tag in the current row, and totalHeight
        // tracks the bottom of the current row.
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);

            //得到当前组件的宽和高
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            // Children are told apart from parents only by being TextViews, so the parent layout
            // root must not be a TextView.
            if (child instanceof TextView) {
                //此处是子项标签

                //向右排列累加宽度
                totalWidth += mViewBorder + width;

                // totalWidth already includes this tag, so the row wraps when its right edge plus
                // two horizontal gaps and the border would pass sizeWidth; with a width of 720 and
                // gaps of 32 and 10, a tag ending past 646 moves to the next row.
                if ((totalWidth + mTagBorderHor * 2 + mViewBorder) > sizeWidth) {
                    //超出宽度，换行
                    totalWidth = mViewBorder;
                    totalHeight += (height +  mTagBorderVer);

                    child.layout(totalWidth + mTagBorderHor,
                            totalHeight - height,
                            totalWidth + width + mTagBorderHor,
                            totalHeight);

                    //换行后，左边的距离（mViewBorder 已计过）
                    totalWidth += width;

                } else {
                    //同一行向右排列
                    child.layout(totalWidth - width + mTagBorderHor,
                            totalHeight - height,
                            totalWidth + mTagBorderHor,
                            totalHeight);
                }

            } else {
                //此处是父项
                //1、计算所在行的底部位置
                if (i == 0) {
                    // Example: with the default gaps and 40 px tags, the first parent spans 32 to
                    // 72 and its first child row spans 104 to 144.
                    totalHeight = height + mTagBorderVer;
                }
                else if (i > 0 && getChildAt(i-1) instanceof TextView) {
                    // A parent after a child row starts one row lower, while a parent that follows
                    // a childless parent reuses the row already reserved below it, so no extra gap
                    // is added.
                    totalHeight = totalHeight + height + mTagBorderVer *1;
                }

                //2、归位到第一列
                child.layout(mViewBorder + mTagBorderHor,
                        totalHeight - height,
                        mViewBorder + mTagBorderHor + width,
                        totalHeight);

                //3、开始准备下一行（宽度清0）
                totalHeight += (height + mTagBorderVer);
                // Width restarts at 0, so the first child's left edge is 0 + 10 + 32 = 42 px, the
                // same column as the parent.
                totalWidth = 0;
            }
        }

        //得到自己全高
        return mViewBorder + totalHeight;
    }


    /**
     * 过滤子view返回指定数据
     */
    private List<ChildTerm> filterId(String vid) {
        // Keeps the order of childTerms; a parent with no matches gets an empty list and so no
        // child views.
        List<ChildTerm> subTerms = new ArrayList<>();
        for (ChildTerm childTerm : childTerms) {
            if (childTerm.parentID.equals(vid)) {
                subTerms.add(childTerm);
            }
        }
        return subTerms;
    }

    @Override
    public void addParentView() {
        // Each call rebuilds the whole tree from the current lists and isPressed flags.
        removeAllViews();

        if (parentTerms != null && parentTerms.size() > 0) {
            for (int i = 0; i < parentTerms.size(); i++) {
                final ParentTerm parentTerm = parentTerms.get(i);
                //1、添加父view

                View parentView;
                if (!parentTerm.isPressed) {
                    //非按下
                    parentView = mInflater.inflate(mTagParentResId, null);
                } else {
                    //按下状态
                    parentView = mInflater.inflate(mTagParentPressedResId, null);
                }

                // The parent layout must contain a TextView with id tag to show the name.
                TextView textView = (TextView) parentView.findViewById(R.id.tag);
                //设置分类名
                textView.setText(parentTerm.viewName);

                //设置点击效果
                parentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onTagClickListener!=null){
                            // Parents report "0" as their parent ID, the same marker RemoteTerm
                            // uses for top-level terms.
                            onTagClickListener.onTagClick("0" , parentTerm.viewID);
                        }
                    }
                });

                addView(parentView);


                //2、添加子view
                List<ChildTerm> subTerms = filterId(parentTerms.get(i).viewID);
                addChildView(subTerms);

            }
        }
    }

    /**
     * 添加子项标签
     */
    private void addChildView(List<ChildTerm> childTerms) {

        if (childTerms != null && childTerms.size() > 0) {
            for (int i = 0; i < childTerms.size(); i++) {
                final ChildTerm childTerm = childTerms.get(i);

                TextView tagView;
                // The child layout root must be a TextView, because the inflated view is cast to
                // one.
                if (!childTerm.isPressed) {
                    //非按下
                    tagView = (TextView) mInflater.inflate(mTagChildResId, null);
                } else {
                    //按下状态
                    tagView = (TextView) mInflater.inflate(mTagChildPressedResId, null);
                }

                //设置分类名
                tagView.setText(childTerm.viewName);

                //设置点击效果
                tagView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onTagClickListener!=null){
                            onTagClickListener.onTagClick(childTerm.parentID, childTerm.viewID);
                        }
                    }
                });

                addView(tagView);
            }
        }
    }

    OnTagClickListener onTagClickListener;


    public void setTagClickListener(OnTagClickListener l) {
        this.onTagClickListener = l;
    }



    public interface OnTagClickListener {
        void onTagClick(String parentID, String viewID);
    }
}
