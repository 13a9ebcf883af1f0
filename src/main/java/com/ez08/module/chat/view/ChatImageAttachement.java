/*
 * Shows an image attachment. The constructor inflates layout_chat_image_attachement and caches its
 * views, and setContentData loads the imgurl value of a JSON string.
 */
package com.ez08.module.chat.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.util.Map;

public class ChatImageAttachement extends RelativeLayout implements EzCustomView{
	private TextView mTime;
	private SimpleDraweeView mImage;
	
	public ChatImageAttachement(Context context) {
		this(context, null);
	}

	public ChatImageAttachement(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public ChatImageAttachement(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.layout_chat_image_attachement, this);
		
		mImage = (SimpleDraweeView) findViewById(R.id.image);
		mTime  = (TextView) findViewById(R.id.text_msg_time);
	}

	@Override
	public void setContentData(Object bean) {
		//解析数据
		MapItem item = EzParseJson2Map.parseJsonFromObject((String)bean);
		Map<String, Object> map = item.getMap();
		String imgUrl;
		imgUrl = (String)map.get("imgurl");
		if(!TextUtils.isEmpty(imgUrl)){
			// The value is parsed as a URI without the Uri.fromFile branch used by the other
			// attachment rows. An empty imgurl leaves the image from the previous bind in place.
			mImage.setImageURI(Uri.parse(imgUrl));
		}
	}
}
