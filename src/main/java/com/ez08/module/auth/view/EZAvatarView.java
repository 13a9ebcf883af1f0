/*
 * Shows a user avatar, either as an image loaded through Fresco from a URL or, when no URL is
 * given, as the first character of a name in a text label. Callers can set the name and URL
 * directly or pass a MapItem or EZDrupalEntity to setContentData. That method reads name, url and
 * target and may attach a click action that runs through ActionManager. The name and url fields
 * keep the last values applied, and the progress bar is shown only for the first image load after
 * construction.
 */
package com.ez08.module.auth.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.tools.ActionManager;
import com.ez08.tools.EZLOG;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.util.Map;

public class EZAvatarView extends FrameLayout implements EzCustomView {
    private SimpleDraweeView iAvatar;
    private TextView tName;
    private ProgressBar mBar;
    private String name;
    private String url;
    /**
     * This stays true until the first non-empty URL is set, and only that first load shows the
     * progress bar.
     */
    private boolean isFristIn;
    private int textSize;
    private int defaultTextSize = 30;
    private final Context mContext;
    private String TAG = getClass().getSimpleName();
    private boolean isDebug = false;

    public EZAvatarView(@NonNull Context context) {
        this(context, null);
    }

    public EZAvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_ez_avatar,this);
        TypedArray typedArray =  context.obtainStyledAttributes(attrs, R.styleable.EZAvatarView);
        // The text size comes from the textSize attribute in pixels. It defaults to 30 sp
        // converted with the display metrics, for example 60 px at a scaled density of 2.0, and
        // findViewById applies it to the label.
        textSize = typedArray.getDimensionPixelSize(R.styleable.EZAvatarView_textSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, defaultTextSize,
                        context.getResources().getDisplayMetrics()));
        typedArray.recycle();
        mContext = context;
        findViewById();
        isFristIn = true;
    }

    /**
     * Each reference is looked up only while it is still null, so calling this again keeps the
     * existing views. It must run after the layout has been inflated.
     */
    private void findViewById() {
        if(iAvatar == null){
            iAvatar = (SimpleDraweeView) findViewById(R.id.avatar_img);
        }
        if(tName == null){
            tName = (TextView) findViewById(R.id.avatar_name);
            tName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if(mBar == null){
            mBar = (ProgressBar) findViewById(R.id.progressbar);
        }
    }

    /**
     * 设置姓名，如果有不能用图片的情况，用此方法。
     * @param name
     */
    public void setName(String name){
        this.name = name;
        // A null or empty name changes neither the label text nor its visibility. Otherwise only
        // the first character is shown, so "Alice" becomes "A".
        if(!TextUtils.isEmpty(name)){
            if(name.length() == 1){
                tName.setText(name);
                tName.setVisibility(VISIBLE);
            }else {
                tName.setText(name.substring(0, 1));
                tName.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 设置头像URL
     * @param url
     */
    public void setImageUrl(final String url){
        // A null or empty URL hides the image and progress bar and shows the label with whatever
        // text setName last put there. The url field is left unchanged in that case.
        if(url != null && !url.equals("")){
            this.url = url;
            if(isFristIn){
                isFristIn = false;
                mBar.setVisibility(View.VISIBLE);
            }

            ControllerListener controllerListener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                    mBar.setVisibility(View.GONE);
                    // A final image with no info hides the image view, while a load failure only
                    // hides the progress bar.
                    if (imageInfo == null) {
                        iAvatar.setVisibility(GONE);
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    EZLOG.e(isDebug,TAG,"图片获取失败!");
                    mBar.setVisibility(View.GONE);
                }
            };
             DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setUri(Uri.parse(url))
                    .build();
            iAvatar.setController(controller);
            // The label is hidden here even if setName just made it visible, so a non-empty URL
            // takes the label's place.
            tName.setVisibility(GONE);
            iAvatar.setVisibility(VISIBLE);
        }else{
            iAvatar.setVisibility(GONE);
            mBar.setVisibility(View.GONE);
            tName.setVisibility(VISIBLE);
        }
    }

    /**
     * 头像 名字一 起设置
     * @param name
     * @param url
     */
    public void setNameAndImageUrl(String name,String url){
        this.name = name;
        this.url = url;
        // Order matters: setName makes the label visible first, and setImageUrl then hides it when
        // the URL is non-empty. With ("Bob", "") the label shows "B" and the image stays hidden.
        setName(name);
        setImageUrl(url);
    }

    @Override
    public void setContentData(Object data) {
        if(data instanceof MapItem){
            final MapItem action = (MapItem) data;
            Map<String,Object> map = action.getMap();
            // A null or empty map returns before anything is applied, leaving the view as it was.
            if(map == null || map.size() == 0){
                return;
            }
            name = map.containsKey("name") ?(String) map .get("name") : null;
            url = map.containsKey("url") ? (String) map.get("url") :null;
            // For a MapItem the target key only has to be present, while for an entity its value
            // must be non-empty. Without a target no click listener is set, and any earlier one
            // remains.
            if(map.containsKey("target")) {
                setActionData(action);
            }
        }else if(data instanceof EZDrupalEntity){
            EZDrupalEntity entity = (EZDrupalEntity) data;
            name =(String) entity.getSingleFieldValue("name");
            url =(String) entity.getSingleFieldValue("url");
            if(!TextUtils.isEmpty((String) entity.getSingleFieldValue("target"))) {
                setActionData(entity);
            }
        }
        // Data of any other type skips both branches and reapplies the current name and url
        // fields.
        setNameAndImageUrl(name,url);
    }

    /**
     * Replaces any previous click listener; each click runs the given action with the
     * constructor's context.
     */
    public void setActionData(final EZDrupalEntity action){
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionManager.execute(mContext, action);
            }
        });
    }

    public void setActionData(final MapItem action){
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionManager.execute(mContext, action);
            }
        });
    }
}
