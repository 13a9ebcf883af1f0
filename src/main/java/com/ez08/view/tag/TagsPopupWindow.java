/*
 * Full-width popup that shows a OneTagView with cancel and submit buttons and lets the user toggle
 * tags up to a cap. show deep-copies the given lists, so taps change only the copies and the
 * caller's terms stay as they were. Submit passes the pressed copies to
 * OnFinishListener.onSuccess, cancel calls onCancel, and both dismiss. The popup is the screen
 * height minus the status bar height and is drawn just below the status bar.
 */
package com.ez08.view.tag;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.tools.SystemUtils;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>{@link  com.ez08.view.tag.TagsPopupWindow}</b>: container可以获取数据进行展示;
 * <p/>
 * containerView 代表popup显示的父view
 **/
public class TagsPopupWindow extends PopupWindow implements View.OnClickListener {
    String TAG = "TagsPopupWindow";

    private OneTagView tagView;
    private View mMenuView;
    private View mViewParent;
    private TextView cancel;
    private TextView submit;
    private List<ParentTerm> parentTerms;
    private List<ChildTerm> childTerms;
    private OnFinishListener onFinishListener;
    private Context context;
    int statusHeight = 0;
    /**
     * Cap on pressed terms across both lists; setMixPressSize changes it, and the new value
     * applies from the next tap.
     */
    private int mTagPressMixSize = 9;       //标签选择最大数

    /**
     * mMenuView must contain views with ids tag_view, cancel and submit, since all three are
     * looked up and used here.
     */
    public TagsPopupWindow(final View containerView, Context context, View mMenuView) {
        super(context);
        this.context = context;
        this.mMenuView = mMenuView;
        this.mViewParent = containerView;
        tagView = (OneTagView) mMenuView.findViewById(R.id.tag_view);
        cancel = (TextView) mMenuView.findViewById(R.id.cancel);
        submit = (TextView) mMenuView.findViewById(R.id.submit);

        cancel.setOnClickListener(this);
        submit.setOnClickListener(this);

        // Same toggle-then-count rule as in TagHighLevelView: the flip is undone with a toast when
        // the total pressed across both copied lists exceeds mTagPressMixSize, e.g. a tenth press
        // under the default 9.
        tagView.setTagClickListener(new OneTagView.OnTagClickListener() {
            @Override
            public void onTagClick(String parent, String child) {
                Log.d(TAG, "onTagClick: " + parent + " And" + child);
                ParentTerm mParentTerm;
                ChildTerm mChildTerm;
                // 0  表示父容器 否则是 子容器
                if (parent.equals("0")) {
                    // The listener works on the copied lists, which are null until show has run.
                    mParentTerm = getTermById(child);
                    if (mParentTerm != null) {
                        boolean press = mParentTerm.isPressed;
                        mParentTerm.isPressed = !press;
                        if (TagUtils.termTotalPressSize(TagsPopupWindow.this.parentTerms, TagsPopupWindow.this.childTerms) > mTagPressMixSize) {
                            Toast.makeText(context, "最多选择" + mTagPressMixSize + "个标签", Toast.LENGTH_LONG).show();
                            mParentTerm.isPressed = mParentTerm.isPressed ? false : true;
                        }
                    }
                } else {
                    mChildTerm = getChildTermById(parent, child);
                    if (mChildTerm != null) {
                        mChildTerm.isPressed = !mChildTerm.isPressed;
                        if (TagUtils.termTotalPressSize(TagsPopupWindow.this.parentTerms, TagsPopupWindow.this.childTerms) > mTagPressMixSize) {
                            Toast.makeText(context, "最多选择" + mTagPressMixSize + "个标签", Toast.LENGTH_LONG).show();
                            mChildTerm.isPressed = mChildTerm.isPressed ? false : true;
                        }
                    }
                }
                //show tag
                tagView.setTerms(TagsPopupWindow.this.parentTerms, TagsPopupWindow.this.childTerms);
            }
        });
        // 设置View
        this.setContentView(mMenuView);
        // 设置宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //得到状态栏高度

        statusHeight = getNavigationBarHeight();
        // E.g. a 1920-pixel screen with a 72-pixel status bar gives a 1848-pixel popup, which show
        // places at y 72.
        this.setHeight(SystemUtils.getScreenHeight(context) - statusHeight);
        // 设置可以获取焦点
        this.setFocusable(true);

        // 设置弹出和消失的动画
        this.setAnimationStyle(R.style.CustomDialogStyle);

        // 实现背景变暗
        ColorDrawable dw = new ColorDrawable(0x50000000);
        this.setBackgroundDrawable(dw);

        setClippingEnabled(true);
    }

    /**
     * 显示弹窗
     */
    public void show(List<ParentTerm> parentTerms, List<ChildTerm> childTerms) {

        TagUtils.printlnTermsIsPressed(parentTerms, childTerms);
        // Copies are made through serialization; if copying fails, TagUtils.copy returns an empty
        // list and the popup shows no terms.
        this.parentTerms = TagUtils.copy(parentTerms);
        this.childTerms = TagUtils.copy(childTerms);
        if (tagView != null) {
            tagView.setTerms(this.parentTerms, this.childTerms);
            //win 动画
            mMenuView.setAnimation(AnimationUtils.loadAnimation(mMenuView.getContext(), R.anim.popup_in));
            // Anchored at the top-left of the parent's window and offset down by the status bar
            // height measured in the constructor.
            this.showAtLocation(mViewParent, Gravity.TOP | Gravity.START, 0, statusHeight);
        }
    }

    // 根据id 获取父Term 并设置状态
    private ParentTerm getTermById(String id) {
        ParentTerm term = null;
        // First parent with this viewID, or null, in which case the tap only triggers the redraw.
        for (int i = 0; i < parentTerms.size(); i++) {
            ParentTerm t = parentTerms.get(i);
            if (t.viewID.equals(id)) {
                term = t;
                break;
            }
        }
        return term;
    }

    //根据id 获取子类Term
    private ChildTerm getChildTermById(String parentId, String childId) {
        ChildTerm term = null;
        for (int i = 0; i < childTerms.size(); i++) {
            ChildTerm t = childTerms.get(i);
            // Both ids must match, since a child viewID may repeat under different parents.
            if (t.parentID.equals(parentId) && t.viewID.equals(childId)) {
                term = t;
                break;
            }
        }
        return term;
    }

    // ----------------- For View

    /**
     * 获取所有Parent状态为选择的
     *
     * @return
     */
    private List<ParentTerm> getTermsWithPressed() {
        List<ParentTerm> terms = new ArrayList<ParentTerm>();
        for (int i = 0; i < parentTerms.size(); i++) {
            ParentTerm t = parentTerms.get(i);
            if (t.isPressed) {
                terms.add(t);
            }
        }
        return terms;
    }


    /**
     * 获取所有child 状态为选择的
     *
     * @return
     */
    private List<ChildTerm> getChildTermsWithPressed() {
        List<ChildTerm> childTerms = new ArrayList<ChildTerm>();
        for (int i = 0; i < this.childTerms.size(); i++) {
            ChildTerm t = this.childTerms.get(i);
            if (t.isPressed) {
                childTerms.add(t);
            }
        }
        return childTerms;
    }

    // 状态栏高度
    private int getNavigationBarHeight() {
        int result = 0;
        Resources resources = context.getResources();
        // Looks up the platform's status_bar_height dimension by name; a resource id of 0 means
        // not found, so the height stays 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 显示点击回调
     */
    @Override
    public void onClick(View v) {
        //点击事件
        if (v == cancel) {
            // Cancel drops the copies, so no tap made while the popup was open reaches the caller.
            if (this.onFinishListener != null) {
                onFinishListener.onCancel();
            }
            dismiss();
        } else if (v == submit) {
            if (this.onFinishListener != null) {
                // Passes the pressed copies, not the caller's original objects; with no listener
                // set, the selection is lost on dismiss.
                List<ParentTerm> termList = getTermsWithPressed();
                List<ChildTerm> childTermList = getChildTermsWithPressed();
                this.onFinishListener.onSuccess(termList, childTermList);
            }
            this.dismiss();
        }
    }

    // ------------------ For Listener

    /**
     * 设置最大选择数
     */
    public void setMixPressSize(int mixSize) {
        this.mTagPressMixSize = mixSize;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    /**
     * Callback for the two buttons; onSuccess gets pressed parents and pressed children as
     * separate lists.
     */
    public interface OnFinishListener {
        void onSuccess(List<ParentTerm> parentTerms, List<ChildTerm> childTerms);

        void onCancel();
    }

}
