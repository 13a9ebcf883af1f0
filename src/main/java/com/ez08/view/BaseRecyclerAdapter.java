package com.ez08.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of rows. Subclasses create and bind the row views; this class
 * keeps the rows and tells the RecyclerView about every change.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List<T> mItems = new ArrayList<>();

    public BaseRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    public List<T> getList() {
        return mItems;
    }

    /**
     * Replaces all rows with the given ones. The list is copied, so the caller keeps its own list.
     */
    public void updateItems(List<T> items) {
        List<T> temp = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        mItems.clear();
        mItems.addAll(temp);
        notifyDataSetChanged();
    }

    /**
     * Appends the given rows after the current ones.
     */
    public void updateItemsNoClear(List<T> items) {
        addItems(items);
    }

    /**
     * Appends the given rows after the current ones.
     */
    public void addItems(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int start = mItems.size();
        List<T> temp = new ArrayList<T>(items);
        mItems.addAll(temp);
        notifyItemRangeInserted(start, temp.size());
    }

    public void addItem(T item, int position) {
        if (position < 0 || position > mItems.size()) {
            position = mItems.size();
        }
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Puts item in place of the row at position and redraws that row.
     */
    public void updateDataSetChanged(T item, int position) {
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        mItems.set(position, item);
        notifyItemChanged(position);
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }
}
