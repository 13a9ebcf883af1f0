/*
 * Supplies a grid of square image cells, one per stored string, plus an optional trailing "add"
 * cell. getView builds each cell as a SimpleDraweeView, reuses it through a ViewHolder tag, and
 * loads either a remote URI or a local file. The string list is the only data; updateItems,
 * updateItemsAndClean, removeData and setShowAdd each change the list or the add flag and then
 * call notifyDataSetChanged so the grid redraws.
 */
package com.ez08.module.qz17.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class GridAdapter extends BaseAdapter {

    /**
     * A string containing "http" is loaded as a URI and anything else as a file path. getmDatas
     * hands out this same list, so callers that change it directly must refresh the grid
     * themselves.
     */
    private LinkedList<String> mDatas = new LinkedList<String>();

    private LayoutInflater inflater;

   private final Context mContext;

   private final int mPicWidth;

    /**
     * The add cell is hidden when the data count equals this value.
     */
    private final int maxSize;

    private final int addIcon;

    private final int line;

    private boolean ezShowAdd;

    private boolean shape;


    public boolean isShape() {
        return shape;
    }

    public void setShape(boolean shape) {
        this.shape = shape;
    }


    /**
     * addIcon is a drawable resource id that is decoded into a bitmap for the add cell. line is
     * the number of cells per row and must not be zero, since getView divides by it.
     */
    public GridAdapter(Context context, int width, final int maxSize, final boolean ezShowAdd, final int addIcon, final int line) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        mPicWidth=width;
        this.maxSize=maxSize;
        this.ezShowAdd=ezShowAdd;
        this.addIcon=addIcon;
        this.line=line;
    }

    @Override
    public int getCount() {
        // With the add cell shown, the count is one more than the data, e.g. 3 images give 4
        // cells.
        if(ezShowAdd){

            return mDatas.size()+1;
        }else{
            return mDatas.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new view is built only when the grid has none to recycle. Its holder is stored as the
        // tag, so a recycled view skips this setup.
        if (convertView == null) {
            convertView=  new SimpleDraweeView(mContext);
            AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(mPicWidth/line, mPicWidth/line);
            convertView.setLayoutParams(layoutParams);
            holder = new ViewHolder();
            holder.image=(SimpleDraweeView)convertView;
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The progress-bar image is set again on every bind, for new and recycled cells alike.
        GenericDraweeHierarchy hierarchy = holder.image.getHierarchy();
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.bar);
        hierarchy.setProgressBarImage(drawable, ScalingUtils.ScaleType.FOCUS_CROP);
        holder.image.setHierarchy(hierarchy);

        Log.e("position",""+position);
        // Visibility is reset first because a recycled view may be the add cell that was hidden
        // earlier.
        holder.image.setVisibility(View.VISIBLE);
        if (position == mDatas.size()) {
            // The extra trailing cell shows the "add" icon, hidden once the limit is reached
            if(ezShowAdd) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        mContext.getResources(), addIcon));
                // For example, with maxSize 9 and 9 images, position 9 matches and the cell is set
                // to GONE, even though getCount still counts it.
                if (position == maxSize) {
                    holder.image.setVisibility(View.GONE);
                }
            }
        } else {
            // A string with "http" anywhere in it goes through Uri.parse; other strings are
            // wrapped as local files.
            if(mDatas.get(position).contains("http")){
                holder.image.setImageURI(Uri.parse(mDatas.get(position)));
            }else {
                holder.image.setImageURI(Uri.fromFile(new File(mDatas.get(position))));
            }
        }

        return convertView;
    }  
  
    public LinkedList<String> getmDatas(){return mDatas;}
    public int getDataSize(){return mDatas.size();}
    
    /**
     * Appends to the current list, so repeated calls accumulate; updateItemsAndClean replaces the
     * list instead.
     */
    public void updateItems(List<String> mBitmapList){
		mDatas.addAll(mBitmapList);
		notifyDataSetChanged();
	}
    public void updateItemsAndClean(List<String> mBitmapList){
        mDatas.clear();
        mDatas.addAll(mBitmapList);
        notifyDataSetChanged();
    }
	/**
	 * location must be from 0 to size-1, or LinkedList.remove throws IndexOutOfBoundsException.
	 */
	public void removeData(int location){
		mDatas.remove(location);
		notifyDataSetChanged();
    }

    /**
     * Turning the trailing add cell on or off changes getCount by one and redraws the grid.
     */
    public void setShowAdd(boolean b){
        this.ezShowAdd=b;
        notifyDataSetChanged();
    }
  
    public class ViewHolder {
        public SimpleDraweeView image;
    }
}
