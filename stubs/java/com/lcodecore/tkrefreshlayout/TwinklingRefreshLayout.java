// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout, a pull-to-refresh container;
// not served): a FrameLayout around one content view. Pulling down while the content is at its top
// (or startRefresh) shows the header view and calls the listener's onRefresh; finishRefreshing
// hides it again. Pulling up at the bottom starts a load-more when that is enabled.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private View mHeaderView;
    private View mBottomView;
    private RefreshListenerAdapter mListener;
    private boolean mEnableLoadmore = true;
    /**
     * This value is stored but never read, so this stub has no overscroll bounce, which the
     * library adds at the content's edges when this is on.
     */
    private boolean mEnableOverScroll = true;
    private boolean mRefreshing = false;
    private boolean mLoadingMore = false;
    private float mDownY;
    private final int mTouchSlop;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = headerView;
        if (headerView != null) {
            headerView.setVisibility(mRefreshing ? VISIBLE : GONE);
            addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public void setBottomView(View bottomView) {
        if (mBottomView != null) {
            removeView(mBottomView);
        }
        mBottomView = bottomView;
        if (bottomView != null) {
            bottomView.setVisibility(mLoadingMore ? VISIBLE : GONE);
            addView(bottomView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    public void setEnableOverScroll(boolean enable) {
        mEnableOverScroll = enable;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    public void startRefresh() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        if (mHeaderView != null) {
            mHeaderView.setVisibility(VISIBLE);
            mHeaderView.bringToFront();
        }
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    public void finishRefreshing() {
        mRefreshing = false;
        if (mHeaderView != null) {
            mHeaderView.setVisibility(GONE);
        }
    }

    public void finishLoadmore() {
        mLoadingMore = false;
        if (mBottomView != null) {
            mBottomView.setVisibility(GONE);
        }
    }

    private void startLoadMore() {
        if (mLoadingMore || !mEnableLoadmore) {
            return;
        }
        mLoadingMore = true;
        if (mBottomView != null) {
            mBottomView.setVisibility(VISIBLE);
            mBottomView.bringToFront();
        }
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mBottomView) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                View content = getContentView();
                if (dy > mTouchSlop && !mRefreshing && (content == null || !content.canScrollVertically(-1))) {
                    return true;
                }
                if (dy < -mTouchSlop && mEnableLoadmore && !mLoadingMore && (content == null || !content.canScrollVertically(1))) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mDownY;
                // Here the header appears only once a refresh starts, and the content never moves
                // with the finger, unlike the library, which drags the header and content along
                // with the pull.
                if (dy > mTouchSlop) {
                    startRefresh();
                } else if (dy < -mTouchSlop) {
                    startLoadMore();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
