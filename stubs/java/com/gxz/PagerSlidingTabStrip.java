// Stand-in for PagerSlidingTabStrip of the "gxz" fork of the PagerSlidingTabStrip widget (com.gxz,
// not served): a horizontally scrolling row of page titles for a ViewPager. The current tab gets
// the selected text colour (optionally enlarged by the zoom factor) and an indicator bar; a tap
// selects that page, a second tap within 300 ms counts as a double click.
package com.gxz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnPagerTitleItemClickListener {
        void onSingleClickItem(int position);

        void onDoubleClickItem(int position);
    }

    private static final long DOUBLE_CLICK_TIME = 300;

    private final LinearLayout tabsContainer;
    private final Paint rectPaint;
    private final Paint dividerPaint;

    private ViewPager pager;
    private int currentPosition;
    private float currentPositionOffset;

    private boolean shouldExpand;
    private int dividerColor = 0x1A000000;
    private int dividerPaddingTopBottom;
    private int underlineHeight;
    private int underlineColor = 0x1A000000;
    private int indicatorHeight;
    private int indicatorColor = 0xFF666666;
    private int textSize;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    private int tabPaddingLeftRight;
    private int tabBackgroundResId;
    private boolean fadeEnabled;
    private float zoomMax;
    private boolean smoothScrollWhenClickTab = true;
    private OnPagerTitleItemClickListener titleItemClickListener;

    private int lastClickPosition = -1;
    private long lastClickTime;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        dividerPaddingTopBottom = dp(12);
        underlineHeight = dp(2);
        indicatorHeight = dp(8);
        textSize = 12;
        tabPaddingLeftRight = dp(24);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dp(1));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                // Centres the tab with a smooth scroll and ignores the swipe offset, while the
                // library's strip scrolls the row in step with the offset.
                scrollToChild(position);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentPositionOffset = 0f;
                updateTabStyles();
            }

            // Scroll-state changes are ignored in this stub, while the library's strip realigns
            // the current tab once scrolling settles.
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        buildTabs();
    }

    /**
     * Rebuilds the tabs from the adapter's page titles.
     */
    private void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                boolean isDouble = position == lastClickPosition && now - lastClickTime < DOUBLE_CLICK_TIME;
                lastClickPosition = position;
                lastClickTime = now;
                pager.setCurrentItem(position, smoothScrollWhenClickTab);
                if (titleItemClickListener != null) {
                    if (isDouble) {
                        titleItemClickListener.onDoubleClickItem(position);
                    } else {
                        titleItemClickListener.onSingleClickItem(position);
                    }
                }
            }
        });
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            child.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
            if (tabBackgroundResId != 0) {
                child.setBackgroundResource(tabBackgroundResId);
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            if (shouldExpand) {
                params.width = 0;
                params.weight = 1.0f;
            } else {
                params.width = LayoutParams.WRAP_CONTENT;
                params.weight = 0f;
            }
            child.setLayoutParams(params);
            if (child instanceof TextView) {
                TextView tab = (TextView) child;
                boolean selected = i == currentPosition;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                tab.setTextColor(selected ? selectedTextColor : textColor);
                // Zoom and fade switch at once when a page is selected, rather than following the
                // swipe offset between two tabs as the library's strip does.
                float scale = selected ? 1f + zoomMax : 1f;
                tab.setScaleX(scale);
                tab.setScaleY(scale);
                tab.setAlpha(fadeEnabled && !selected ? 0.6f : 1f);
            }
        }
        invalidate();
    }

    private void scrollToChild(int position) {
        View child = tabsContainer.getChildAt(position);
        if (child != null) {
            smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (isInEditMode() || count == 0) {
            return;
        }
        int height = getHeight();

        rectPaint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        View current = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);

        dividerPaint.setColor(dividerColor);
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPaddingTopBottom, tab.getRight(),
                    height - dividerPaddingTopBottom, dividerPaint);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerPaddingTopBottom(int dividerPaddingTopBottom) {
        this.dividerPaddingTopBottom = dp(dividerPaddingTopBottom);
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = dp(underlineHeight);
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = dp(indicatorHeight);
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        updateTabStyles();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPaddingLeftRight = dp(paddingPx);
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        updateTabStyles();
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
        updateTabStyles();
    }

    /**
     * Extra scale of the selected title: 0.3 draws it 30% larger.
     */
    public void setZoomMax(float zoomMax) {
        this.zoomMax = zoomMax;
        updateTabStyles();
    }

    public void setSmoothScrollWhenClickTab(boolean smoothScrollWhenClickTab) {
        this.smoothScrollWhenClickTab = smoothScrollWhenClickTab;
    }

    public void setOnPagerTitleItemClickListener(OnPagerTitleItemClickListener listener) {
        this.titleItemClickListener = listener;
    }
}
