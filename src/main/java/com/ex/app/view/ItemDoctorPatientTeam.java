/*
 * Binds a doctor-team row: setContentData reads the description and two chat ids from the item's
 * map, shows the description, and wires two buttons that each open a chat screen. One button uses
 * the doctor group id and the other the group chat id. Each looks the chat up in the local IM
 * store first and asks the server only when no stored record exists, then starts the talk activity
 * once the chat info is at hand.
 */
package com.ex.app.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ex.app.R;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.ez08.view.EzViewRootFrame;

import java.util.Map;

public class ItemDoctorPatientTeam extends EzViewRootFrame implements EzCustomView{

	private MapItem model;
	private Context mContext;
	private String field_doctor_group_id;
	private String field_groupchat_id;
	private String description;

	public ItemDoctorPatientTeam(Context context) {
		super(context);
		mContext = context;
	}

	public ItemDoctorPatientTeam(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public ItemDoctorPatientTeam(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	@Override
	public void setContentData(Object data) {
		super.setContentData(data);
		model = (MapItem) data;
		Map<String, Object> map = model.getMap();
		description = (String) map.get("field_description");
		field_doctor_group_id = (String) map.get("field_doctor_group_id");
		field_groupchat_id = (String) map.get("field_groupchat_id");
		TextView txt_description = (TextView) findViewById(R.id.txt_description);
		// A null or empty description clears the text but leaves the view's visibility unchanged,
		// so it keeps whatever state the layout or an earlier bind gave it.
		if(description!=null&&!description.isEmpty()){
			txt_description.setVisibility(VISIBLE);
			txt_description.setText(description.trim());
		}else {
			txt_description.setText("");
		}
		// The listeners read the instance fields at click time, so a reused row opens the chat
		// from its most recent bind.
		findViewById(R.id.txt_doctor_chat).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(field_doctor_group_id != null&&!field_doctor_group_id.isEmpty()){
					EzChatInfo ezChatInfo = IMDao.getInstance(mContext).getChatInfo(field_doctor_group_id);
					// With no stored chat info, the activity is started from the server callback,
					// so the screen opens only when that callback delivers the info.
					if(ezChatInfo==null){
						ezChatInfo = new EzChatInfo(field_doctor_group_id,mContext);
						ezChatInfo.getChatInfoFromServer(field_doctor_group_id, mContext, new EzChatInfo.EzChatInfoCallback() {
							@Override
							public void onReceive(EzChatInfo ezChatInfo) {
								Intent intent = TalkActivity1.getIntent(mContext,ezChatInfo);
								mContext.startActivity(intent);
							}
						});
					}else {
						Intent intent = TalkActivity1.getIntent(mContext,ezChatInfo);
						mContext.startActivity(intent);
					}
				}
			}
		});

		findViewById(R.id.txt_doctor_patient_chat).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same lookup-then-fetch flow as the doctor chat button, keyed by the patient
				// group chat id; a null or empty id makes the click do nothing.
				if(field_groupchat_id != null&&!field_groupchat_id.isEmpty()){
					EzChatInfo ezChatInfo = IMDao.getInstance(mContext).getChatInfo(field_groupchat_id);
					if(ezChatInfo==null){
						ezChatInfo = new EzChatInfo(field_groupchat_id,mContext);
						ezChatInfo.getChatInfoFromServer(field_groupchat_id, mContext, new EzChatInfo.EzChatInfoCallback() {
							@Override
							public void onReceive(EzChatInfo ezChatInfo) {
								Intent intent = TalkActivity1.getIntent(mContext,ezChatInfo);
								mContext.startActivity(intent);
							}
						});
					}else {
						Intent intent = TalkActivity1.getIntent(mContext,ezChatInfo);
						mContext.startActivity(intent);
					}
				}
			}
		});
	}
}
