/*
 * A frame that stays square by measuring its height from its width spec, and holds MediaItem tiles
 * stretched to fill it.
 */
package com.ez08.module.agore;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 正方形容器，用于放置 MediaItem
 */
public class SquareSurfaceView extends FrameLayout{
    public SquareSurfaceView(Context context) {
        this(context, null);
    }

    public SquareSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SquareSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 高度按宽度测量，保持正方形
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice makes the measured height equal the width, so a slot 300px
        // wide gives a 300x300 box.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void addSurfaceView(MediaItem view) {
        // Match-parent params make each tile cover the whole square, and several tiles stack with
        // the last one added drawn on top.
        FrameLayout.LayoutParams fl=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(fl);
        this.addView(view);
    }

    public void setbg(){
        setBackgroundColor(Color.YELLOW);
    }

    public void removeSufaceView(){
        removeAllViews();
    }
}
