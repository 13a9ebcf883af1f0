// Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview, not served by Maven Central): a
// RecyclerView with header views, pull-to-refresh and load-more callbacks, written from its callers.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Header views come before the adapter's rows (full width in a grid). A downward drag of 80 dp
 * from the top, or setRefreshing(true), calls onRefresh; reaching the last row calls onLoadMore.
 * Each stays blocked until refreshComplete / loadMoreComplete.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int HEADER_TYPE_BASE = -100000;

    private final List<View> mHeaderViews = new ArrayList<>();
    private LoadingListener mLoadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;
    /**
     * The style and arrow setters below only store their values, and nothing here reads them: this
     * stub draws no refresh header and no load-more footer, which the library's XRecyclerView
     * shows and styles with these settings.
     */
    private int refreshProgressStyle = -1;
    private int loadingMoreProgressStyle = -1;
    private int arrowImageRes = 0;
    private WrapAdapter mWrapAdapter;
    private float mDownY = -1;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            isLoadingMore = false;
        }
    }

    public void setRefreshProgressStyle(int style) {
        refreshProgressStyle = style;
    }

    public void setLoadingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
    }

    public void setArrowImageView(int resId) {
        arrowImageRes = resId;
    }

    /**
     * true starts a refresh (onRefresh is called) unless one is running; false ends it.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            startRefresh();
        } else {
            isRefreshing = false;
        }
    }

    public void refreshComplete() {
        isRefreshing = false;
        isLoadingMore = false;
    }

    public void loadMoreComplete() {
        isLoadingMore = false;
    }

    private void startRefresh() {
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        isLoadingMore = false;
        if (mLoadingListener != null) {
            mLoadingListener.onRefresh();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (!loadingMoreEnabled || isLoadingMore || isRefreshing || mLoadingListener == null || dy <= 0) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        int last = -1;
        if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        if (lm != null && last >= 0 && last >= lm.getItemCount() - 1 && lm.getItemCount() > mHeaderViews.size()) {
            isLoadingMore = true;
            mLoadingListener.onLoadMore();
        }
    }

    /** Sees the whole gesture, also where a row takes the press before the list takes the drag. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = e.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pull is detected only when the finger lifts, and nothing moves during the
                // drag, unlike the library, whose refresh header follows the finger.
                if (mDownY >= 0 && pullRefreshEnabled && !canScrollVertically(-1)) {
                    float dy = e.getRawY() - mDownY;
                    if (dy > 80 * getResources().getDisplayMetrics().density) {
                        startRefresh();
                    }
                }
                mDownY = -1;
                break;
            default:
                if (mDownY < 0) {
                    mDownY = e.getRawY();
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        boolean isHeader(int position) {
            return position < mHeaderViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                return HEADER_TYPE_BASE + position;
            }
            return adapter.getItemViewType(position - mHeaderViews.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int index = viewType - HEADER_TYPE_BASE;
            if (index >= 0 && index < mHeaderViews.size()) {
                View header = mHeaderViews.get(index);
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                return new ViewHolder(header) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isHeader(position)) {
                adapter.onBindViewHolder(holder, position - mHeaderViews.size());
            }
        }

        @Override
        public int getItemCount() {
            // Only header views and adapter rows are counted; there is no refresh-header row and
            // no load-more footer row, which the library's wrapping adapter adds.
            return mHeaderViews.size() + adapter.getItemCount();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) lm;
                final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (isHeader(position)) {
                            return grid.getSpanCount();
                        }
                        return inner != null ? inner.getSpanSize(position - mHeaderViews.size()) : 1;
                    }
                });
            }
            adapter.onAttachedToRecyclerView(recyclerView);
        }
    }
}
