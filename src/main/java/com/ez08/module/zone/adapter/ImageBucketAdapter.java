/*
 * List adapter for photo albums. Each row shows the album name, its image count and a 64 dp
 * thumbnail of the first image in the album's imageList. Rows are recycled through a Holder stored
 * as the view tag, and the thumbnails are loaded with Fresco.
 */
package com.ez08.module.zone.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ez08.module.zone.model.ImageBucket;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import ez08.com.R;

import java.io.File;
import java.util.List;

/**
 * 相册列表：每行显示相册的第一张图片、相册名和图片数量
 */
public class ImageBucketAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<ImageBucket> dataList;

    public ImageBucketAdapter(Context context, List<ImageBucket> list) {
        this.mContext = context;
        this.dataList = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view asks for no items.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.item_image_bucket, null);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.bucket_image);
            holder.name = (TextView) convertView.findViewById(R.id.bucket_name);
            holder.count = (TextView) convertView.findViewById(R.id.bucket_count);
            // The holder is kept as the view tag, so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ImageBucket bucket = dataList.get(position);
        holder.name.setText(bucket.bucketName);
        holder.count.setText(String.valueOf(bucket.count));
        if (bucket.imageList != null && bucket.imageList.size() > 0) {
            // The thumbnail path is used first; the full image path is the fallback when it is
            // null.
            String path = bucket.imageList.get(0).thumbnailPath;
            if (path == null) {
                path = bucket.imageList.get(0).imagePath;
            }
            // Converts 64 dp to pixels: at density 3.0 this is 192, so Fresco decodes the picture
            // at about 192x192 instead of full size.
            int size = (int) (64 * mContext.getResources().getDisplayMetrics().density);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
                    .setResizeOptions(new ResizeOptions(size, size))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(holder.image.getController())
                    .build();
            holder.image.setController(controller);
        } else {
            // Clears the controller so that a recycled row does not keep showing the previous
            // album's picture.
            holder.image.setController(null);
        }
        return convertView;
    }

    private static class Holder {
        SimpleDraweeView image;
        TextView name;
        TextView count;
    }
}
