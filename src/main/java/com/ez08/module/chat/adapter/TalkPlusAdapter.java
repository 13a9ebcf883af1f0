/*
 * Renders a list of JSON strings, each giving a title and a drawable name, as cells holding an
 * icon and a label. The public constants are the JSON texts for the known entries. For the entry
 * whose title matches the image constant, getView also inflates a hidden image picker and forwards
 * icon clicks to it. The picker is stored in a field that getImagePicker exposes.
 */
package com.ez08.module.chat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ez08.module.zone.activity.BasePermissionActivity;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;

import ez08.com.R;

import java.util.List;

public class TalkPlusAdapter extends BaseAdapter {
    /**
     * Each constant pairs a display title with the name of a drawable resource that getView
     * resolves when the cell is drawn.
     */
    public final static String EZ_VIDEO_CALL = "{ \"title\": \"视频通话\",\"image\": \"iv_chat_video\"}";
    public final static String EZ_AUDIO_CALL = "{ \"title\": \"语音通话\",\"image\": \"iv_chat_voice\"}";
    public final static String EZ_IMAGE = "{ \"title\": \"图片\",\"image\": \"iv_chat_photo\"}";
    public final static String EZ_LOCATION = "{ \"title\": \"位置\",\"image\": \"iv_chat_location\"}";
    public final static String EZ_RATE = "{ \"title\": \"评价\",\"image\": \"ic_rate\"}";
    private Context context;
    private List<String> mList;

    public TalkPlusAdapter(List<String> list, Context context) {
        this.mList = list;
        this.context = context;
    }

    @Override
    public int getCount() {

        return this.mList.size();
    }

    @Override
    public Object getItem(int position) {
        Log.e("size", "size=" + mList.size() + "    pos=" + position);
        return this.mList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The JSON is parsed again on every call, and convertView is not reused, so each call
        // inflates a fresh cell.
        MapItem mapItem = EzParseJson2Map.parseJsonFromObject((String) getItem(position));
        FrameLayout frame = null;
        frame = (FrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.im_talk_plus_item, parent, false);

        // Both keys must be present: a missing title makes the equals check below throw.
        final String image = (String) mapItem.getMap().get("image");
        final String title = (String) mapItem.getMap().get("title");
        ImageView imgView = (ImageView) frame.findViewById(R.id.im_plus_icon);
        TextView messageView = (TextView) frame.findViewById(R.id.im_plus_notice);

        //the image entry forwards clicks to a hidden image picker
        if (title.equals("图片")) {
            View root = LayoutInflater.from(context)
                    .inflate(R.layout.layout_image_picker, parent, false);
            // Overwritten each time the image entry is bound, so getImagePicker returns the picker
            // from the most recent bind and null before any.
            mImagePickerView = (EzImagePicker) root.findViewById(R.id.im_plus_icon);
            // The context passed to the constructor must be a BasePermissionActivity here, or this
            // cast throws.
            mImagePickerView.initActivity((BasePermissionActivity) context);
            root.setVisibility(View.GONE);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mImagePickerView.pickerPerformClick();
                }
            });
        }

        // The drawable is found by its lower-cased name; getIdentifier returns 0 when no drawable
        // has that name.
        int resId = context.getResources().getIdentifier(image.toLowerCase(), "drawable", context.getPackageName());
        imgView.setImageResource(resId);
        messageView.setText(title);

        return frame;
    }

    private EzImagePicker mImagePickerView;

    public EzImagePicker getImagePicker() {
        return mImagePickerView;
    }
}
