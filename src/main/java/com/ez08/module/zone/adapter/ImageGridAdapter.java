/*
 * Shows local images in a grid for multi-selection. A tap on a cell's select area toggles the
 * item's isSelected flag, updates the static counter ImageGridActivity.selectTotal shared with
 * that activity, and posts a select, deselect or limit event on EventBus. A tap on the thumbnail
 * opens a preview screen with the whole list. Thumbnails are decoded at a reduced size through
 * Fresco.
 */
package com.ez08.module.zone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.module.zone.activity.ImageGridActivity;
import com.ez08.module.zone.model.ImageDeleteEvent;
import com.ez08.module.zone.model.ImageItem;
import com.ez08.module.zone.model.ImageMaxEvent;
import com.ez08.module.zone.model.ImageSelectEvent;
import com.ez08.tools.EZLOG;
import com.ez08.tools.SystemUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private boolean debug = true;
    private String TAG = getClass().getSimpleName();
    /**
     * Selection lives in each item's isSelected flag, and every bind redraws the check mark and
     * background from it.
     */
    private List<ImageItem> dataList=new ArrayList<ImageItem>();
    private final int maxImages ;
    Activity act;

    public ImageGridAdapter(Activity context,int max){
        this.act = context;
        maxImages = max;
    }

    public void addItems(List<ImageItem> list){
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList!=null?dataList.size():0;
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        class Holder{
            private SimpleDraweeView image;
            private ImageView selected;
            private TextView text;
            private View rView;
        }

        final Holder holder;

        if (convertView == null){
            holder = new Holder();
            convertView = View.inflate(act, R.layout.item_image_grid, null);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
            holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
            holder.text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
            holder.rView = convertView.findViewById(R.id.s_group);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ImageItem item = dataList.get(position);
        // The thumbnail view is tagged with the path of the item currently bound to it.
        holder.image.setTag(item.imagePath);

        Uri uri = Uri.fromFile(new File(item.imagePath));
        showThumb(uri,holder.image,act);
        // The listener is set again on every bind, so a recycled view captures the current item
        // and position instead of those of an earlier row.
        holder.rView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    EZLOG.e(debug,TAG,""+item.imageTime);
                    // Below the limit, a tap toggles the item either way. At or above the limit, a
                    // tap can only deselect. Example with maxImages 9: at selectTotal 9, tapping a
                    // selected item drops the count to 8 and posts ImageDeleteEvent, while tapping
                    // an unselected one only posts ImageMaxEvent and changes nothing.
                    if(ImageGridActivity.selectTotal<maxImages) {
                        if (!item.isSelected) {
                            item.isSelected = true;
                            holder.selected.setImageResource(R.mipmap.pictures_selected);
                            holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
                            // The shared counter changes together with the flag, so it matches the
                            // number of selected items only if every change goes through this
                            // path.
                            ImageGridActivity.selectTotal++;
                            //通过EventBus发送选中事件
                           ImageSelectEvent event = new ImageSelectEvent();
                            event.setPath(item.imagePath);
                            event.setIndex(position);
                            EventBus.getDefault().post(event);
                        } else {
                            item.isSelected = false;
                            holder.selected.setImageResource(R.mipmap.picture_unselected);
                            holder.text.setBackgroundColor(0);
                            ImageGridActivity.selectTotal--;
                            //通过EventBus发送取消选中事件
                            ImageDeleteEvent event = new ImageDeleteEvent();
                            event.setPath(item.imagePath);
                            event.setIndex(position);
                            EventBus.getDefault().post(event);
                        }
                    }
                    else if (ImageGridActivity.selectTotal >= maxImages) {
                        if (item.isSelected) {
                            item.isSelected = false;
                            holder.selected.setImageResource(R.mipmap.picture_unselected);
                            holder.text.setBackgroundColor(0);
                            ImageGridActivity.selectTotal--;

                            //通过EventBus发送取消选中事件
                            ImageDeleteEvent event = new ImageDeleteEvent();
                            event.setPath(item.imagePath);
                            event.setIndex(position);
                            EventBus.getDefault().post(event);
                        } else {
                            EventBus.getDefault().post(new ImageMaxEvent());
                        }
                    }
            }
        });
        // Redraws the selection state from the item because the view may be reused from a row with
        // a different state.
        if(item.isSelected){
            holder.selected.setImageResource(R.mipmap.pictures_selected);
            holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
        }else{
            holder.selected.setImageResource(R.mipmap.picture_unselected);
            holder.text.setBackgroundColor(0);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the full list, the tapped position and maxImages to the preview screen.
                Intent intent = ImageScanActivity2.newIntent(act,dataList,position,3,maxImages);
               act.startActivity(intent);
            }
        });
        return convertView;
    }


    /**
     * A null or empty list is ignored and the current images stay; addItems instead replaces them
     * unconditionally.
     */
    public void updateItems(List<ImageItem> list){
        if ( list == null || list.size() == 0) {
            return;
        }
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Changes only the item's flag, not ImageGridActivity.selectTotal, so the caller must keep
     * that counter consistent.
     */
    public void updateSelectState(int index,boolean isSelect){

        dataList.get(index).isSelected = isSelect;
        notifyDataSetChanged();
    }


    private void showThumb(Uri uri, SimpleDraweeView mSimpleDraweeView,Context context) {
        // Requests a decode resized to 128 by 100 dp converted to pixels, so full-size photos are
        // not decoded for small cells.
        ResizeOptions resizeOptions = new ResizeOptions(SystemUtils.convertDpToPixel(context,128),SystemUtils.convertDpToPixel(context,100));

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(resizeOptions)
                .build();
        DraweeController draweeController= Fresco.newDraweeControllerBuilder()
                .setImageRequest(request )
                .setOldController(mSimpleDraweeView.getController())
                .setControllerListener(new BaseControllerListener<>())
                .build();

        mSimpleDraweeView.setController(draweeController);
    }
}
