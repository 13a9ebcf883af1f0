/*
 * Binds EzZoneItem rows into a RecyclerView using one caller-supplied layout. It pushes an
 * optional shared MapItem into each row view. It tells a listener when the last row is bound, so
 * the caller can load more data.
 */
package com.ez08.module.newzone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.MapItem;
import com.ez08.view.BaseRecyclerAdapter;
import com.ez08.view.EzCustomView;

public class EzQzTableAdapter extends BaseRecyclerAdapter<EzZoneItem>{
    int layout;
    private MapItem plist;
    private ListAdapterListener mListener;

    /**
     * This layout is inflated for every row, because onCreateViewHolder ignores viewType.
     */
    public EzQzTableAdapter(Context context, int layout) {
        super(context);
        this.layout=layout;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(layout, parent, false);
        return new BaseInfoHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EzZoneItem model=getItem(position);

        // The layout root must be both an EzCustomView and an EzZone, because the bound view is
        // cast to each.
        BaseInfoHolder baseInfoHolder= (BaseInfoHolder) holder;
        ((EzCustomView)baseInfoHolder.itemView).setContentData(model);
        if(plist!=null){
            ((EzZone)baseInfoHolder.itemView).setPlist(plist);
        }
        // Binding the final position (for example position 9 of 10 items) fires onListEnded, and
        // it fires again whenever that row is rebound.
        if(position==mItems.size()-1){
            if(mListener!=null){
                mListener.onListEnded();
            }
        }
    }

    protected class BaseInfoHolder extends RecyclerView.ViewHolder {
        View itemView;
        public BaseInfoHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    public void setListener(ListAdapterListener mListener) {
        this.mListener = mListener;
    }

    public void setPlist(MapItem plist) {
        this.plist = plist;
    }

    public interface ListAdapterListener{
        void onListEnded();
    }

}
