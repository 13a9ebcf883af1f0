/*
 * Fills a prescription card from a JSON string. The string is parsed into a map, and the whole
 * view is hidden when parsing gives null. Otherwise doctor, date, remark, usage and the list of
 * medicine items are written into child views that must already be in this layout, since each call
 * looks them up with findViewById. Optional fields only touch their views when present and
 * non-empty, and the doctor and remark rows are shown or hidden to match.
 */
package com.ex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ex.app.R;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import java.util.List;
import java.util.Map;

public class AttachementZhongyaoView extends RelativeLayout implements EzCustomView {
    public AttachementZhongyaoView(Context context) {
        super(context);
    }

    public AttachementZhongyaoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachementZhongyaoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setContentData(Object data) {
        // data must be a String; any other type fails this cast.
        MapItem yfitem = EzParseJson2Map.parseJsonFromObject((String) data);

        if (yfitem == null) {
            // Only the container is hidden; child texts from an earlier call stay as they were.
            setVisibility(GONE);

        } else {
            Map<String, Object> yfMap = yfitem.getMap();

            TextView txt_yf_doctor = (TextView) findViewById(R.id.txt_yf_doctor);
            LinearLayout ll_yf_doctor = (LinearLayout) findViewById(R.id.ll_yf_doctor);
            TextView txt_yf_remark = (TextView) findViewById(R.id.txt_yf_remark);
            LinearLayout ll_yf_remark = (LinearLayout) findViewById(R.id.ll_yf_remark);
            TextView txt_yf_date = (TextView) findViewById(R.id.txt_yf_date);
            TextView txt_yf_items = (TextView) findViewById(R.id.txt_yf_items);
            TextView txt_yf_usage = (TextView) findViewById(R.id.txt_yf_usage);

            //==============医生开始==============

            //1.不显示医生
            ll_yf_doctor.setVisibility(GONE);

            //2. //单独处理自选药方和模板药方
            String txt_yf_name = "";
            // The name is used only as the prefix of the items line further down.
            if (yfMap.get("name") != null) {
                txt_yf_name = (String) yfMap.get("name");
            }

            //------------医嘱
            String txt_yf_remark_usage = "";      //使用方法医嘱

            // Builds the usage line from usage, use_cycle, use_time and use_volume in that order,
            // skipping empty ones and putting a space after each; for example usage "oral" and
            // use_time "after meals" give "oral after meals " with the trailing space kept.
            if (yfMap.get("usage") != null) {
                if (!((String) yfMap.get("usage")).isEmpty()) {
                    txt_yf_remark_usage += (String) yfMap.get("usage") + ' ';
                }
            }
            if (yfMap.get("use_cycle") != null) {
                if (!((String) yfMap.get("use_cycle")).isEmpty()) {
                    txt_yf_remark_usage += (String) yfMap.get("use_cycle") + ' ';
                }
            }
            if (yfMap.get("use_time") != null) {
                if (!((String) yfMap.get("use_time")).isEmpty()) {
                    txt_yf_remark_usage += (String) yfMap.get("use_time") + ' ';
                }
            }
            if (yfMap.get("use_volume") != null) {
                if (!((String) yfMap.get("use_volume")).isEmpty()) {
                    txt_yf_remark_usage += (String) yfMap.get("use_volume") + ' ';
                }
            }
            // Set even when nothing was added, which clears earlier text.
            txt_yf_usage.setText(txt_yf_remark_usage);
            //------------

            if (yfMap.get("doctor") != null) {
                if (!((String) yfMap.get("doctor")).isEmpty()) {
                    txt_yf_doctor.setText((String) yfMap.get("doctor"));
                    ll_yf_doctor.setVisibility(VISIBLE);
                }
            }

            // Without a non-empty date the previous date text is left in place.
            if (yfMap.get("date") != null) {
                if (!((String) yfMap.get("date")).isEmpty()) {
                    txt_yf_date.setText("开药日期：" + (String) yfMap.get("date"));
                }
            }

            if (yfMap.get("remark") != null && !((String) yfMap.get("remark")).isEmpty()) {
                txt_yf_remark.setText((String) yfMap.get("remark"));
                ll_yf_remark.setVisibility(VISIBLE);
            }else{
                ll_yf_remark.setVisibility(GONE);
            }

            // Each item gives "name volumeunit", joined by commas with a full-stop mark after the
            // last; for example items A 10 g and B 5 g give "A 10g,B 5g。".
            if (yfMap.get("items") != null) {
                try {
                    String yfString = "";
                    List<MapItem> yfList = (List<MapItem>) yfMap.get("items");
                    for (int i = 0; i < yfList.size(); i++) {
                        MapItem mapItem = yfList.get(i);
                        Map<String, Object> map = mapItem.getMap();
                        String name = (String) map.get("name");
                        String volume = (String) map.get("volume");
                        String unit = (String) map.get("unit");
                        if (i == yfList.size() - 1) {
                            yfString += name + " " + volume + unit + "。";
                        } else {
                            yfString += name + " " + volume + unit + ",";
                        }
                    }

                    // Without a name a fixed default label is used, so the line always has the
                    // form "label：items".
                    if (txt_yf_name.isEmpty()) {
                        txt_yf_name = "自选药方";
                        txt_yf_items.setText(txt_yf_name + "：" + yfString);
                    } else {
                        txt_yf_items.setText(txt_yf_name + "：" + yfString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
