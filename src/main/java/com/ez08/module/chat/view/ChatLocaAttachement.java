/*
 * Binds a location attachment from a JSON string with url, address, lat and lng. It shows a map
 * image and the address, hiding each view when its value is empty, and opens MapActivity for the
 * coordinates when the image is tapped.
 */
package com.ez08.module.chat.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.chat.activity.MapActivity;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.io.File;
import java.util.Map;

/**
 *消息附加-地理位置布局
 *
 */

public class ChatLocaAttachement extends RelativeLayout implements EzCustomView{
	private final Context mContext;
	private SimpleDraweeView mImage;
	private TextView mAddress;
	
	public ChatLocaAttachement(Context context) {
		this(context, null);
	}

	public ChatLocaAttachement(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	
	public ChatLocaAttachement(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	public void setContentData(Object bean) {
		// Children are looked up on first bind, so the layout must already be inflated into this
		// view.
		if(mImage==null)
			mImage = (SimpleDraweeView) findViewById(R.id.image);
		if(mAddress==null)
			mAddress = (TextView) findViewById(R.id.address);
		
		//解析数据
		MapItem item = EzParseJson2Map.parseJsonFromObject((String)bean);
		Map<String, Object> map = item.getMap();
		final String url, address, lat, lng;
		url = (String)map.get("url");
		address = (String)map.get("address");
		lat = (String)map.get("lat");
		lng = (String)map.get("lng");
		
		if(!TextUtils.isEmpty(url)){
			mImage.setVisibility(View.VISIBLE);
			if(url.contains("http://") || url.contains("https://")){
				mImage.setImageURI(Uri.parse(url));
			}else{
				mImage.setImageURI(Uri.fromFile(new File(url)));
			}
			
		}else{
			mImage.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(address)){
			mAddress.setVisibility(View.VISIBLE);
			mAddress.setText(address);
		}else{
			mAddress.setVisibility(View.GONE);
		}
		
		// The listener is set again on each bind, so it always carries this message's lat, lng and
		// address as strings; a GONE image cannot be tapped.
		mImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.startActivity(MapActivity.showLocationIntent(mContext, lat, lng, address));
			}
		});
	}
}
