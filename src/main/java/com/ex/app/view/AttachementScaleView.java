/*
 * Renders a scale record from a JSON string: a name, an optional score, an optional labelled date
 * and one content text built from the entries of "items". Unlike the checklist view it never hides
 * itself once parsing succeeds, and it always installs a click listener that opens ScaleActivity.
 * That listener holds the parsed record from its own call, sends it as "cell", and sends either
 * the Scale and showtype or type 1.
 */
package com.ex.app.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.activity.ScaleActivity;
import com.ex.app.entity.Scale;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import java.util.List;
import java.util.Map;

public class AttachementScaleView extends RelativeLayout implements EzCustomView {

	Context mContext;
	/**
	 * Assigned only when showtype parses; otherwise it keeps the Scale from an earlier call, which
	 * the listener then does not send.
	 */
	private Scale scale;
	private int showtype = -1;
	
	public AttachementScaleView(Context context) {
		super(context);
		mContext = context;
	}
	public AttachementScaleView(Context context,AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public AttachementScaleView(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	@Override
	public void setContentData(Object data) {

		MapItem item = EzParseJson2Map.parseJsonFromObject( (String)data);
		if( item == null )
			this.setVisibility(View.GONE);
		else{
			Map<String, Object> map=item.getMap();
			TextView txt_scale_name=(TextView) findViewById(R.id.txt_scale_name);
			TextView txt_scale_score=(TextView) findViewById(R.id.txt_scale_score);
			TextView txt_date=(TextView) findViewById(R.id.txt_date);
			TextView txt_scale_content=(TextView) findViewById(R.id.txt_scale_content);
			TextView view = (TextView) findViewById(R.id.txt_scale_detail);
			
			String name = (String) map.get("name");
			txt_scale_name.setText(name);
			String score = (String) map.get("score");
			// Score and date are each shown only when non-empty and hidden otherwise, so no stale
			// value stays on screen.
			if (score!=null&&!score.isEmpty()) {
				txt_scale_score.setText(score);
				txt_scale_score.setVisibility(View.VISIBLE);
			}else {
				txt_scale_score.setVisibility(View.GONE);
			}
			String date = (String) map.get("date");
			if (date!=null&&!date.isEmpty()) {
				txt_date.setText("填写日期："+date);
				txt_date.setVisibility(View.VISIBLE);
			}else {
				txt_date.setVisibility(View.GONE);
			}
			List<MapItem> items = (List<MapItem>) map.get("items");
			String content = "";
			// Every entry is written out, whether or not it has an answer: the title with a colon,
			// then the answer or a fixed placeholder, then the unit and a comma. Example: title
			// "Q1", no answer, no unit gives "Q1:" plus the placeholder and ",". Entries follow
			// each other with no newline, so the trailing comma is the only separator.
			for (int i = 0; i < items.size(); i++) {
				Map<String, Object> map1=items.get(i).getMap();
				String title = (String) map1.get("title");
				if (title!=null&&!title.isEmpty()) {
					content += (title+":");
				}
				String answer = (String) map1.get("answer");
				if (answer!=null&&!answer.isEmpty()) {
					content += answer;
				}else {
					content += "未填写";
				}
				String unit = (String) map1.get("unit");
				if (unit!=null&&!unit.isEmpty()) {
					content += (unit+",");
				}else {
					content += ",";
				}
				// A second answer is added only when present, with its own unit or a bare comma.
				String second_answer = (String) map1.get("second_answer");
				if (second_answer!=null&&!second_answer.isEmpty()) {
					content += second_answer;
					String second_unit = (String) map1.get("second_unit");
					if (second_unit!=null&&!second_unit.isEmpty()) {
						content += (second_unit+",");
					}else {
						content += ",";
					}
				}
				String description = (String) map1.get("description");
				if (description!=null&&!description.isEmpty()) {
					content += ("其他说明："+description+",");
				}
			}
			txt_scale_content.setText(content);
			
			// A missing or non-numeric showtype leaves the field at -1, so a
			// tap sends type 1 without a scale.
			showtype = -1;
			try{
				showtype = Integer.parseInt((String) map.get("showtype"));
			}catch(Exception e){
				
			}
			
			// The Scale is taken from the record's top-level fields, not from any entry.
			if(showtype != -1){
				String id = (String) map.get("id");
				String title = (String) map.get("title");
				String describe = (String) map.get("describe");
				scale = new Scale();
				scale.id = id;
				scale.title = title;
				scale.description = describe;
			}
			
			// Each call replaces the previous listener on this view.
			this.setOnClickListener(new OnClickListener() {
		         
	            @Override
	            public void onClick(View v) {
	            	
	                Intent intent = new Intent(mContext, ScaleActivity.class);

	                // item is the local from this call, captured by the listener, so each listener
	                // sends the record it was built with.
	                intent.putExtra("cell", item);
	                if(showtype != -1){
	                	intent.putExtra("scale", scale);
	                	intent.putExtra("type", showtype);
	                }else{
		                intent.putExtra("type", 1);
	                }

	                mContext.startActivity(intent);
	                
	            }
	        });
		}
	}
}
