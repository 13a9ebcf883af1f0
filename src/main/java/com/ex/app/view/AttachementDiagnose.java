/*
 * Fills a diagnosis card from a JSON string: the diagnose, date, doctor and describe values go
 * straight into their text views, and each entry of "items" becomes an inflated row under
 * ll_other_info. The view is hidden only when parsing returns null; otherwise fields missing from
 * the record set their views to null text.
 */
package com.ex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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

public class AttachementDiagnose extends RelativeLayout implements EzCustomView {

	Context mContext;
	/**
	 * Holds the last parsed record; the shown code reads it only inside setContentData.
	 */
	private MapItem item;
	public AttachementDiagnose(Context context) {
		super(context);
		mContext = context;
	}
	public AttachementDiagnose(Context context,AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public AttachementDiagnose(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	@Override
	public void setContentData(Object data) {

		item = EzParseJson2Map.parseJsonFromObject( (String)data);
		if( item == null ) {
			this.setVisibility(View.GONE);
		}else {
			Map<String, Object> map=item.getMap();
			TextView txt_diagnose_name=(TextView) findViewById(R.id.txt_diagnose_name);
			TextView txt_diagnose_des=(TextView) findViewById(R.id.txt_diagnose_des);
			TextView txt_diagnose_date=(TextView) findViewById(R.id.txt_diagnose_date);
			TextView txt_diagnose_doctor=(TextView) findViewById(R.id.txt_diagnose_doctor);
			LinearLayout ll_other_info = (LinearLayout)findViewById(R.id.ll_other_info);
			// Clearing before adding keeps repeated calls from stacking rows.
			ll_other_info.removeAllViews();
			
			String diagnose = (String) map.get("diagnose");
			String date = (String) map.get("date");
			String doctor = (String) map.get("doctor");
			String describe = (String) map.get("describe");
			
			txt_diagnose_name.setText(diagnose);
			txt_diagnose_date.setText(date);
			txt_diagnose_doctor.setText(doctor);
			txt_diagnose_des.setText(describe);
			
			// The equals test matches only a value that is the String "[]"; a parsed empty list
			// passes and simply adds no rows.
			if (map.get("items")!=null&&!map.get("items").equals("[]")) {
				
				List<MapItem> mapItems = ((List<MapItem>)map.get("items"));
				
				for (int i = 0; i < mapItems.size(); i++) {
					// Each row is inflated without a parent and is attached only by addView below,
					// so rows without content are discarded.
					View view = LayoutInflater.from(mContext).inflate(R.layout.attachement_diagnose_item, null);
					TextView txt_name = (TextView) view.findViewById(R.id.name);
					TextView txt_content = (TextView) view.findViewById(R.id.content);
					Map<String, Object> map1=mapItems.get(i).getMap();
					String title = (String)map1.get("title");
					String content = (String)map1.get("content");
					// Trimming before the emptiness checks makes whitespace-only text count as
					// empty.
					if (title!=null) title = title.trim();
					if (content!=null) content = content.trim();
					// Without a title the row's name view keeps the text from the item layout.
					if (title!=null&&!title.isEmpty()) {
						txt_name.setText(title+":");
					}
					if (content!=null&&!content.isEmpty()) {
						txt_content.setText(content);
						// Rows are appended to ll_other_info. Rows added by an earlier call are
						// removed at the start of this method.
						ll_other_info.addView(view);
					}
				}
			}
			
		}
	}
}
