/*
 * A FrameLayout that fills its tagged descendants from a CustomItemModel. Each entry of the
 * model's content map pairs a data key with a view tag; setContentData looks up the key's value in
 * the model's data map, finds the view carrying that tag, hides it when the value is null, and
 * hands the value to it. When the model has no content map, the JSON in the ezMap attribute
 * supplies one.
 */
package com.ez08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ez08.model.CustomItemModel;
import com.ez08.model.EzAction;
import com.ez08.tools.Json2Map;

import ez08.com.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 容器类，放在布局中就当一个framelayout，根据ezMap把数据填充到带对应tag的子组件中
 */
public class EzViewFrame extends FrameLayout implements EzCustomView {
    CustomItemModel model;
    EzAction ezAction;

    Map<String, String> map;
    /**
     * JSON text from the ezMap attribute, converted to the key-to-tag map whenever the model lacks
     * one; the three-argument constructor reads no attributes, so there it stays null.
     */
    String ezMapData;
    String ezActionData;

    public EzViewFrame(Context context) {
        super(context);
    }

    public EzViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EzView);
        ezMapData = typedArray.getString(R.styleable.EzView_ezMap);
        ezActionData = typedArray.getString(R.styleable.EzView_ezAction);
        typedArray.recycle();
    }

    public EzViewFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setContentData(Object data) {

        // A model without a content map gets one built from ezMapData; any other data, null
        // included, is replaced by a new CustomItemModel carrying that same attribute map.
        if (data instanceof CustomItemModel) {
            model = (CustomItemModel) data;

            if (model.getEzContentMap() != null)
                map = model.getEzContentMap();
            else {
                map = new HashMap<>();
                model.setEzContentMap(Json2Map.convert(ezMapData));
            }
        } else {
            model = new CustomItemModel();
            map = new HashMap<>();
            model.setEzContentMap(Json2Map.convert(ezMapData));
        }


        if (model.getEzAction() != null) {
            ezAction = model.getEzAction();
        } else {
            ezAction = new EzAction();
            if (ezActionData != null) {

            }
        }

        //添加响应
        if (ezAction != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }


        /**
         * key 是数据的键
         * value 是组件的 tag
         *
         * 根据ezmap 找到组件tag，填入对应的数据
         */

        Iterator<Map.Entry<String, String>> iterator = model.getEzContentMap().entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String tag = entry.getValue();
            Object value = model.getMap().get(key);

            // findViewWithTag checks this frame itself and then its descendants; an entry whose
            // tag matches no view is skipped.
            View view = findViewWithTag(tag);

            if (view != null) {

                // A view hidden here is made visible again when later data has a value, so a reused
                // frame does not keep it hidden.
                if (value == null) {
                    view.setVisibility(GONE);
                } else {
                    view.setVisibility(VISIBLE);
                }

                // Nested custom views get the raw value, null included, and render it themselves;
                // an EzTableView child, for example, shows a List as rows or loads a String as an
                // address.
                if (view instanceof EzCustomView)
                    ((EzCustomView) view).setContentData(value);
                else {

                    // The text is set only for String values that do not start with "@"; a map or
                    // list value leaves the text as it is.
                    if (view instanceof TextView && value instanceof String && !((String) value).startsWith("@"))
                        ((TextView) view).setText((String) value);
                }
            }
        }
    }
}
