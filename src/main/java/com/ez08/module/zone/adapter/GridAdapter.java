/*
 * Backs a grid of image thumbnails built from a list of URLs or file paths, optionally followed by
 * one "add" cell. getCount and getView both treat the position equal to the data size as the add
 * cell, and that cell is hidden once the data count reaches the maximum. Callers change the list
 * through updateItems, updateItemsAndClean and removeData, and each of these refreshes the grid.
 */
package com.ez08.module.zone.adapter;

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
    private LayoutInflater inflater;
    private final Context mContext;
    private final int mPicWidth;
    /**
     * Any string containing "http" is loaded as a URI; any other string is treated as a local file
     * path.
     */
    private LinkedList<String> mDatas = new LinkedList<String>();
    private final int addIcon;
    private final int maxSize;
    private final int line;
    private boolean shape;
    private boolean ezShowAdd;


    public GridAdapter( Context context,  int mPicWidth,int max,boolean showLastAdd,int addIcon,int line) {

        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mPicWidth = mPicWidth;
        maxSize = max;
        ezShowAdd =showLastAdd;
        this.addIcon=addIcon;
        this.line=line;
    }

    public boolean isShape() {
        return shape;
    }

    public void setShape(boolean shape) {
        this.shape = shape;
    }

    @Override
    public int getCount() {
        // The add cell adds one extra position after the images only while ezShowAdd is set.
        return ezShowAdd ? mDatas.size() + 1 : mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = new SimpleDraweeView(mContext);
            // Cells are square with side mPicWidth / line in integer division. For example, 900 /
            // 3 gives 300 px and 1000 / 3 gives 333 px.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(mPicWidth / line, mPicWidth / line);        //获取自定义高度
            convertView.setLayoutParams(params);   //调整高度
            holder = new ViewHolder();
            holder.image = (SimpleDraweeView) convertView;
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        /*****进度条****/
        GenericDraweeHierarchy hierarchy = holder.image.getHierarchy();
        Drawable bar = mContext.getResources().getDrawable(R.drawable.bar);
        hierarchy.setProgressBarImage(bar, ScalingUtils.ScaleType.FOCUS_CROP);
        holder.image.setHierarchy(hierarchy);

        Log.e("position",position+"");
        // Visibility is reset on each bind because a recycled view may be the add cell that was
        // hidden earlier.
        holder.image.setVisibility(View.VISIBLE);
        // With maxSize 9 and 9 images, position 9 is the add cell and equals maxSize, so it is
        // hidden but still counted. With 8 images, position 8 shows the add icon.
        if (position == mDatas.size()) {
            if(ezShowAdd) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), addIcon));
                if (position == maxSize) {
                    holder.image.setVisibility(View.GONE);
                }
            }
        } else {
            if (mDatas.get(position).contains("http")) {
                Uri uri = Uri.parse(mDatas.get(position));
                holder.image.setImageURI(uri);
            } else {
                Uri uri = Uri.fromFile(new File(mDatas.get(position)));
                holder.image.setImageURI(uri);
            }
        }

        return convertView;
    }

    /**
     * Returns the adapter's own list; edits made through it do not refresh the grid until
     * notifyDataSetChanged is called.
     */
    public LinkedList<String> getmDatas() {
        return mDatas;
    }

    public int getDataSize() {
        return mDatas.size();
    }



    /**
     * Appends to the current images, while updateItemsAndClean replaces them.
     */
    public void updateItems(List<String> datas) {

        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void updateItemsAndClean(List<String> datas) {

        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void removeData(int location) {
        mDatas.remove(location);
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public SimpleDraweeView image;
    }

    public void setShowAdd(boolean showAdd) {
        ezShowAdd = showAdd;
        notifyDataSetChanged();
    }

}
