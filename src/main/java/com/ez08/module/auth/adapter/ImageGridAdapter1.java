package com.ez08.module.auth.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ez08.module.zone.model.ImageItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

import ez08.com.R;

/**
 * Grid of the device's pictures for picking one (ImageGridActivity1): each cell shows the
 * thumbnail, or the picture itself when there is none. maxImages and number (pictures already
 * chosen) are kept for callers; a tap is handled by the activity.
 */
public class ImageGridAdapter1 extends BaseAdapter {

    private final Context mContext;
    private final List<ImageItem> dataList;
    private final int maxImages;
    private final int number;

    public ImageGridAdapter1(Context context, List<ImageItem> dataList, int maxImages, int number) {
        this.mContext = context;
        this.dataList = dataList;
        this.maxImages = maxImages;
        this.number = number;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_image_grid, null);
            convertView.findViewById(R.id.s_group).setVisibility(View.GONE);
            convertView.findViewById(R.id.item_image_grid_text).setVisibility(View.GONE);
        }
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.image);
        ImageItem item = getItem(position);
        String path = !TextUtils.isEmpty(item.thumbnailPath) ? item.thumbnailPath : item.imagePath;
        if (!TextUtils.isEmpty(path)) {
            image.setImageURI(Uri.fromFile(new File(path)));
        }
        return convertView;
    }
}
