/*
 * Shows a prescription record from a JSON string: an optional doctor row, a labelled date and one
 * line per entry of "items" in txt_xy_name, hiding the view only when parsing returns null.
 */
package com.ex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ex.app.R;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import java.util.List;
import java.util.Map;

public class AttachementChinesePillView extends RelativeLayout implements EzCustomView{

	public AttachementChinesePillView(Context context) {
		super(context);
		
	}
	public AttachementChinesePillView(Context context,AttributeSet attrs) {
		super(context, attrs);
		
	}
	public AttachementChinesePillView(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	@Override
	public void setContentData(Object data) {
		MapItem item = EzParseJson2Map.parseJsonFromObject( (String)data);
		if (item==null) {
			setVisibility(View.GONE);
		}else {
			Map<String, ?> map = item.getMap();
			TextView txt_xy_name = (TextView)findViewById(R.id.txt_xy_name);
			TextView txt_yf_doctor = (TextView)findViewById(R.id.txt_yf_doctor);
			LinearLayout ll_yf_doctor = (LinearLayout) findViewById(R.id.ll_yf_doctor);
			TextView txt_yf_date = (TextView)findViewById(R.id.txt_yf_date);
			
			// The doctor row is hidden first so that a record without a doctor does not keep the
			// row shown by an earlier call.
			ll_yf_doctor.setVisibility(View.GONE);
			if (map.get("doctor")!=null&&!((String)map.get("doctor")).isEmpty()) {
				txt_yf_doctor.setText((String)map.get("doctor"));
				ll_yf_doctor.setVisibility(View.VISIBLE);
			}
			// With no date the date view keeps whatever text it already had.
			if (map.get("date")!=null&&!((String)map.get("date")).isEmpty()) {
				txt_yf_date.setText("开药日期："+(String)map.get("date"));
				
			}
			// With no "items" key the name view keeps its earlier text.
			if (map.get("items")!=null) {
				String s = "";
				List<MapItem> mapItems = (List<MapItem>) map.get("items");
				// Each entry becomes "name:" then usage, use_cycle, volume and use_time in that
				// order, each non-empty part followed by a full-width comma and empty or missing
				// parts left out. Example: name "A", usage "x", volume "5g" gives "A:x，5g，". A
				// newline follows every line except the last.
				for (int i = 0; i < mapItems.size(); i++) {
					Map<String, ?> map2 = mapItems.get(i).getMap();
					String name = (String)map2.get("name");
					String volume = (String)map2.get("volume");
					String use_cycle = (String)map2.get("use_cycle");
					String usage = (String)map2.get("usage");
					String use_time = (String)map2.get("use_time");
					if (volume!=null&&!volume.isEmpty()) {
						volume+="，";
					}else {
						volume ="";
					}
					if (use_cycle!=null&&!use_cycle.isEmpty()) {
						use_cycle+="，";
					}else {
						use_cycle ="";;
					}
					if (usage!=null&&!usage.isEmpty()) {
						usage+="，";
					}else {
						usage ="";;
					}
					if (use_time!=null&&!use_time.isEmpty()) {
						use_time+="，";
					}else {
						use_time ="";;
					}
					if (i==mapItems.size()-1) {
						s+=(name+":"+usage+use_cycle+volume+use_time);
					}else {
						s+=(name+":"+usage+use_cycle+volume+use_time+"\n");
					}
				}
				txt_xy_name.setText(s);
			}
		}
	}

}
