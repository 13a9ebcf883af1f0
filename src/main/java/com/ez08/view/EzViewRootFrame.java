/*
 * Binds one MapItem record to a frame of tagged child views, and makes the frame clickable when
 * the record carries navigation data. setContentData first reads an optional key-to-tag mapping,
 * taken from the record or else from the ezMap layout attribute. It then merges the action entries
 * into one map and picks a click handler. Finally it pushes each record value into the child view
 * whose tag matches. Child views that are themselves EzCustomView receive the value through their
 * own setContentData, so one record can fill nested custom views.
 */
package com.ez08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ez08.tools.ActionManager;
import com.ez08.tools.EzActionHelper;
import com.ez08.tools.Json2Map;
import com.ez08.tools.MapItem;

import ez08.com.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EzViewRootFrame extends FrameLayout implements EzCustomView {

    /**
     * Raw ezMap attribute text. Only the two-argument constructor sets it, and it is used only
     * when the bound record has no ezMap entry of its own.
     */
    String ezMapData;
    /**
     * Action map built in setContentData; whether it is empty decides if a jump-activity click
     * handler is installed.
     */
    MapItem ezAction;
    /**
     * Maps record keys to child view tags; when null or empty, the record keys are used as tags
     * directly.
     */
    Map<String, String> ezMap;
    MapItem model;

    public EzViewRootFrame(Context context) {
        super(context);
        ezAction = new MapItem();
    }

    public EzViewRootFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        ezAction = new MapItem();
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.EzView);
        ezMapData = typedArray.getString(R.styleable.EzView_ezMap);
        typedArray.recycle();
    }

    public EzViewRootFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ezAction = new MapItem();
    }

    @Override
    public void setContentData(final Object data) {
        // The data must be a MapItem; any other type throws ClassCastException here.
        model = (MapItem) data;
        ezAction = new MapItem();

        if(model.getMap().get("ezMap")!=null){
            ezMap = Json2Map.convert(model.getMap().get("ezMap").toString());
        }else {
            ezMap = new HashMap<>();
            ezMap = Json2Map.convert(ezMapData);
        }

        // Default action entries are copied first and ezAction entries after, so ezAction wins.
        // Within each, targetData is put after ezTargetData and wins: ezTargetData "a" with
        // targetData "b" leaves targetData "b".
        if(model.getMap().get("ezDefaultCellAction")!=null){
            MapItem temp= (MapItem) model.getMap().get("ezDefaultCellAction");
            if(temp.getMap().get("targetClass")!=null){
                ezAction.getMap().put("targetClass",temp.getMap().get("targetClass"));
            }
            if(temp.getMap().get("ezTargetData")!=null){
                ezAction.getMap().put("targetData",temp.getMap().get("ezTargetData"));
            }
            if(temp.getMap().get("targetData")!=null){
                ezAction.getMap().put("targetData",temp.getMap().get("targetData"));
            }
        }
        if(model.getMap().get("ezAction")!=null){
            MapItem temp= (MapItem) model.getMap().get("ezAction");
            if(temp.getMap().get("targetClass")!=null){
                ezAction.getMap().put("targetClass",temp.getMap().get("targetClass"));
            }
            if(temp.getMap().get("ezTargetData")!=null){
                ezAction.getMap().put("targetData",temp.getMap().get("ezTargetData"));
            }
            if(temp.getMap().get("targetData")!=null){
                ezAction.getMap().put("targetData",temp.getMap().get("targetData"));
            }
            // The record keeps the normalized copy under ezAction. The field is switched to the
            // raw ezAction map, which then only drives the emptiness test below.
            model.getMap().put("ezAction",ezAction);
            ezAction=temp;
        }

        // A target entry takes precedence over the action map. If neither applies, no listener is
        // set here, and a listener from an earlier call stays in place.
        if(model.getMap().get("target")!=null){
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionManager.execute(getContext(), model);
                }
            });
        }else if (ezAction != null && ezAction.getMap().size() != 0) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EzActionHelper.JumpActivity(getContext(), model);
                }
            });
        }


        // Each mapping entry goes from record key to view tag; for example {"title":"t1"} puts the
        // record's title into the view tagged t1.
        if (ezMap != null && ezMap.size() != 0) {
            Iterator<Map.Entry<String, String>> iter = ezMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String tag = entry.getValue();
                Object value = model.getMap().get(key);

                View view = findViewWithTag(tag);
                if (view != null && value != null) {
                    if (view instanceof EzCustomView) {
                        ((EzCustomView) view).setContentData(value);
                    } else if (view instanceof TextView) {
                        // Only String values that don't start with @ become text; other views, and
                        // non-string values for text views, are left unchanged.
                        if(!value.toString().startsWith("@")&&value instanceof String){
                            ((TextView) view).setText((String) value);
                        }
                    }
                }
            }
        } else {
            // Without a mapping, every record key is treated as a tag, so children must be tagged
            // with the record's key names.
            Iterator<Map.Entry<String, Object>> iter = model.getMap().entrySet()
                    .iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                String tag = entry.getKey();
                Object value = model.getMap().get(tag);
                View view = findViewWithTag(tag);
                if (view != null && value != null) {
                    if (view instanceof EzCustomView) {
                        ((EzCustomView) view).setContentData(value);
                    } else if (view instanceof TextView) {
                        if(!value.toString().startsWith("@")&&value instanceof String){
                            ((TextView) view).setText((String) value);
                        }
                    }
                }
            }
        }
    }
}
