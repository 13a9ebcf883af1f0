/*
 * Renders the quoted message inside a reply. It looks up the quoted author's nickname, then fills
 * a type icon, an optional thumbnail and summary text according to the type value of a JSON
 * string: location, image, audio or text.
 */
package com.ez08.module.chat.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.io.File;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 *消息附加-引用消息布局
 *
 */

public class ChatSourceAttachement extends RelativeLayout implements EzCustomView{
	private final Context mContext;
	private TextView replyName;
	private SimpleDraweeView replyImg;
	private TextView flag;
	private ImageView flagImg;
	
	public ChatSourceAttachement(Context context) {
		this(context, null);
	}

	public ChatSourceAttachement(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	
	public ChatSourceAttachement(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	public void setContentData(Object bean) {
		//解析数据
		MapItem item = EzParseJson2Map.parseJsonFromObject((String)bean);
		Map<String, Object> map = item.getMap();
		String replyTitle, type;
		replyTitle = (String)map.get("name");
		type = (String)map.get("type");
		
		// Children are looked up on first bind, so the layout must already be inflated into this
		// view.
		if(replyName==null)
			replyName = (TextView) findViewById(R.id.reply_name);
		if(replyImg==null)
			replyImg = (SimpleDraweeView) findViewById(R.id.reply_img);
		if(flag==null)
			flag = (TextView) findViewById(R.id.flag);
		if(flagImg==null)
			flagImg = (ImageView) findViewById(R.id.flag_img);
		
		// The name value is the key given to EzUserManager.getUserInfo. The returned user and the
		// callback's user are handled alike, showing the nickname, or 匿名 when it is empty; an
		// empty name leaves replyName unchanged.
		if(!TextUtils.isEmpty(replyTitle)){
			EzDrupalUser user = EzUserManager.getUserInfo(replyTitle, "user", -1, new Callback<EzDrupalUser>() {
				public void success(EzDrupalUser user, Response arg1) {
					if(user!=null){
						if(!TextUtils.isEmpty(user.getNickName()))
							replyName.setText(user.getNickName());
						else
							replyName.setText("匿名");
					}
				}
	
				public void failure(RetrofitError arg0) {}
			});
			if(user!=null){
				if(!TextUtils.isEmpty(user.getNickName()))
					replyName.setText(user.getNickName());
				else
					replyName.setText("匿名");
			}
		}
		
		String replyImgUrl = "";
		// type must be non-null; a value outside the four cases leaves every view as the previous
		// bind set it.
		switch(type){
		// Location and image rows both show a thumbnail from the image key, loaded over the
		// network for http/https values and from a local file otherwise.
		case "location":
			flagImg.setImageResource(R.drawable.msg_loca);
			flagImg.setVisibility(View.VISIBLE);
			replyImg.setVisibility(View.VISIBLE);
			replyImgUrl = (String)map.get("image");
			if(!TextUtils.isEmpty(replyImgUrl)){
				if((replyImgUrl.contains("http://")||replyImgUrl.contains("https://"))){
					replyImg.setImageURI(Uri.parse(replyImgUrl));
				}else{
					replyImg.setImageURI(Uri.fromFile(new File(replyImgUrl)));
				}
			}
			flag.setText("位置");
			break;
		case "image":
			flagImg.setImageResource(R.drawable.msg_cam);
			flagImg.setVisibility(View.VISIBLE);
			replyImg.setVisibility(View.VISIBLE);
			replyImgUrl = (String)map.get("image");
			if(!TextUtils.isEmpty(replyImgUrl)){
				if((replyImgUrl.contains("http://")||replyImgUrl.contains("https://"))){
					replyImg.setImageURI(Uri.parse(replyImgUrl));
				}else{
					replyImg.setImageURI(Uri.fromFile(new File(replyImgUrl)));
				}
			}
			// The image summary uses the text value and falls back to 图片.
			String content_img = (String)map.get("text");
			if(!TextUtils.isEmpty(content_img))
				flag.setText(content_img);
			else
				flag.setText("图片");
			break;
		case "audio":
			flagImg.setImageResource(R.drawable.msg);
			flagImg.setVisibility(View.VISIBLE);
			String content_audio = (String)map.get("dur");
			// dur is appended as is, so "12" shows 语音消息12.
			flag.setText("语音消息"+content_audio);
			replyImg.setVisibility(View.GONE);
			break;
		case "text":
			flagImg.setVisibility(View.GONE);
			String content_text = (String)map.get("text");
			// An empty text leaves the flag with whatever the previous bind set.
			if(!TextUtils.isEmpty(content_text))
				flag.setText(content_text);
			replyImg.setVisibility(View.GONE);
			break;
		}
	}
}
