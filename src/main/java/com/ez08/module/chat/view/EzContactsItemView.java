/*
 * Row of a contact list that writes a contact's name into its tv_name child.
 */
package com.ez08.module.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.module.chat.EZContactsInterface;
import com.ez08.module.chat.bean.ContactsEntity;
import com.ez08.view.EzCustomView;

import ez08.com.R;

/**
 * 联系人列表每一项
 * 
 *
 */
public class EzContactsItemView extends LinearLayout implements EzCustomView {
	
	private TextView tv_name;

	public EzContactsItemView(Context context) {
		this(context, null);
	}

	public EzContactsItemView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzContactsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setContentData(Object bean) {
		// Beans of other types leave the row unchanged. The bean must also be a ContactsEntity,
		// since it is cast to that class, and tv_name is looked up again on every bind.
		if (bean instanceof EZContactsInterface) {
			tv_name = (TextView) findViewById(R.id.tv_name);
			ContactsEntity contactsEntity = (ContactsEntity)bean;
			tv_name.setText(contactsEntity.getName());
		}
	}

}
