package com.ex.app.somenew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenliu.badgeview.BadgeView;
import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.tools.SystemUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Text tile with an optional background colour and click action. The tile titled "消息" also shows
 * an unread badge.
 */
public class EzAutoTextView extends RelativeLayout implements EzBlockView{
	TextView titleView;
	BadgeView badgeView;
	WindowPoint point;
	private Context mContext;
	boolean inited=false;
	MapItem model;
	/**
	 * Refreshes the badge when the main window asks (its onResume) and when a message arrives.
	 */
	private final BroadcastReceiver unreadReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(model!=null){
				update();
			}
		}
	};
	
    public EzAutoTextView(Context context) {  
        super(context); 
        mContext=context;
    }
    public EzAutoTextView(Context context, AttributeSet attrs) {  
        super(context, attrs);
        mContext=context;
    }  
    private void initData(){
    	if(model.getMap().get("backcolor")!=null){
    		// "0x" becomes "#" so Color.parseColor accepts it, e.g. "0xFF3366" becomes "#FF3366".
    		// A value it cannot parse throws.
    		String colorStr=model.getMap().get("backcolor").toString().replace("0x", "#");
        	this.setBackgroundColor(Color.parseColor(colorStr));
    	}
    	if(model.getMap().get("title")!=null){
    		titleView.setText(model.getMap().get("title").toString());
    	}
    	if(model.getMap().get("ezAction")!=null){
    		setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the cookie, user or uid is missing, it first connects behind a busy
					// dialog and jumps only on success. mContext must be a WindowsActivity.
					if(EzAuthHelper.getCookie()==null||EzAuthHelper.getEZDrupalUser()==null||EzAuthHelper.getUid()==null)
					{
						((WindowsActivity) mContext).showBusyDialog();
						EzAuthHelper.startContect(new Callback<String>() {
							@Override
							public void success(String arg0, Response arg1) {
								((WindowsActivity) mContext).dismissBusyDialog();
								EzActionHelper.JumpActivity(getContext(),model);	
							}
							
							@Override
							public void failure(RetrofitError arg0) {
								((WindowsActivity) mContext).dismissBusyDialog();
								//登录失败
								SystemUtils.show_msg(mContext, "匿名登录失败!");
							}
						});
					}else{
						EzActionHelper.JumpActivity(getContext(),model);		
					}
				}
			});
    	}
    	// The badge is refreshed on every bind, not only on click.
    	update();
    }
    /**
     * The model must carry "title", because it is dereferenced directly. A count of zero or less
     * hides the badge.
     */
    public void update(){
    	if(model.getMap().get("title").equals("消息")){
    		int num=EzChatHelper.getUnreadMessageNum(EzAuthHelper.getUid());
    		Log.e("message", num+"");
    		if(num>0){
	    		badgeView.setBadgeCount(num+"");
	    		badgeView.setTextSize(10);
	    		badgeView.setVisibility(View.VISIBLE);
    		}else{
    			badgeView.setVisibility(View.GONE);
    		}
    	}
    }
	@Override
	public int getBlockWidth() {
		return EzActionHelper.getWidthByType(model.getMap().get("type").toString());
	}
	@Override
	public int getBlockHeight() {
		return EzActionHelper.getHeightByType(model.getMap().get("type").toString());
	}
	@Override
	public void setContentData(Object object) {
		this.model=(MapItem) object;
		if(!inited){
			inited=initView();
		}
		initData();
	}
	@Override
	public WindowPoint getPoint() {
		return this.point;
	}
	@Override
	public void setWindowPoint(WindowPoint point) {
		this.point=point;
	}
	private boolean initView(){
		titleView = (TextView) findViewById(R.id.title);
		badgeView = (BadgeView) findViewById(R.id.badge);
		return true;
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter=new IntentFilter(WindowsActivity.ACTION_WINDOWS_UNREAD);
		filter.addAction("im.action.message.received");
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(unreadReceiver, filter);
	}
	@Override
	protected void onDetachedFromWindow() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(unreadReceiver);
		super.onDetachedFromWindow();
	}

}
