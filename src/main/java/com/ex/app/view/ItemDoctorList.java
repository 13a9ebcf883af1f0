/*
 * Binds a doctor list row to its data: setContentData takes either a MapItem or a contacts entity,
 * reduces it to a MapItem, hands that to the base frame and then reads the doctor's uid,
 * description and skill from the item's map.
 */
package com.ex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.ex.app.entity.ChuZhenEntity;
import com.ex.app.entity.ContactsEntity;
import com.ex.app.view.mycalendar.SubInfo;
import com.ez08.module.chat.EZContactsInterface;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.ez08.view.EzViewRootFrame;

import java.util.List;

public class ItemDoctorList extends EzViewRootFrame implements
		EzCustomView {
	/**
	 * Context passed to the constructor; each of the three constructors stores it.
	 */
	private Context mContext;
	private MapItem model;
	private TextView txt_expand;
	private ImageView img_expand;
	private String field_doctor_uid;
	private List<ChuZhenEntity> chuZhenEntityList;
	private List<SubInfo> subInfoList;


	public ItemDoctorList(Context context) {
		super(context);
		mContext = context;
	}

	public ItemDoctorList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public ItemDoctorList(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	@Override
	public void setContentData(Object data) {
		// A ContactsEntity is unwrapped to its MapItem, so in both cases the base class and the
		// lookups below work on a MapItem.
		if (data instanceof MapItem) {
			model = (MapItem) data;
		} else if (data instanceof EZContactsInterface) {
			model = ((ContactsEntity) data).getMapItem();
		}
		super.setContentData(model);
		field_doctor_uid = (String) model.getMap().get("field_doctor_uid");
		String field_doctor_describe, field_doctor_skill;
		field_doctor_describe = (String) model.getMap().get(
				"field_doctor_describe");
		field_doctor_skill = (String) model.getMap().get("field_doctor_skill");
	}

}
