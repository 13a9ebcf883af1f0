package com.ex.app.somenew;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.SystemUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Tile that offers login/registration or the personal centre, depending on whether a user with a
 * phone number is present.
 */
public class EzAutoTextView1 extends RelativeLayout implements EzBlockView{
	TextView titleView;
	WindowPoint point;
	private Context mContext;
	boolean inited=false;
	MapItem model;
	
    public EzAutoTextView1(Context context) {  
        super(context); 
        mContext=context;
    }
    public EzAutoTextView1(Context context, AttributeSet attrs) {  
        super(context, attrs);
        mContext=context;
    }  
    private void initData(){
    	if(model.getMap().get("backcolor")!=null){
    		String colorStr=model.getMap().get("backcolor").toString().replace("0x", "#");
        	this.setBackgroundColor(Color.parseColor(colorStr));
    	}
    	if(model.getMap().get("ezAction")!=null){
    		setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same login-first flow as the other text tile. All three of cookie, uid and
					// user must be non-null to jump at once.
					if(EzAuthHelper.getCookie()==null||EzAuthHelper.getUid()==null||EzAuthHelper.getEZDrupalUser()==null){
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
    	// No uid or an empty phone number gives "denglu"; otherwise "person". When uid is set, the
    	// user must be non-null.
    	if(EzAuthHelper.getUid()==null||EzAuthHelper.getEZDrupalUser().getPhoneNum().equals("")){
			titleView.setText("登录/注册");
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("targetClass", "denglu");
			MapItem item=new MapItem();
			item.setMap(map);
			// The "ezAction" stored here is what a later click uses, since the listener reads the
			// model at click time. A listener is attached only if the key already existed above.
			model.getMap().put("ezAction", item);
		}else{
			titleView.setText("个人中心");
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("targetClass", "person");
			MapItem item=new MapItem();
			item.setMap(map);
			model.getMap().put("ezAction", item);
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
		return true;
	}

}
