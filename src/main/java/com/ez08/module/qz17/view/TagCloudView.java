package com.ez08.module.qz17.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.module.qz17.activity.EzTagActivity;
import com.ez08.module.qz17.model.EzDrupalTerm;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签云（圈子标签）：按行自动换行排列 EzDrupalTerm 的 termName。
 * isSelect 为 true 的标签以选中样式显示，点一下切换选中状态（onlyClick 时只回调点击）。
 * 不用默认背景时按 field_foldtag_color 着色；单行模式下放不下的标签隐藏，可显示结尾文字。
 * 右侧图标点击时以 position -1 回调 OnTagSelectListener（添加标签）。
 * getTags 返回当前选中的标签。
 */
public class TagCloudView extends ViewGroup {

    private static final int TEXT_COLOR = 0xFF333333;
    private static final int TEXT_COLOR_SELECT = 0xFFFFFFFF;
    private static final int BORDER_COLOR = 0xFFCCCCCC;
    private static final int SELECT_COLOR = 0xFF3CBEA0;
    private static final int DEFAULT_TEXT_SIZE = 14;
    private static final String DEFAULT_END_TEXT = "…";

    private final List<EzDrupalTerm> tags = new ArrayList<EzDrupalTerm>();
    private final List<View> tagViews = new ArrayList<View>();

    private float mTagSize;
    private int mTagColor;
    private int mTextColorSelect;
    private int mBackground;
    private int mBackgroundSelect;
    private int mSpace;
    private int mPadHor;
    private int mPadVer;
    private boolean mCanTagClick;
    private int mRightImageResId;
    private boolean mSingleLine;
    private boolean mShowRightImage;
    private boolean mShowEndText;
    private String mEndTextString;
    private int mTagResId;
    /**
     * Most tags that can be selected at once; 0 or less means no limit.
     */
    private int mChildCound;
    private boolean mOnlyClick;
    private boolean mUseDefaultBg;

    private TextView endTextView;
    private ImageView rightImageView;

    // Layout results of the last measure, by child index.
    private int[] childLeft = new int[0];
    private int[] childTop = new int[0];
    private boolean[] childShown = new boolean[0];

    private OnTagClickListener onTagClickListener;
    private OnTagSelectListener onTagSelectListener;
    private OnTagUnSelectListener onTagUnSelectListener;

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagCloudView, defStyleAttr, 0);
        mTagSize = a.getInteger(R.styleable.TagCloudView_tcvTextSize, DEFAULT_TEXT_SIZE);
        mTagColor = a.getColor(R.styleable.TagCloudView_tcvTextColor, TEXT_COLOR);
        mTextColorSelect = a.getColor(R.styleable.TagCloudView_tcvTextColorSelect, TEXT_COLOR_SELECT);
        mBackground = a.getResourceId(R.styleable.TagCloudView_tcvBackground, R.drawable.tag_background);
        mBackgroundSelect = a.getResourceId(R.styleable.TagCloudView_tcvBakcgroundSelect, R.drawable.tag_background_select);
        mSpace = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvBorder, (int) (6 * density));
        mPadHor = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderHorizontal, (int) (8 * density));
        mPadVer = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderVertical, (int) (5 * density));
        mCanTagClick = a.getBoolean(R.styleable.TagCloudView_tcvCanTagClick, true);
        mRightImageResId = a.getResourceId(R.styleable.TagCloudView_tcvRightResId, 0);
        mSingleLine = a.getBoolean(R.styleable.TagCloudView_tcvSingleLine, false);
        mShowRightImage = a.getBoolean(R.styleable.TagCloudView_tcvShowRightImg, false);
        mShowEndText = a.getBoolean(R.styleable.TagCloudView_tcvShowEndText, false);
        mEndTextString = a.getString(R.styleable.TagCloudView_tcvEndText);
        mTagResId = a.getResourceId(R.styleable.TagCloudView_tcvTagResId, 0);
        mChildCound = a.getInt(R.styleable.TagCloudView_tcvChildCound, 0);
        mOnlyClick = a.getBoolean(R.styleable.TagCloudView_onlyClick, false);
        // Without the default backgrounds a tag is drawn in its own fold-tag colour.
        mUseDefaultBg = a.getBoolean(R.styleable.TagCloudView_useDefaultBg, false);
        a.recycle();
        updateExtraViews();
    }

    // ------------------------------------------------------------------ data

    /**
     * Shows these terms in order; the term objects are kept, so taps change their isSelect.
     */
    public void setTags(List<EzDrupalTerm> list) {
        tags.clear();
        if (list != null) {
            for (EzDrupalTerm term : list) {
                if (term != null) {
                    tags.add(term);
                }
            }
        }
        rebuildTagViews();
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

    /**
     * 移除所有标签
     */
    public void clearAllTags() {
        tags.clear();
        rebuildTagViews();
    }

    // ------------------------------------------------------------------ appearance

    public void setTagSize(float tagSize) {
        this.mTagSize = tagSize;
        restyleTagViews();
    }

    public void setTagColor(int tagColor) {
        this.mTagColor = tagColor;
        restyleTagViews();
    }

    public void setBackground_nomr(int resId) {
        this.mBackground = resId;
        restyleTagViews();
    }

    public void setBackGroundSelect(int resId) {
        this.mBackgroundSelect = resId;
        restyleTagViews();
    }

    /**
     * A color resource id or a color value.
     */
    public void setTextColorSelect(int color) {
        this.mTextColorSelect = color;
        restyleTagViews();
    }

    /**
     * Space between tags, in pixels.
     */
    public void setViewBorder(int viewBorder) {
        this.mSpace = viewBorder;
        requestLayout();
    }

    public void setTagBorderHor(int tagBorderHor) {
        this.mPadHor = tagBorderHor;
        restyleTagViews();
    }

    public void setTagBorderVer(int tagBorderVer) {
        this.mPadVer = tagBorderVer;
        restyleTagViews();
    }

    public void setCanTagClick(boolean canTagClick) {
        this.mCanTagClick = canTagClick;
        for (View view : tagViews) {
            view.setClickable(canTagClick);
        }
    }

    public void setRightImageResId(int rightImageResId) {
        this.mRightImageResId = rightImageResId;
        updateExtraViews();
    }

    public void setSingleLine(boolean singleLine) {
        this.mSingleLine = singleLine;
        updateExtraViews();
    }

    public void setShowRightImage(boolean showRightImage) {
        this.mShowRightImage = showRightImage;
        updateExtraViews();
    }

    public void setShowEndText(boolean showEndText) {
        this.mShowEndText = showEndText;
        updateExtraViews();
    }

    public void setEndTextString(String endTextString) {
        this.mEndTextString = endTextString;
        updateExtraViews();
    }

    /**
     * Layout of one tag: a TextView, or a layout holding one. 0 makes a plain TextView.
     */
    public void setTagResId(int tagResId) {
        if (tagResId != mTagResId) {
            this.mTagResId = tagResId;
            rebuildTagViews();
        }
    }

    public void setChildCound(int childCound) {
        this.mChildCound = childCound;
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

    // ------------------------------------------------------------------ listeners

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        this.onTagSelectListener = onTagSelectListener;
    }

    public void setOnTagUnSelectListener(OnTagUnSelectListener onTagUnSelectListener) {
        this.onTagUnSelectListener = onTagUnSelectListener;
    }

    public interface OnTagClickListener {
        void onTagClick(int position, EzDrupalTerm model);
    }

    /**
     * position -1: the right image was tapped (add a tag); model is then the first tag shown.
     */
    public interface OnTagSelectListener {
        void onTagSelect(int position, EzDrupalTerm model);
    }

    public interface OnTagUnSelectListener {
        void onTagUnSelect(int position, EzDrupalTerm model);
    }

    // ------------------------------------------------------------------ views

    private void rebuildTagViews() {
        for (View view : tagViews) {
            removeView(view);
        }
        tagViews.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            View view;
            if (mTagResId != 0) {
                view = inflater.inflate(mTagResId, this, false);
            } else {
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                view = text;
            }
            TextView text = findText(view);
            if (text != null) {
                text.setText(tags.get(i).termName);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagTapped(position);
                }
            });
            view.setClickable(mCanTagClick);
            tagViews.add(view);
            addView(view, i);
        }
        restyleTagViews();
    }

    private void onTagTapped(int position) {
        if (!mCanTagClick || position >= tags.size()) {
            return;
        }
        EzDrupalTerm term = tags.get(position);
        if (!mOnlyClick) {
            if (term.isSelect) {
                term.isSelect = false;
                styleTag(tagViews.get(position), term);
                if (onTagUnSelectListener != null) {
                    onTagUnSelectListener.onTagUnSelect(position, term);
                }
            } else {
                if (!canSelectMore()) {
                    return;
                }
                term.isSelect = true;
                styleTag(tagViews.get(position), term);
                if (onTagSelectListener != null) {
                    onTagSelectListener.onTagSelect(position, term);
                }
            }
        }
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(position, term);
        }
    }

    private boolean canSelectMore() {
        boolean full = mChildCound > 0 && getTags().size() >= mChildCound;
        // The tag picker keeps the slots left over all its groups in EzTagActivity.childCound.
        if (getContext() instanceof EzTagActivity && EzTagActivity.childCound <= 0) {
            full = true;
        }
        if (full) {
            Toast.makeText(getContext(), "已达到可选标签的数量上限", Toast.LENGTH_SHORT).show();
        }
        return !full;
    }

    private void restyleTagViews() {
        for (int i = 0; i < tagViews.size() && i < tags.size(); i++) {
            styleTag(tagViews.get(i), tags.get(i));
        }
        requestLayout();
    }

    private void styleTag(View view, EzDrupalTerm term) {
        view.setPadding(mPadHor, mPadVer, mPadHor, mPadVer);
        TextView text = findText(view);
        if (text != null) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTagSize);
            text.setTextColor(term.isSelect ? resolveColor(mTextColorSelect) : resolveColor(mTagColor));
        }
        if (mUseDefaultBg) {
            int background = term.isSelect ? mBackgroundSelect : mBackground;
            if (background != 0) {
                view.setBackgroundResource(background);
            }
            return;
        }
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(mPadVer * 2);
        int color;
        try {
            color = term.getTagColor();
        } catch (IllegalArgumentException e) {
            color = 0;
        }
        if (term.isSelect) {
            bg.setColor(color != 0 ? color : SELECT_COLOR);
        } else {
            bg.setColor(0x00000000);
            bg.setStroke(1, color != 0 ? color : BORDER_COLOR);
        }
        view.setBackground(bg);
    }

    /**
     * The end text shows in single-line mode when tags are cut; the right image shows whenever it
     * is set and wanted.
     */
    private void updateExtraViews() {
        if (endTextView != null) {
            removeView(endTextView);
        }
        if (rightImageView != null) {
            removeView(rightImageView);
        }
        if (mSingleLine && mShowEndText) {
            if (endTextView == null) {
                endTextView = new TextView(getContext());
            }
            endTextView.setText(TextUtils.isEmpty(mEndTextString) ? DEFAULT_END_TEXT : mEndTextString);
            endTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTagSize);
            endTextView.setTextColor(resolveColor(mTagColor));
            endTextView.setPadding(mPadHor, mPadVer, mPadHor, mPadVer);
            addView(endTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (mShowRightImage && mRightImageResId != 0) {
            if (rightImageView == null) {
                rightImageView = new ImageView(getContext());
                rightImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onTagSelectListener != null) {
                            onTagSelectListener.onTagSelect(-1, tags.isEmpty() ? null : tags.get(0));
                        }
                    }
                });
            }
            rightImageView.setImageResource(mRightImageResId);
            addView(rightImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = findText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private int resolveColor(int value) {
        int type = value >>> 24;
        if (type == 0x7f || type == 0x01) {
            try {
                return getResources().getColor(value);
            } catch (Resources.NotFoundException e) {
                return value;
            }
        }
        return value;
    }

    // ------------------------------------------------------------------ measure and layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE / 2 : widthSize;
        int left = getPaddingLeft();
        int right = maxWidth - getPaddingRight();

        int count = getChildCount();
        childLeft = new int[count];
        childTop = new int[count];
        childShown = new boolean[count];

        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, right - left), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }

        boolean hasRightImage = rightImageView != null && rightImageView.getParent() == this;
        boolean hasEndText = endTextView != null && endTextView.getParent() == this;
        int lineRight = right;
        if (hasRightImage && mSingleLine) {
            lineRight -= rightImageView.getMeasuredWidth() + mSpace;
        }

        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        int usedRight = left;
        int lastShown = -1;
        boolean cut = false;
        for (int i = 0; i < tagViews.size(); i++) {
            View child = tagViews.get(i);
            int index = indexOfChild(child);
            if (index < 0 || child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            if (x + w > lineRight && x > left) {
                if (mSingleLine) {
                    cut = true;
                    break;
                }
                x = left;
                y += lineHeight + mSpace;
                lineHeight = 0;
            }
            childLeft[index] = x;
            childTop[index] = y;
            childShown[index] = true;
            lastShown = index;
            x += w + mSpace;
            usedRight = Math.max(usedRight, x - mSpace);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }

        if (hasEndText && cut) {
            int index = indexOfChild(endTextView);
            int w = endTextView.getMeasuredWidth();
            // Give up the last shown tag's place when the end text does not fit after it.
            if (x + w > lineRight && lastShown >= 0) {
                childShown[lastShown] = false;
                x = childLeft[lastShown];
            }
            childLeft[index] = x;
            childTop[index] = y;
            childShown[index] = true;
            usedRight = Math.max(usedRight, x + w);
            lineHeight = Math.max(lineHeight, endTextView.getMeasuredHeight());
        }

        if (hasRightImage) {
            int index = indexOfChild(rightImageView);
            int w = rightImageView.getMeasuredWidth();
            int h = rightImageView.getMeasuredHeight();
            if (mSingleLine) {
                lineHeight = Math.max(lineHeight, h);
                childLeft[index] = Math.max(left, right - w);
                childTop[index] = y + (lineHeight - h) / 2;
                usedRight = Math.max(usedRight, right);
            } else {
                // Flows after the last tag like one more tag.
                if (x + w > right && x > left) {
                    x = left;
                    y += lineHeight + mSpace;
                    lineHeight = 0;
                }
                lineHeight = Math.max(lineHeight, h);
                childLeft[index] = x;
                childTop[index] = y;
                usedRight = Math.max(usedRight, x + w);
            }
            childShown[index] = true;
        }

        int contentHeight = y + lineHeight + getPaddingBottom();
        int measuredWidth;
        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else {
            measuredWidth = usedRight + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(measuredWidth, widthSize);
            }
        }
        measuredWidth = Math.max(measuredWidth, getSuggestedMinimumWidth());
        contentHeight = Math.max(contentHeight, getSuggestedMinimumHeight());
        setMeasuredDimension(measuredWidth, resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (i < childShown.length && childShown[i] && child.getVisibility() != GONE) {
                child.layout(childLeft[i], childTop[i], childLeft[i] + child.getMeasuredWidth(), childTop[i] + child.getMeasuredHeight());
            } else {
                child.layout(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new LayoutParams(p);
    }
}
