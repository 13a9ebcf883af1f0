/*
 * Fills a prompt-style attachment view from a JSON string. It sets the text and the button label
 * from "action_text" and "action_button". A button click passes the whole parsed item to
 * ActionManager.execute.
 */
package com.ez08.attachemen;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.tools.ActionManager;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import ez08.com.R;

import java.util.Map;

//Action类型的attachement
public class EzActionAttachment extends LinearLayout implements
		EzCustomView {

	private final Context mContext;
	private TextView mDialogText;
	private Button mDialogButton;

	public EzActionAttachment(Context context) {
		this(context, null);
	}

	public EzActionAttachment(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzActionAttachment(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	@Override
	public void setContentData(Object model) {
		// Child views are looked up on the first call, which needs the layout's children to be in
		// place by then; both lookups are null-checked below.
		if(mDialogText==null)
			mDialogText = (TextView) findViewById(R.id.action_text);
		if(mDialogButton==null)
			mDialogButton = (Button) findViewById(R.id.action_button);

		// The model must be a String holding JSON; any other type fails the cast.
		final MapItem mapItem = EzParseJson2Map.parseJsonFromObject((String) model);

		String dialog_text = null;
		String dialog_button = null;
		Map<String, Object> sourceMap = mapItem.getMap();
		// Each key is optional, and a missing key leaves its local null.
		if (sourceMap.containsKey("action_text")) {
			dialog_text = (String) sourceMap.get("action_text");
		}
		if (sourceMap.containsKey("action_button")) {
			dialog_button = (String) sourceMap.get("action_button");
		}

		// Empty or missing values keep whatever text the layout already shows.
		if (!TextUtils.isEmpty(dialog_text) && mDialogText != null) {
			mDialogText.setText(dialog_text);
		}

		if (!TextUtils.isEmpty(dialog_button) && mDialogButton != null) {
			mDialogButton.setText(dialog_button);
		}
		if (mDialogButton != null) {
			// Each call replaces the listener, so a click acts on the item from the most recent
			// setContentData.
			mDialogButton.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View view) {
					ActionManager.execute(mContext, mapItem);
				}
			});
		}
	}
}
