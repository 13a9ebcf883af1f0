/*
 * Shows a horizontally scrolling row of square cells, sized so that up to four cells fit across
 * the screen. The constructor inflates a RecyclerView with a horizontal LinearLayoutManager and a
 * HorizontalAdapter for the item_cell layout, and records the screen width. setContentData
 * computes one shared LayoutParams from that width and the item count. onBindViewHolder applies it
 * to each cell, changing only the right margin, and passes the item to cells that are
 * EzCustomViews.
 */
package com.ez08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

public class EzHorizontalScrollView extends FrameLayout implements EzCustomView {
    private String TAG = getClass().getSimpleName();
    private RecyclerView recycler;
    private Context context;
    /**
     * Screen width in pixels from the default display, not this view's measured width.
     */
    private int width;
    private boolean enabled = true;
    private int item_cell;
    /**
     * Cells per screen width: the item count, capped at 4.
     */
    private int number;
    private HorizontalAdapter adapter;
    /**
     * One object shared by every bound cell. setContentData sets it for a non-empty list before
     * updating the adapter, so binds find it set.
     */
    private LayoutParams params;

    public EzHorizontalScrollView(Context context) {
        this(context, null);
    }

    public EzHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EzHorizontalScrollView);
        // Falls back to item_horzontal when no item_cell attribute is given.
        item_cell = typedArray.getResourceId(R.styleable.EzHorizontalScrollView_item_cell, R.layout.item_horzontal);
        typedArray.recycle();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
        LayoutInflater.from(context).inflate(R.layout.layout_horizontal, this);
        recycler = ((RecyclerView) findViewById(R.id.recycler));
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(manager);
        adapter = new HorizontalAdapter(context, item_cell);
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        width = mDisplayMetrics.widthPixels;
    }

    @Override
    public void setContentData(Object object) {
        // Only ArrayList instances are handled; any other object is ignored.
        if (object instanceof ArrayList) {
            List<MapItem> items = (List<MapItem>) object;
            // An empty list just clears the cells; returning here also keeps number from being 0
            // in the division below.
            if (items.isEmpty()) {
                adapter.updateItems(items);
                return;
            }
            if (items.size() >= 4) {
                number = 4;
            } else {
                number = items.size();
            }
            int available;
            // True only for more than four items, when the cells scroll past the screen edge.
            if (items.size() > number) {
                //如果数据超出默认，就加上最后一个数据的外边距
                available = width - SystemUtils.convertDpToPixel(context, 18);
            } else {
                available = width - SystemUtils.convertDpToPixel(context, 3);
            }
            // The square side is available / number minus 6 dp. For example, with a 1080 px
            // screen, 6 items, and 18 dp and 6 dp converting to 54 px and 18 px: available is
            // 1026, integer division gives 256, and each side is 238 px.
            params = new LayoutParams(available / number - SystemUtils.convertDpToPixel(context, 6), available / number - SystemUtils.convertDpToPixel(context, 6));
            // Left, top and bottom margins are 6 dp; the right margin is set per position while
            // binding.
            params.leftMargin = SystemUtils.convertDpToPixel(context, 6);
            params.topMargin = SystemUtils.convertDpToPixel(context, 6);
            params.bottomMargin = SystemUtils.convertDpToPixel(context, 6);
            adapter.updateItems(items);
        }
    }

    class HorizontalHolder extends RecyclerView.ViewHolder {
        private View itemView;

        public HorizontalHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    class HorizontalAdapter extends BaseRecyclerAdapter<MapItem> {
        private int layout;

        public HorizontalAdapter(Context context, int layout) {
            super(context);
            this.layout = layout;
        }

        @Override
        public HorizontalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(layout, null);
            return new HorizontalHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MapItem item = mItems.get(position);
            if (position == mItems.size() - 1) {
                //最后一个数据加上右外边距
                params.rightMargin = SystemUtils.convertDpToPixel(context, 6);
                holder.itemView.setLayoutParams(params);
            } else {
                //其余数据右外边距为0
                params.rightMargin = 0;
                holder.itemView.setLayoutParams(params);
            }
            // Cell roots that are not an EzCustomView get the layout params but no data.
            if (holder.itemView instanceof EzCustomView) {
                ((EzCustomView) holder.itemView).setContentData(item);
            }
        }
    }
}
