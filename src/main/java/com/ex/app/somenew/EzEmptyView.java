package com.ex.app.somenew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Empty placeholder tile (style "EzSeatBlock", layout ezseatblock) that WindowsActivity inserts
 * before the ads tile to keep the grid aligned. 2×2 cells unless its block has a "type".
 */
public class EzEmptyView extends View implements EzBlockView {
    WindowPoint point;
    MapItem model;

    public EzEmptyView(Context context) {
        super(context);
    }

    public EzEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBlockWidth() {
        if (model != null && model.getMap().get("type") != null) {
            return EzActionHelper.getWidthByType(model.getMap().get("type").toString());
        }
        return 2;
    }

    @Override
    public int getBlockHeight() {
        if (model != null && model.getMap().get("type") != null) {
            return EzActionHelper.getHeightByType(model.getMap().get("type").toString());
        }
        return 2;
    }

    @Override
    public void setContentData(Object object) {
        if (object instanceof MapItem) {
            model = (MapItem) object;
        }
    }

    @Override
    public WindowPoint getPoint() {
        return point;
    }

    @Override
    public void setWindowPoint(WindowPoint point) {
        this.point = point;
    }
}
