/*
 * Binds a voice-message row from a JSON string, showing the clip length and the sender's avatar,
 * and toggles playback on click. Playback state is shared by all rows through static fields:
 * TalkActivity1.audioUrl holds the current clip, EZApplication.audioRunning tells whether it
 * plays, and EZApplication.mTools is the single player. A row bound to the current URL reconnects
 * its views and stop listener to that player. Children are looked up on first bind, so the layout
 * must already be inflated into this view.
 */
package com.ez08.module.chat.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ez08.EZApplication;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.tools.RecorderTools;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.io.File;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 *消息附加-语音布局
 *
 */

public class ChatAudioAttachement extends LinearLayout implements EzCustomView{
	
	private final Context context;
	private SimpleDraweeView mImage;
	private ProgressBar     mBar; 
	private ImageButton     mAudio;
	private TextView        mDuration;
	private TextView        mTime;
	private LinearLayout    mCont;
	
	public ChatAudioAttachement(Context context){
		this(context, null);
	}
	
	public ChatAudioAttachement(Context context, AttributeSet attrs) {
		super(context, attrs, -1);
		this.context = context;
	}
	
	@Override
	public void setContentData(Object bean) {
		if(mImage==null)
			mImage = (SimpleDraweeView) findViewById(R.id.cs_person);
		if(mAudio==null)
			mAudio = (ImageButton) findViewById(R.id.audio);
		if(mBar==null)
			mBar   = (ProgressBar) findViewById(R.id.progress_bar_audio);
		if(mDuration==null)
			mDuration = (TextView) findViewById(R.id.txt_duration);
		if(mTime==null)
			mTime  = (TextView) findViewById(R.id.text_msg_time);
		if(mCont==null)
			mCont  = (LinearLayout) findViewById(R.id.rl_container);
		
		//解析数据
		MapItem item = EzParseJson2Map.parseJsonFromObject((String)bean);
		Map<String, Object> map = item.getMap();
		String dur, url, uid;
		dur = (String)map.get("dur");
    	url = (String)map.get("url");
    	uid = (String)map.get("uid");
		
    	//语音持续时间
    	int duration = 0;
    	if(!TextUtils.isEmpty(dur)){
    		// Example: "125" gives 2 minutes and 5 seconds, shown as "2:05"; an empty dur leaves
    		// the previous text.
    		duration = Integer.parseInt(dur);
    		int minute = duration/60;
    		int second = duration%60;
    		String del = second<10?minute+":0"+second:minute+":"+second;
    		mDuration.setText(del);
    	}
    	
    	//用户图像
    	if(!TextUtils.isEmpty(uid)){
    		// The returned user and the callback's user are handled alike: an http or https
    		// picture loads as a network URI, and anything else loads as a local file path.
    		EzDrupalUser user = EzUserManager.getUserInfo(uid, "user", -1, new Callback<EzDrupalUser>() {
    			public void success(EzDrupalUser user, Response arg1) {
    				if(user!=null&&!TextUtils.isEmpty(user.getPicture())){
    					if((user.getPicture().contains("http://")||user.getPicture().contains("https://"))){
    						mImage.setImageURI(Uri.parse(user.getPicture()));
    					}else{
    						mImage.setImageURI(Uri.fromFile(new File(user.getPicture())));
    					}
    				}
    			}

    			public void failure(RetrofitError arg0) {}
    		});
    		if(user!=null&&!TextUtils.isEmpty(user.getPicture())){
    			if((user.getPicture().contains("http://")||user.getPicture().contains("https://"))){
					mImage.setImageURI(Uri.parse(user.getPicture()));
				}else{
					mImage.setImageURI(Uri.fromFile(new File(user.getPicture())));
				}
			}
    	}
    	
    	//设置语音布局宽度
    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCont.getLayoutParams();
        float ratio = duration/60f;
        // Every row gets weight 2 and a minimum of 40 dp, whatever the duration.
        params.weight = 2f;
        mCont.setLayoutParams(params);
        mCont.setMinimumWidth(SystemUtils.convertDpToPixel(context, 40));
        
		//语音状态
		if(TextUtils.equals(TalkActivity1.audioUrl, url)){
			EZApplication.mTools.setPlayerViewState(mBar, mAudio, mDuration);
        }
		
		//播放语音
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The shared player is created on the first click if it does not exist yet.
				if(EZApplication.mTools==null){
	        		EZApplication.mTools = new RecorderTools(context);
	        	}
				
				// Tapping the playing row stops it. Tapping any other row stops the current clip,
				// attaches this row's stop listener, plays this URL and records it as current.
				if(EZApplication.audioRunning&&TextUtils.equals(TalkActivity1.audioUrl, url)){
	        		EZApplication.mTools.stopPlaying();
	        		EZApplication.audioRunning = false;
	        	}else{
	        		EZApplication.mTools.stopPlaying();
	        		setStopListener();
	        		EZApplication.mTools.playMp3(mAudio, url, 1, mBar, mDuration);
	        		TalkActivity1.audioUrl = url;
	        		EZApplication.audioRunning = true;
	        	}
			}
		});
		
		// The shared player keeps one stop listener, attached to the row of the clip being played.
		// On stop it clears the running flag and resets that row's bar.
		if(TextUtils.equals(TalkActivity1.audioUrl, url)){
			setStopListener();
		}
	}

	/**
	 * Replaces the player's stop listener with one bound to this row's progress bar, so the
	 * previous row's listener no longer fires.
	 */
	private void setStopListener(){
		EZApplication.mTools.setMediaPlayerStopListener(new RecorderTools.MediaPlayerStopListener() {
			
			@Override
			public void onStop() {
				EZApplication.audioRunning = false;
				mBar.setProgress(0);
			}
		});
	}

	
}
