/*
 * Renders one group as a vertical stack built from a MapItem: an optional header frame, an
 * optional grid of the group's items and an optional footer frame. Each section is inflated and
 * appended in that order, and only when its key is present in the item's map.
 */
package com.ez08.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ez08.tools.MapItem;

import ez08.com.R;

import java.util.List;

public class EzGroupViewCell extends LinearLayout{
    LayoutInflater inflater;

    public EzGroupViewCell(Context context) {
        super(context);
        init();
    }

    public EzGroupViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.setOrientation(VERTICAL);
        inflater = LayoutInflater.from(getContext());
    }

    /**
     * Sections are added after any existing children; null data adds nothing.
     */
    public void setData(MapItem data) {
        if(data!=null){
            if (data.getMap().get("ezGroupHeader")!=null) {//加载头布局
                MapItem headModel = (MapItem)data.getMap().get("ezGroupHeader");
                // ezLayout holds a layout resource name. That layout must contain a view with id
                // ezviewframe of type EzViewRootFrame, which receives the header model.
                int layout = getContext().getResources().getIdentifier(headModel.getMap().get("ezLayout").toString(), "layout", getContext().getPackageName());
                View viewFrame = inflater.inflate(layout, this, false);
                ((EzViewRootFrame)viewFrame.findViewById(R.id.ezviewframe)).setContentData(headModel);
                addView(viewFrame);
            }
            if (data.getMap().get("ezDataArray")!=null) {//加载中间列表
                List<MapItem> centerModel = (List<MapItem>)data.getMap().get("ezDataArray");
                // The fixed ezlistview layout must contain an EzRecyclerview with id ezlistview,
                // which receives the ezDataArray list as is.
                View viewList = inflater.inflate(R.layout.ezlistview, this, false);
                ((EzRecyclerview)viewList.findViewById(R.id.ezlistview)).setContentData(centerModel);
                addView(viewList);
            }
            if (data.getMap().get("ezGroupFooter")!=null) {//加载尾布局
                MapItem footerModel = (MapItem)data.getMap().get("ezGroupFooter");
                // The footer follows the same rule as the header, so its ezLayout entry is
                // required.
                int layout = getContext().getResources().getIdentifier(footerModel.getMap().get("ezLayout").toString(), "layout", getContext().getPackageName());
                View viewFrame = inflater.inflate(layout, this, false);
                ((EzViewRootFrame)viewFrame.findViewById(R.id.ezviewframe)).setContentData(footerModel);
                addView(viewFrame);
            }
        }
    }
}
