/*
 * Binds a three-tab toolbar to a ViewPager: tab labels come from the adapter's page titles, the
 * selected tab follows page changes, and draw paints a sliding indicator bar under the current
 * tab. Call setViewPager before either notifyDataSetChanged, because both read mAdapter and
 * mViewPager. Each scroll callback stores the page position and offset, then invalidates, and
 * drawLine reads that stored state to place the bar. The send image opens a publish screen.
 */
package com.ez08.module.zone.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.newzone.NewPublishActivity;

import ez08.com.R;

public class ZoneToolbar extends FrameLayout {
    protected TextView center_tab, left_tab, right_tab;
    protected RelativeLayout tabLayout;
    protected ImageView setBtn,sendBtn;
    private boolean clicked = false;
    private FragmentPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private Context mContext;
    private TextView[] tabs;
    /**
     * Stays 0 until notifyDataSetChanged runs, so no indicator is drawn before then. The adapter
     * must report at most three pages, since tabs holds exactly three views.
     */
    private int tabCount;
    private ColorStateList tabTextColor;
    private final String TAG = getClass().getSimpleName();
    /**
     * Fraction from 0 to 1 of the swipe from currentPosition toward the next page, as reported by
     * onPageScrolled.
     */
    private float currentPositionOffset = 0f;
    private int currentPosition;
    private Paint rectPaint;

    public ZoneToolbar(Context context) {
        this(context, null);
    }

    public ZoneToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoneToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // A FrameLayout skips its own drawing by default; clearing the flag lets draw run so the
        // indicator appears.
        setWillNotDraw(false);
        inflate(context, R.layout.zone_tool_bar, this);
        center_tab = (TextView) findViewById(R.id.center_tab);
        left_tab = (TextView) findViewById(R.id.left_tab);
        right_tab = (TextView) findViewById(R.id.right_tab);
        setBtn = (ImageView) findViewById(R.id.setBtn);
        sendBtn = (ImageView) findViewById(R.id.sendBtn);
        tabLayout = (RelativeLayout) findViewById(R.id.tabLayout);
        // Array order sets the page index of each tab: left is page 0, center page 1, right page
        // 2.
        tabs = new TextView[]{left_tab, center_tab, right_tab};
        tabTextColor = center_tab.getTextColors();
        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        rectPaint.setColor(getResources().getColor(R.color.toolbar_text_color));

        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user id is appended straight onto this path, so uid 7 gives
                // "userapi/qz-items7".
                String urlType = "userapi/qz-items";
                String url = "entity_node";
                getContext()
                        .startActivity(NewPublishActivity.newIntent(
                                getContext(), url, urlType + EzAuthHelper.getUid()));
            }
        });
    }


    public void setViewPager(ViewPager viewPager, FragmentPagerAdapter adapter) {
        mAdapter = adapter;
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new PagerListener());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawLine(canvas);
    }

    private void drawLine(final Canvas canvas) {
        // With fewer than two pages there is nothing to switch between, so no bar is drawn.
        if (isInEditMode() || tabCount == 0 || tabCount == 1) {
            return;
        }

        final int height = getHeight();

        TextView currentTab = tabs[currentPosition];
        int paddingLeft = currentTab.getPaddingLeft();
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        float nextTabLeft, nextTabRight;
        // Interpolates only while a swipe is in progress and a next tab exists; otherwise the bar
        // sits exactly under the current tab.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            TextView nextTab = tabs[currentPosition + 1];
            // interpolate the indicator between the current and the next tab while scrolling
            nextTabLeft = nextTab.getLeft();
            nextTabRight = nextTab.getRight();

            // Linear blend of the two edges. With an offset of 0.25, a current left of 0 and a
            // next left of 200, the result is 0.25*200 + 0.75*0 = 50.
            lineLeft = (currentPositionOffset * nextTabLeft + (1f - currentPositionOffset) * lineLeft);
            lineRight = (currentPositionOffset * nextTabRight + (1f - currentPositionOffset) * lineRight);
        }

        // Tab bounds are relative to tabLayout, so its left edge converts them into this view's
        // coordinates.
        int layoutLeft = tabLayout.getLeft();
        // Draws a 6-pixel-tall bar from height-10 to height-4, inset by the tab's left padding on
        // both ends.
        canvas.drawRect(lineLeft + paddingLeft + layoutLeft, height - 4 - 6,
                lineRight - paddingLeft + layoutLeft, height - 4, rectPaint);
    }


    public void notifyDataSetChanged() {
        tabCount = mAdapter.getCount();
        TabClick tabClick = new TabClick();
        for (int i = 0; i < tabCount; i++) {
            tabs[i].setOnClickListener(tabClick);
            tabs[i].setText(mAdapter.getPageTitle(i));

            // Only marks the current page's tab as selected and never clears any other tab;
            // onPageSelected handles clearing later.
            if (i == mViewPager.getCurrentItem()) {
                tabs[i].setSelected(true);
            }
        }
    }


    /**
     * Same as notifyDataSetChanged, except the first tab shows s instead of the adapter's title.
     */
    public void notifyDataSetChanged(String s) {
        tabCount = mAdapter.getCount();
        TabClick tabClick = new TabClick();
        for (int i = 0; i < tabCount; i++) {
            tabs[i].setOnClickListener(tabClick);
            if(i==0){
                tabs[i].setText(s);
            }else {
                tabs[i].setText(mAdapter.getPageTitle(i));
            }
            if (i == mViewPager.getCurrentItem()) {
                tabs[i].setSelected(true);
            }
        }
    }

    private class PagerListener extends ViewPager.SimpleOnPageChangeListener {

        public PagerListener() {
        }

        @Override
        public void onPageSelected(final int position) {
            // Exactly one tab ends up selected, the one whose index equals the new page.
            for (int i = 0; i < tabCount; i++) {
                final TextView tab = tabs[i];
                if (i == position) {
                    tab.setSelected(true);
                } else {
                    tab.setSelected(false);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            Log.e(TAG, "onPageScrolled: position" + position);
            Log.e(TAG, "onPageScrolled: positionOffset" + positionOffset);
            Log.e(TAG, "onPageScrolled: positionOffsetPixels" + positionOffsetPixels);
            // Stores the scroll state, then invalidate schedules draw, which moves the bar.
            currentPositionOffset = positionOffset;
            currentPosition = position;
            invalidate();
        }
    }

    private class TabClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            for (int i = 0; i < tabCount; i++) {
                // Finds the index of the clicked view by identity and asks the pager to show that
                // page; onPageSelected then updates the selection.
                if (tabs[i] == view) {
                    mViewPager.setCurrentItem(i);
                }
            }

        }
    }
}
