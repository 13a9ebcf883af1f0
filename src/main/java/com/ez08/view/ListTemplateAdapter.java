/*
 * Recycler adapter that inflates one given layout per item and binds each MapItem record into it
 * through EzCustomView. When a plist is set, each item view also receives it as an EzZone. Long
 * clicks and reaching the last item are reported to optional listeners.
 */
package com.ez08.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.MapItem;

public class ListTemplateAdapter extends BaseRecyclerAdapter<MapItem> {
    private ListAdapterListener mListener;

    int layout;
    MyItemLongClickListener mItemLongClickListener;

    private MapItem plist;

    public ListTemplateAdapter(Context context,int layout) {
        super(context);
        this.layout=layout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView= LayoutInflater.from(mContext).inflate(layout,parent,false);
        // The long-click listener is captured when a holder is created, so it should be set before
        // the list is shown; holders made earlier keep the old one.
        return new BaseInfoHolder(convertView,mItemLongClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MapItem item = getItem(position);
        BaseInfoHolder baseInfoHolder = (BaseInfoHolder)holder;
        ((EzCustomView)baseInfoHolder.itemView).setContentData(item );
        if(plist!=null){
            ((EzZone)baseInfoHolder.itemView).setPlist(plist);
        }
        // Fires every time the last position is bound, not only once.
        if (position == mItems.size() - 1 && mListener != null) {
            mListener.onListEnded();
        }
    }

    protected class BaseInfoHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        View itemView;
        MyItemLongClickListener mLongClickListener;
        public BaseInfoHolder(View itemView,MyItemLongClickListener onLongClickListener) {
            super(itemView);
            this.itemView = itemView;
            this.mLongClickListener=onLongClickListener;
            this.itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            if(mLongClickListener!=null){
                mLongClickListener.onItemLongClick(v,getPosition());
            }
            // Returning true consumes the long click even when there is no listener, so no normal
            // click follows it.
            return true;
        }
    }

    public static interface ListAdapterListener {
        public void onListEnded();
    }

    public static interface MyItemLongClickListener {
        public void onItemLongClick(View view , int postion);
    }


    public void setListener(ListAdapterListener l) {
        mListener = l;
    }

    public void setPlist(MapItem plist){
        this.plist=plist;
    }

    public void setOnItemLongClickListener(MyItemLongClickListener listener){
        mItemLongClickListener=listener;
    }

}
