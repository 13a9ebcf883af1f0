/*
 * A tile that shows an image or a placeholder, a title and an optional background color taken from
 * a MapItem model, and opens that model's action on click. setContentData stores the model, looks
 * up the child views once on the first call, then applies the fields. The block size comes from
 * EzActionHelper, chosen by the model's "type" value. The child views must already be in this
 * layout before the first call.
 */
package com.ex.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.somenew.EzActionHelper;
import com.ex.app.somenew.EzBlockView;
import com.ex.app.somenew.MapItem;
import com.ex.app.somenew.WindowPoint;
import com.ez08.view.EzSimpleDraweeView;

public class EzCaseBlock extends RelativeLayout implements EzBlockView {

    /**
     * Set by the first setContentData so child views are looked up only once.
     */
    boolean inited = false;
    EzSimpleDraweeView imgView;
    ImageView img_default;
    TextView titleView;
    MapItem model;
    //window pos
    WindowPoint point;
    private Context mContext;

    public WindowPoint getPoint() {
        return point;
    }

    public void setWindowPoint(WindowPoint point) {
        this.point = point;
    }

    public EzCaseBlock(Context context) {
        super(context);
        this.mContext = context;
    }

    public EzCaseBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    private void initData() {
        // A non-empty image value goes to the drawee view and hides the placeholder; an absent or
        // empty one shows the placeholder instead.
        if (model.getMap().get("image") != null) {
            String imgUrl = model.getMap().get("image").toString();
            if (imgUrl == null || imgUrl.isEmpty()) {
                imgView.setVisibility(GONE);
                img_default.setVisibility(VISIBLE);
            } else {
                imgView.setContentData(model.getMap().get("image").toString());
                imgView.setVisibility(VISIBLE);
                img_default.setVisibility(GONE);
            }
        } else {
            imgView.setVisibility(GONE);
            img_default.setVisibility(VISIBLE);
        }

        if (model.getMap().get("backcolor") != null) {
            String backcolor = model.getMap().get("backcolor").toString();
            if (backcolor != null && !backcolor.isEmpty()) {
                // A value such as "0xFF3366" becomes "#FF3366" for Color.parseColor; an absent or
                // empty value keeps the current background.
                setBackgroundColor(Color.parseColor(backcolor.replace("0x", "#")));
            }
        }
        if (model.getMap().get("title") != null) {
            titleView.setText(model.getMap().get("title").toString());
        }
        if (model.getMap().get("ezAction") != null) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is read when the tile is clicked, so a later setContentData
                    // changes what this opens.
                    EzActionHelper.JumpActivity(getContext(), model);
                }
            });
        }


    }

    private boolean initView() {
        imgView = (EzSimpleDraweeView) findViewById(R.id.img);
        img_default = (ImageView) findViewById(R.id.img_default);
        titleView = (TextView) findViewById(R.id.title);

        return true;

    }

    @Override
    public int getBlockWidth() {
        // Needs a model with a "type" value, so setContentData must run first.
        return EzActionHelper.getWidthByType(model.getMap().get("type").toString());
    }

    @Override
    public int getBlockHeight() {
        return EzActionHelper.getHeightByType(model.getMap().get("type").toString());
    }

    public void setContentData(Object data) {
        model = (MapItem) data;
        if (!inited) {
            inited = initView();
        }

        initData();
    }

}
