/*
 * Recycler adapter that shows each MapItem record in a newly built EzGroupViewCell and reports to
 * an optional listener whenever the last position is bound.
 */
package com.ez08.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ez08.tools.MapItem;

public class GroupListAdapter extends BaseRecyclerAdapter<MapItem> {
    private ListAdapterListener mListener;

    int layout;
    public GroupListAdapter(Context context,int layout) {
        super(context);
        this.layout=layout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder wraps a cell built in code, whatever the viewType.
        return new BaseInfoHolder(new EzGroupViewCell(mContext));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MapItem item = getItem(position);
        BaseInfoHolder baseInfoHolder = (BaseInfoHolder)holder;
        baseInfoHolder.itemView.setData(item);
        // Runs each time the last position is bound, so the listener can be called again on
        // scrolling back or rebinding.
        if (position == mItems.size() - 1 && mListener != null) {
            mListener.onListEnded();
        }
    }

    protected class BaseInfoHolder extends RecyclerView.ViewHolder {
        EzGroupViewCell itemView;

        public BaseInfoHolder(EzGroupViewCell itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    public static interface ListAdapterListener {
        public void onListEnded();
    }

    public void setListener(ListAdapterListener l) {
        mListener = l;
    }

}
