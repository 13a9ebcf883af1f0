/*
 * Hosts tip rows parsed from a JSON array string. Null or blank input hides the view; otherwise
 * each call clears the children and adds TipsItemView rows. After setTopShow only one row appears:
 * the first entry, in array order, whose top is "99" or "1". Without setTopShow there is one row
 * per entry.
 */
package com.ez08.attachemen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import java.util.List;

public class TipsView extends LinearLayout implements EzCustomView {
    private final Context mContext;
    List<MapItem> item;
    boolean flag = false;
    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public TipsView(Context context) {
        this(context, null);
    }

    public TipsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Switches to single-row mode for every later setContentData call; nothing resets it.
     */
    public void setTopShow(){
        flag = true;
    }

    @Override
    public void setContentData(Object data) {

        if(data == null){
            setVisibility(GONE);
        }else {

            // Non-null data that is not a String throws ClassCastException at the parse below.
            if (data instanceof String) {
                String temp = (String) data;
                if (temp.trim().equals("")) {
                    setVisibility(GONE);
                    return;
                }
            }

            setVisibility(VISIBLE);

            item = EzParseJson2Map.paresJsonFromArray((String) data);
            removeAllViews();

            // Within one entry "99" is tested before "1", but the earliest matching entry wins.
            // For example, tops ["1","99"] show the first entry. If nothing matches, no row is
            // added while the view stays visible.
            if (flag){
                for (int i = 0; i < item.size(); i++) {

                    //首先判断是否是消息置顶
                    if (item.get(i).getMap().get("top") != null
                            && item.get(i).getMap().get("top").equals("99")) {
                        TipsItemView<MapItem> tipsItemView = new TipsItemView<>(getContext());
                        tipsItemView.setLayoutParams(new LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        tipsItemView.setContentData(item.get(i));
                        addView(tipsItemView);
                        return;
                    }

                    //其次判断 top 为 1 的提示
                    if (item.get(i).getMap().get("top") != null && item.get(i).getMap().get("top").equals("1")) {
                        TipsItemView<MapItem> tipsItemView = new TipsItemView<>(getContext());
                        tipsItemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        tipsItemView.setContentData(item.get(i));
                        addView(tipsItemView);
                        return;
                    }
                }
            }else {
                for (int i = 0; i < item.size(); i++) {
                    TipsItemView<MapItem> tipsItemView = new TipsItemView<>(getContext());
                    tipsItemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    tipsItemView.setContentData(item.get(i));
                    addView(tipsItemView);
                }
            }
        }
    }

    /**
     * True only before any non-blank string has been parsed; later null or blank input does not
     * reset it.
     */
    public boolean isEmpty(){
        return item == null;
    }

}
