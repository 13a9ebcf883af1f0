/*
 * Turns a checklist record, given as a JSON string, into a name line, a labelled date and a
 * multi-line content text, and hides the whole view when parsing gives null or when nothing worth
 * showing is found. setContentData parses the string into the item field, builds the content from
 * each entry of "items" plus an optional "remark", and then reads "showtype" and, when it is
 * numeric, a Scale from the top-level id, title and describe. A click listener then opens
 * CheckListActivity. The listener reads the item, scale and showtype fields when it runs, so a tap
 * always uses the values from the latest setContentData call.
 */
package com.ex.app.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.activity.CheckListActivity;
import com.ex.app.entity.Scale;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import java.util.List;
import java.util.Map;

public class AttachementCheckListView extends RelativeLayout implements EzCustomView{

	/**
	 * Context from the constructor, used by the click listener to start the activity.
	 */
	Context mContext;
	private MapItem item;
	/**
	 * Assigned only when showtype parses, so after a call without showtype it still holds the
	 * Scale from an earlier call, though it is then not sent.
	 */
	private Scale scale;
	private int showtype = -1;
	
	public AttachementCheckListView(Context context) {
		super(context);
		mContext = context;
	}
	public AttachementCheckListView(Context context,AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public AttachementCheckListView(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	@Override
	public void setContentData(Object data) {
		
		// The cast throws ClassCastException if data is not a String.
		item = EzParseJson2Map.parseJsonFromObject( (String)data);
		if( item == null )
			this.setVisibility(View.GONE);
		else{
			Map<String, Object> map=item.getMap();
			TextView txt_checklist_name=(TextView) findViewById(R.id.txt_checklist_name);
			TextView txt_checklist_date=(TextView) findViewById(R.id.txt_checklist_date);
			TextView txt_checklist_content=(TextView) findViewById(R.id.txt_checklist_content);
			TextView view = (TextView) findViewById(R.id.txt_checklist_detail);
			
			String name = (String) map.get("name");
			txt_checklist_name.setText(name);
			String date = (String) map.get("date");
			txt_checklist_date.setText("检查日期："+date);
			
			List<MapItem> items = (List<MapItem>) map.get("items");
			String content = "";
			boolean isShowAtt = false;
			// Each entry is built in itemContent and appended only if it has an answer, second
			// answer or description; a title alone is dropped. Example: title "BP", answer "120",
			// unit "mmHg" gives "BP : 120mmHg, ". Any entry after index 0 starts with a newline,
			// whether or not earlier entries were kept.
			for (int i = 0; i < items.size(); i++) {
				boolean isShowItem = false;
				String itemContent = "";
				if (i != 0) {
					itemContent+="\n";
				}
				Map<String, Object> map1=items.get(i).getMap();
				String title = (String) map1.get("title");
				if (title!=null&&!title.isEmpty()) {
					itemContent += (title+" : ");
				}
				String answer = (String) map1.get("answer");
				if (answer!=null&&!answer.isEmpty()) {
					isShowItem = true;
					// One shown entry is enough to make the whole view visible.
					isShowAtt = true;
					itemContent += answer;
					String unit = (String) map1.get("unit");
					if (unit!=null&&!unit.isEmpty()) {
						itemContent += (unit+", ");
					}else {
						itemContent += ", ";
					}
				}
				String second_answer = (String) map1.get("second_answer");
				if (second_answer!=null&&!second_answer.isEmpty()) {
					isShowItem = true;
					isShowAtt = true;
					itemContent += second_answer;
					String second_unit = (String) map1.get("second_unit");
					if (second_unit!=null&&!second_unit.isEmpty()) {
						itemContent += (second_unit+", ");
					}else {
						itemContent += ", ";
					}
				}
				// The description is wrapped in a fixed label and followed by a comma.
				String description = (String) map1.get("description");
				if (description!=null&&!description.isEmpty()) {
					isShowItem = true;
					isShowAtt = true;
					itemContent += ("其他说明 : "+description+",");
				}
				if (isShowItem) {
					content += itemContent;
				}
			}
			
			// A remark alone also makes the view visible, on its own line after the entries.
			String remark = (String) map.get("remark");
			if (remark!=null&&!remark.isEmpty()) {
				isShowAtt=true;
				content += ("\n备注 : "+remark);
			}
			
			txt_checklist_content.setText(content);
			
			if (isShowAtt) {
				setVisibility(View.VISIBLE);
				
				// A missing or non-numeric showtype leaves the field at -1, which sends type 1
				// on click.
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
		            	
		                Intent intent = new Intent(mContext, CheckListActivity.class);
	
		                intent.putExtra("cell", item);
		                if(showtype != -1){
		                	intent.putExtra("checklist", scale);
		                	intent.putExtra("type", showtype);
		                }else{
			                intent.putExtra("type", 1);
		                }

		                mContext.startActivity(intent);
		                
		            }
		        });
			}else {
				// Hidden when no entry and no remark had text, even though the name and date were
				// already set.
				this.setVisibility(View.GONE);
			}
		}
	}

}
