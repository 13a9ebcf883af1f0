/*
 * Lays out one child view per tag, either in wrapping rows or in a single row whose overflow is
 * hidden behind an end text, with an optional right image. The subclass supplies each tag's label
 * and selection state, and a tap toggles the selection through setTagSelected, restyles that view
 * and notifies the listeners, subject to the mChildCound cap. tags and tagViews are parallel lists
 * indexed by position: rebuildTagViews recreates the views at child indices 0..n-1, then
 * updateExtraViews re-adds the end text and image after them. onMeasure computes each child's
 * position into the childLeft, childTop and childShown arrays, keyed by child index, and onLayout
 * only applies those results. Children left unplaced get zero bounds, which is how cut tags
 * disappear.
 */
package com.ez08.view.tag;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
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

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签云：按行自动换行排列标签（单行模式下放不下的标签隐藏，可显示结尾文字和右侧图标）。
 * 每个标签对应一个 T，选中的标签用选中背景和颜色显示；允许点击时点一下切换选中状态。
 * getTags 返回当前选中的标签。子类给出标签的文字和选中状态，以及自己的选项。
 */
public abstract class TagCloudLayout<T> extends ViewGroup {

    /**
     * Colour values, not resource ids, although resolveColor accepts either form.
     */
    private static final int DEFAULT_TEXT_COLOR = 0xFF333333;
    private static final int DEFAULT_TEXT_COLOR_SELECT = 0xFFFFFFFF;
    /**
     * Read and applied as sp.
     */
    private static final int DEFAULT_TEXT_SIZE = 14;
    /**
     * Used when mEndTextString is null or empty.
     */
    private static final String DEFAULT_END_TEXT = "…";

    /**
     * Non-null tag objects in display order; index i matches tagViews index i and the position
     * passed to the listeners.
     */
    protected final List<T> tags = new ArrayList<T>();
    /**
     * Added as the first children, so the end text and image always come after them.
     */
    private final List<View> tagViews = new ArrayList<View>();

    private float mTagSize;
    /**
     * May hold a colour or a colour resource id; resolveColor decides which when styling.
     */
    private int mTagColor;
    private int mTextColorSelect;
    private int mBackground;
    private int mBackgroundSelect;
    private int mViewBorder;
    private int mTagBorderHor;
    private int mTagBorderVer;
    private boolean mCanTagClick;
    private int mRightImageResId;
    private boolean mSingleLine;
    private boolean mShowRightImage;
    private boolean mShowEndText;
    private String mEndTextString;
    /**
     * Zero means each tag is a centred plain TextView.
     */
    private int mTagResId;
    /**
     * Most tags that can be selected at once; 0 or less means no limit.
     */
    private int mChildCound;
    /**
     * true: the right image shows in multi-line mode too, flowing after the last tag, and a tap on
     * it reports onTagSelect with position -1 (add a tag); false: single-line mode only, no tap.
     */
    private final boolean mRightImageAddsTag;

    private TextView endTextView;
    private ImageView rightImageView;

    // Layout results of the last measure, by child index.
    private int[] childLeft = new int[0];
    private int[] childTop = new int[0];
    /**
     * Children marked false here are laid out with zero bounds by onLayout.
     */
    private boolean[] childShown = new boolean[0];

    private OnTagClickListener<T> onTagClickListener;
    private OnTagSelectListener<T> onTagSelectListener;
    private OnTagUnSelectListener<T> onTagUnSelectListener;

    /**
     * @param defaultTagResId layout of one tag when tcvTagResId is not set; 0 makes a plain TextView
     */
    protected TagCloudLayout(Context context, AttributeSet attrs, int defStyleAttr, int defaultTagResId, boolean rightImageAddsTag) {
        super(context, attrs, defStyleAttr);
        mRightImageAddsTag = rightImageAddsTag;
        // Defaults below are in dp; for example, 6 dp at density 2 gives a 12 px border.
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagCloudView, defStyleAttr, 0);
        // Read as a plain number and later applied in sp, not as a dimension.
        mTagSize = a.getInteger(R.styleable.TagCloudView_tcvTextSize, DEFAULT_TEXT_SIZE);
        mTagColor = a.getColor(R.styleable.TagCloudView_tcvTextColor, DEFAULT_TEXT_COLOR);
        mTextColorSelect = a.getColor(R.styleable.TagCloudView_tcvTextColorSelect, DEFAULT_TEXT_COLOR_SELECT);
        mBackground = a.getResourceId(R.styleable.TagCloudView_tcvBackground, R.drawable.tag_background);
        mBackgroundSelect = a.getResourceId(R.styleable.TagCloudView_tcvBakcgroundSelect, R.drawable.tag_background_select);
        mViewBorder = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvBorder, (int) (6 * density));
        mTagBorderHor = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderHorizontal, (int) (8 * density));
        mTagBorderVer = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderVertical, (int) (5 * density));
        mCanTagClick = a.getBoolean(R.styleable.TagCloudView_tcvCanTagClick, true);
        mRightImageResId = a.getResourceId(R.styleable.TagCloudView_tcvRightResId, 0);
        mSingleLine = a.getBoolean(R.styleable.TagCloudView_tcvSingleLine, false);
        mShowRightImage = a.getBoolean(R.styleable.TagCloudView_tcvShowRightImg, false);
        mShowEndText = a.getBoolean(R.styleable.TagCloudView_tcvShowEndText, false);
        mEndTextString = a.getString(R.styleable.TagCloudView_tcvEndText);
        mTagResId = a.getResourceId(R.styleable.TagCloudView_tcvTagResId, defaultTagResId);
        mChildCound = a.getInt(R.styleable.TagCloudView_tcvChildCound, 0);
        // TypedArray must be recycled once it has been read.
        a.recycle();
    }

    /**
     * The text a tag shows.
     */
    protected abstract String getTagLabel(T tag);

    protected abstract boolean isTagSelected(T tag);

    protected abstract void setTagSelected(T tag, boolean select);

    // ------------------------------------------------------------------ data

    /**
     * Shows these tags, in order; the tag objects are kept, so selection changes show up on them.
     * null clears the view.
     */
    public void setTags(List<T> list) {
        tags.clear();
        if (list != null) {
            for (T tag : list) {
                // Null entries are dropped, so positions refer to the filtered list: in [a, null,
                // b], b has position 1.
                if (tag != null) {
                    tags.add(tag);
                }
            }
        }
        // Every view is recreated; the selection shown comes from isTagSelected on the kept
        // objects.
        rebuildTagViews();
    }

    /**
     * 当前选中的标签（ArrayList，可直接放进 Intent 或 MapItem）
     */
    public List<T> getTags() {
        // A fresh list on each call, in display order, so changing it does not touch the view.
        ArrayList<T> selected = new ArrayList<T>();
        for (T tag : tags) {
            if (isTagSelected(tag)) {
                selected.add(tag);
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
        // restyleTagViews also requests a layout, because text size changes tag widths.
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
        this.mViewBorder = viewBorder;
        // The spacing only affects placement in onMeasure, so no restyle is needed.
        requestLayout();
    }

    public void setTagBorderHor(int tagBorderHor) {
        this.mTagBorderHor = tagBorderHor;
        restyleTagViews();
    }

    public void setTagBorderVer(int tagBorderVer) {
        this.mTagBorderVer = tagBorderVer;
        restyleTagViews();
    }

    public void setCanTagClick(boolean canTagClick) {
        this.mCanTagClick = canTagClick;
        // Views built later get the flag in rebuildTagViews; onTagTapped also checks mCanTagClick
        // itself.
        for (View view : tagViews) {
            view.setClickable(canTagClick);
        }
    }

    public void setRightImageResId(int rightImageResId) {
        this.mRightImageResId = rightImageResId;
        // Each of these setters removes and re-adds the end text and image so the new settings
        // take effect.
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
        // The same id skips the rebuild and keeps the existing views.
        if (tagResId != mTagResId) {
            this.mTagResId = tagResId;
            rebuildTagViews();
        }
    }

    public void setChildCound(int childCound) {
        // Only checked on the next tap; tags already selected beyond the new cap stay selected.
        this.mChildCound = childCound;
    }

    // ------------------------------------------------------------------ listeners

    public void setOnTagClickListener(OnTagClickListener<T> onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setOnTagSelectListener(OnTagSelectListener<T> onTagSelectListener) {
        this.onTagSelectListener = onTagSelectListener;
    }

    public void setOnTagUnSelectListener(OnTagUnSelectListener<T> onTagUnSelectListener) {
        this.onTagUnSelectListener = onTagUnSelectListener;
    }

    public interface OnTagClickListener<T> {
        void onTagClick(int position, T tag);
    }

    /**
     * position -1: the right image was tapped (add a tag); tag is then the first tag shown.
     */
    public interface OnTagSelectListener<T> {
        void onTagSelect(int position, T tag);
    }

    public interface OnTagUnSelectListener<T> {
        void onTagUnSelect(int position, T tag);
    }

    // ------------------------------------------------------------------ views

    private void rebuildTagViews() {
        // Only tag views are removed here; the end text and image are moved behind the new tags by
        // updateExtraViews at the end.
        for (View view : tagViews) {
            removeView(view);
        }
        tagViews.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < tags.size(); i++) {
            // Captured per view so each click handler reports its own tag index.
            final int position = i;
            View view;
            if (mTagResId != 0) {
                // Inflated against this view for its layout params but not attached; addView below
                // places it.
                view = inflater.inflate(mTagResId, this, false);
            } else {
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                view = text;
            }
            // The label goes into the first TextView found; a layout with none shows no label but
            // still takes taps.
            TextView text = findText(view);
            if (text != null) {
                text.setText(getTagLabel(tags.get(i)));
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagTapped(position);
                }
            });
            view.setClickable(mCanTagClick);
            tagViews.add(view);
            // Inserting at i keeps tag views at child indices 0..n-1, ahead of the extra views.
            addView(view, i);
        }
        restyleTagViews();
        updateExtraViews();
    }

    private void onTagTapped(int position) {
        // Ignores the tap when clicks are off or the position is no longer within tags.
        if (!mCanTagClick || position >= tags.size()) {
            return;
        }
        T tag = tags.get(position);
        if (selectsOnTap()) {
            // Deselecting is always allowed; the cap only applies when selecting.
            if (isTagSelected(tag)) {
                setTagSelected(tag, false);
                styleTag(tagViews.get(position), tag);
                if (onTagUnSelectListener != null) {
                    onTagUnSelectListener.onTagUnSelect(position, tag);
                }
            } else {
                // When the cap refuses, the method returns before onTagClick, so a refused tap
                // reports nothing.
                if (!canSelectMore()) {
                    return;
                }
                setTagSelected(tag, true);
                styleTag(tagViews.get(position), tag);
                if (onTagSelectListener != null) {
                    onTagSelectListener.onTagSelect(position, tag);
                }
            }
        }
        // Called after any selection change, so the listener sees the new state; it is also the
        // only callback when selectsOnTap returns false.
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(position, tag);
        }
    }

    /**
     * false: a tap only reports onTagClick and leaves the selection alone.
     */
    protected boolean selectsOnTap() {
        return true;
    }

    /**
     * Whether one more tag may be selected; says why not in a toast.
     */
    protected boolean canSelectMore() {
        if (isSelectionFull()) {
            Toast.makeText(getContext(), "最多选择" + mChildCound + "个标签", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    protected boolean isSelectionFull() {
        // Example: with mChildCound 3 and 3 tags selected the selection is full; getTags is
        // rebuilt on each check.
        return mChildCound > 0 && getTags().size() >= mChildCound;
    }

    protected void restyleTagViews() {
        // Bounded by both lists, so a size mismatch cannot index past either one.
        for (int i = 0; i < tagViews.size() && i < tags.size(); i++) {
            styleTag(tagViews.get(i), tags.get(i));
        }
        if (endTextView != null) {
            styleEndText();
        }
        requestLayout();
    }

    private void styleEndText() {
        endTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTagSize);
        endTextView.setTextColor(resolveColor(mTagColor));
        endTextView.setPadding(mTagBorderHor, mTagBorderVer, mTagBorderHor, mTagBorderVer);
    }

    private void styleTag(View view, T tag) {
        boolean selected = isTagSelected(tag);
        // Padding goes on the outer view, which may be a layout wrapping the TextView.
        view.setPadding(mTagBorderHor, mTagBorderVer, mTagBorderHor, mTagBorderVer);
        TextView text = findText(view);
        if (text != null) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTagSize);
            // resolveColor lets the selected colour be given either as a resource id or as a
            // colour.
            text.setTextColor(resolveColor(selected ? mTextColorSelect : mTagColor));
        }
        styleBackground(view, tag, selected);
    }

    /**
     * The tcvBackground/tcvBakcgroundSelect drawable.
     */
    protected void styleBackground(View view, T tag, boolean selected) {
        int background = selected ? mBackgroundSelect : mBackground;
        // A zero id leaves the view's current background as it is.
        if (background != 0) {
            view.setBackgroundResource(background);
        }
    }

    /**
     * The end text shows in single-line mode when tags are cut; the right image shows when it is
     * set and wanted (in single-line mode only unless it adds a tag).
     */
    protected void updateExtraViews() {
        // Both views are removed first so that re-adding them puts them after all tags, with the
        // end text before the image; the instances are reused.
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
            // Updates the text of a reused view as well.
            endTextView.setText(TextUtils.isEmpty(mEndTextString) ? DEFAULT_END_TEXT : mEndTextString);
            styleEndText();
            addView(endTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // In multi-line mode the image appears only when it adds a tag, and in every case it needs
        // a non-zero resource id.
        if ((mSingleLine || mRightImageAddsTag) && mShowRightImage && mRightImageResId != 0) {
            if (rightImageView == null) {
                rightImageView = new ImageView(getContext());
                // The click handler is attached only when the view is created; mRightImageAddsTag
                // is final, so it never needs to change.
                if (mRightImageAddsTag) {
                    rightImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onTagSelectListener != null) {
                                // tag is null when there are no tags.
                                onTagSelectListener.onTagSelect(-1, tags.isEmpty() ? null : tags.get(0));
                            }
                        }
                    });
                }
            }
            rightImageView.setImageResource(mRightImageResId);
            addView(rightImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    private static TextView findText(View view) {
        // Depth-first search, so the first TextView in child order wins.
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
        // Values whose top byte is 0x7f or 0x01 are first tried as colour resource ids.
        int type = value >>> 24;
        if (type == 0x7f || type == 0x01) {
            try {
                return getResources().getColor(value);
            } catch (Resources.NotFoundException e) {
                // When no such resource exists, the number is used as a colour.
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
        // In UNSPECIFIED mode nothing wraps; halving MAX_VALUE keeps x + w from overflowing.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE / 2 : widthSize;
        int left = getPaddingLeft();
        int right = maxWidth - getPaddingRight();

        int count = getChildCount();
        // Sized to every child, including the extras, because onLayout indexes them by child
        // index.
        childLeft = new int[count];
        childTop = new int[count];
        childShown = new boolean[count];

        // Each child may be at most as wide as the inner width, so a long tag is limited to one
        // full row; height is left free.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, right - left), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }

        // The views may exist while detached by updateExtraViews, so only attached ones take part.
        boolean hasRightImage = rightImageView != null && rightImageView.getParent() == this;
        boolean hasEndText = endTextView != null && endTextView.getParent() == this;
        int lineRight = right;
        // Single-line mode reserves the image width plus one gap at the right end of the row.
        if (hasRightImage && mSingleLine) {
            lineRight -= rightImageView.getMeasuredWidth() + mViewBorder;
        }

        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        int usedRight = left;
        int lastShown = -1;
        boolean cut = false;
        for (int i = 0; i < tagViews.size(); i++) {
            View child = tagViews.get(i);
            // A view that is not attached (index < 0) or GONE is skipped and stays unplaced.
            int index = indexOfChild(child);
            if (index < 0 || child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            // Wraps only when the tag is not first in its row: with left 0 and lineRight 300, a
            // tag of width 100 at x = 220 wraps, but a 350-wide tag at x = 0 is placed anyway.
            if (x + w > lineRight && x > left) {
                // In single-line mode the first tag that does not fit ends placement, and every
                // later tag stays hidden.
                if (mSingleLine) {
                    cut = true;
                    break;
                }
                x = left;
                y += lineHeight + mViewBorder;
                lineHeight = 0;
            }
            childLeft[index] = x;
            childTop[index] = y;
            childShown[index] = true;
            lastShown = index;
            x += w + mViewBorder;
            // x has moved past the trailing gap, so the gap is taken off again for the used width.
            usedRight = Math.max(usedRight, x - mViewBorder);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }

        // The end text appears only when tags were actually cut.
        if (hasEndText && cut) {
            int index = indexOfChild(endTextView);
            int w = endTextView.getMeasuredWidth();
            // Give up the last shown tag's place when the end text does not fit after it.
            if (x + w > lineRight && lastShown >= 0) {
                childShown[lastShown] = false;
                // The end text takes over the left edge of the tag it replaces.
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
                // Right-aligned to the full inner width rather than lineRight, filling the space
                // reserved above.
                childLeft[index] = Math.max(left, right - w);
                // Centred in the row after the row height may have grown to fit the image: row 40
                // and image 24 give an offset of 8.
                childTop[index] = y + (lineHeight - h) / 2;
                // A row with an image claims the whole inner width.
                usedRight = Math.max(usedRight, right);
            } else {
                // Flows after the last tag like one more tag.
                if (x + w > right && x > left) {
                    x = left;
                    y += lineHeight + mViewBorder;
                    lineHeight = 0;
                }
                lineHeight = Math.max(lineHeight, h);
                childLeft[index] = x;
                childTop[index] = y;
                usedRight = Math.max(usedRight, x + w);
            }
            childShown[index] = true;
        }

        // y is the top of the last row, so adding its height and the bottom padding gives the
        // total.
        int contentHeight = y + lineHeight + getPaddingBottom();
        int measuredWidth;
        // EXACTLY keeps the given width; otherwise the used extent plus right padding is taken,
        // capped at the AT_MOST size.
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
            // The length check covers children added since the last measure; those are hidden
            // until the next measure.
            if (i < childShown.length && childShown[i] && child.getVisibility() != GONE) {
                child.layout(childLeft[i], childTop[i], childLeft[i] + child.getMeasuredWidth(), childTop[i] + child.getMeasuredHeight());
            } else {
                // Zero bounds hide cut or unplaced children without changing their visibility.
                child.layout(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Applies to views added without params, such as the plain TextView tags.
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
