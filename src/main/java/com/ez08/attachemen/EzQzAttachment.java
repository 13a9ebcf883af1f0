/*
 * Renders a circle-post attachment from a JSON string. setContentData looks up its child views
 * once, then fills in the name, avatar, formatted time and emotion-rendered text, and collapses
 * text longer than three measured lines. It rebuilds a grid of thumbnails from the medium-image
 * list, and each thumbnail opens a full-screen viewer over the full-size list at its own index.
 * Taps on the card, the text or the expand label all open the post detail screen with one
 * EzZoneItem built from the same JSON. Child views must already exist under this layout on the
 * first call, since findViewById is only tried while a field is still null.
 */
package com.ez08.attachemen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.module.auth.view.EZAvatarView;
import com.ez08.module.newzone.EzQzItemDetailActivity;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EzQzAttachment extends RelativeLayout implements EzCustomView {
    private boolean isShrink = false;

    private EzAttachement mAttachment;
    private EZAvatarView mHeadImg;
    private TextView mName;
    private TextView mTime;
    private TextView mContent;
    private TextView mShrink; //展开按钮
    private GridLayout mImages; //图库

    /**
     * Width the image grid may use: screen width minus 100dp. It is computed once when the view is
     * constructed, so a later rotation does not change it.
     */
    private int viewWidth = DeviceUtils.getScreenWidth(getContext()) - SystemUtils.convertDpToPixel(getContext(),100);

    /**
     * 4dp in pixels; each thumbnail gets half of this as margin on every side.
     */
    private int margin = SystemUtils.convertDpToPixel(getContext(), 4);

    public EzQzAttachment(Context context) {
        this(context, null);
    }

    public EzQzAttachment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setContentData(Object data) {
        // A null payload leaves the view showing whatever it held before.
        if (data != null) {

            if (mHeadImg == null) {
                mHeadImg = (EZAvatarView) findViewById(R.id.images);
            }
            if (mName == null) {
                mName = (TextView) findViewById(R.id.name);
            }
            if (mTime == null) {
                mTime = (TextView) findViewById(R.id.time);
            }
            if (mContent == null) {
                mContent = (TextView) findViewById(R.id.content);
            }
            if (mShrink == null) {
                mShrink = (TextView) findViewById(R.id.shrink);
            }

            if (mImages == null) {
                mImages = (GridLayout) findViewById(R.id.gridlayout);
            }

            if (mAttachment == null) {
                mAttachment = (EzAttachement) findViewById(R.id.attachement);
            }

            try {
                // The payload must be a String; any other type throws ClassCastException, which
                // the JSONException handler below does not catch.
                String string = (String) data;
                final JSONObject object = new JSONObject(string);
                mName.setText(object.optString("field_nickname"));
                mHeadImg.setNameAndImageUrl(object.optString("field_nickname"), object.optString("field_user_avatar"));

                mTime.setText(EditTextUtils.formatDate1(object.optString("time")));
                mContent.setText(EditTextUtils.getEmotion(getContext(),object.optString("field_qz_text")));

                //收缩逻辑
                if (DeviceUtils.measureLineNum(getContext(), mContent, object.optString("field_qz_text")) > 3) {
                    mShrink.setVisibility(VISIBLE);
                    mContent.setMaxLines(3);
                } else {
                    mShrink.setVisibility(GONE);
                }

                // Full-size URLs are used only as viewer targets, while list2 holds the medium
                // URLs shown in the grid. Both are read by the same index, so they must be in the
                // same order and list needs at least as many entries as list2.
                List<String> list = parseJsonArray(object,"field_qz_image");
                List<String> list2 = parseJsonArray(object,"field_qz_image_medium");

                Uri uri;

                // Cleared on every call so rebinding the view does not stack thumbnails from an
                // earlier post.
                mImages.removeAllViews();
                //gridlayout用来存储照片view空间
                if (list2 != null && list2.size() != 0) {
                    final String[] fullUrls = new String[list2.size()];
                    for (int i = 0; i < list2.size(); i++) {
                        final String url = list2.get(i);
                        fullUrls[i] = list.get(i);
                        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.item_drawee, mImages, false);

                        // Final copy of the loop index so the click listener opens the viewer at
                        // this thumbnail.
                        final int i2 = i;
                        inflate.setTag(i);
                        GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) inflate.getLayoutParams();

                        // Four square cells per row share the grid width less one margin. Example:
                        // on a 1080px screen at density 3, viewWidth = 1080 - 300 = 780 and margin
                        // = 12, so each side is (780 - 24) / 4 = 189px.
                        layoutParams.width = (viewWidth  - margin * 2)/ 4;
                        layoutParams.height = (viewWidth - margin * 2)/ 4;

                        layoutParams.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
                        mImages.addView(inflate);

                        //判断显示网络图片还是本地图片
                        if (url.contains("http://") || url.contains("https://")) {
                            uri = Uri.parse(url);
                            ((SimpleDraweeView) inflate).setImageURI(uri);
                        } else {
                            uri = Uri.fromFile(new File(url));
                            ((SimpleDraweeView) inflate).setImageURI(uri);
                        }

                        inflate.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = ImageScanActivity2.newIntent(getContext(), fullUrls, i2);
                                getContext().startActivity(intent);
                            }
                        });

                    }
                }

                // Detail item built from nid and uid, with the whole JSON serialized as its
                // payload; the numeric arguments 0 and 2 are passed as they stand.
                final EzZoneItem i = new EzZoneItem(object.optString("nid"), 0, object.optString("uid"), null, object.optString("uid"), 2, object.toString(), null);

                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jump(i);
                    }
                });
                // mContent and mShrink get their own listeners so taps on them lead to the same
                // screen as taps on the card.
                mContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jump(i);
                    }
                });

                mShrink.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jump(i);
                    }
                });

            } catch (JSONException e) {
                // Malformed JSON is logged and the rest of the binding is skipped, leaving any
                // fields already set in place.
                e.printStackTrace();
            }
        }
    }

    //跳转到动态详情页
    private void jump(EzZoneItem i) {
        // Only the zone item is passed; the other newIntent arguments are null.
        Intent intent = EzQzItemDetailActivity.newIntent(getContext(),null,i,null);
        getContext().startActivity(intent);
    }

    /**
     * Reads an array stored as a string by plain text stripping rather than a JSON parser. The
     * outer characters are cut, then backslashes, double quotes and spaces are removed and the
     * rest is split on commas, so a comma inside a value splits it. Example: ["a.jpg", "b.jpg"]
     * yields a.jpg and b.jpg. Returns null for a missing or empty field, or for one starting with
     * "[]".
     */
    public List<String> parseJsonArray(JSONObject object,String fieldName) throws JSONException {
        String content = null;
        List<String> items = null;

        content = object.optString(fieldName);

        if (!TextUtils.isEmpty(content) && !content.startsWith("[]")) {
            // Expects the value to be wrapped in brackets; the first and last characters are
            // dropped whatever they are.
            content = content.substring(1, content.length() - 1);

            String[] values = content.replace("\\","").replace("\"","").replace(" ","").split(",");

            items = new ArrayList<>();
            for (int i = 0; i < values.length; i++) {
                items.add(values[i]);
            }
        }

        return items;
    }
}
