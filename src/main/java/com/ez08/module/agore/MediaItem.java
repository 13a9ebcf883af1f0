/*
 * A tile that shows a group member either as an avatar with an overlay image on top, or as that
 * member's video surface. It does this by switching the visibility of three child views taken from
 * an inflated layout. setData puts the tile in avatar mode and records the member's uid.
 * setSurfaceView switches it to video mode and attaches a SurfaceView, which getSurfaceView later
 * reads back.
 */
package com.ez08.module.agore;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ez08.drupal.EzDrupalUser;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

/**
 * 显示成员头像，或显示其视频的 surfaceview
 */
public class MediaItem extends FrameLayout{
    SimpleDraweeView avaterView;
    FrameLayout surfaceView;
    ImageView mengban;
    /**
     * Stays -1 until setData receives a non-null user, and getUid returns it so callers can match
     * a tile to a member.
     */
    int uid=-1;
    boolean isVideo=true;
    public MediaItem(Context context) {
        this(context, null);
    }

    public MediaItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init(){
        // Inflating with this view as the root attaches the layout's children to this frame, so
        // the findViewById calls below must run after it.
        inflate(getContext(), R.layout.chat_media_item,this);
        avaterView=(SimpleDraweeView)findViewById(R.id.background);
        surfaceView=(FrameLayout)findViewById(R.id.surface);
        mengban=(ImageView)findViewById(R.id.mengban);
    }

    /**
     * 刚进群 ，群成员 ，设置初始的显示 头像
     */
    public void setData(EzDrupalUser user){
        if(user!=null){
            uid=user.getIntegerUid();
            avaterView.setVisibility(VISIBLE);
            surfaceView.setVisibility(GONE);
            mengban.setVisibility(VISIBLE);
            avaterView.setImageURI(Uri.parse(user.getPicture()));
            if(isVideo){}
        }else {
            Logger.e("MediaItem -setData-找不到该user");
        }
    }

    public void showSurface(){
        avaterView.setVisibility(GONE);
        surfaceView.setVisibility(VISIBLE);
        mengban.setVisibility(GONE);
    }

    /**
     * 添加surfaceview
     */
    public void setSurfaceView(SurfaceView view) {
        avaterView.setVisibility(GONE);
        surfaceView.setVisibility(VISIBLE);
        mengban.setVisibility(GONE);
        // Each call adds another child to the inner frame, but getSurfaceView only reads the one
        // at index 0.
        surfaceView.addView(view);
    }

    /**
     * 获取surfaceview
     */
    public SurfaceView getSurfaceView(){
        // Returns null before any surface is added; otherwise the first child is cast, so only
        // SurfaceViews belong in this frame.
        if(surfaceView.getChildAt(0)!=null)
            return (SurfaceView)surfaceView.getChildAt(0);
         else {
            return null;
        }
    }

    /**
     * 当前是否显示了surfaceview
     */
    public boolean isSurfaceViewShowing(){
        // isShown is true only if the frame and every ancestor are visible and attached to a
        // window, so a hidden parent makes this false.
        return surfaceView.isShown();
    }

    public int getUid(){
        return uid;
    }
}
