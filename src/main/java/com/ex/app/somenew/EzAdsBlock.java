package com.ex.app.somenew;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ex.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Ad tile showing an image and a title prefixed with 【直播】. Its cell size comes from the model's
 * "type".
 */
public class EzAdsBlock extends RelativeLayout implements EzBlockView{
	SimpleDraweeView imgView;
	TextView titleView;
	WindowPoint point;
	private Context mContext;
	boolean inited=false;
	MapItem model;
	
    public EzAdsBlock(Context context) {  
        super(context); 
        mContext=context;
    }
    public EzAdsBlock(Context context, AttributeSet attrs) {  
        super(context, attrs);
        mContext=context;
    }  
    private void initData(){
    	// Without "imageUrl", a bundled drawable is shown instead.
    	if(model.getMap().get("imageUrl")!=null){
    		imgView.setImageURI(Uri.parse(model.getMap().get("imageUrl").toString()));
    	}else{
    		imgView.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.guide01));
    	}
    	if(model.getMap().get("netTitle")!=null){
    		titleView.setText("【直播】"+model.getMap().get("netTitle").toString());
    	}else{
    		titleView.setText("【直播】找寻突破看强牛!");
    	}
    	// The listener reads the model field when clicked, so after a rebind it acts on the newest
    	// model.
    	if(model.getMap().get("ezAction")!=null){
    		setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					EzActionHelper.JumpActivity(getContext(),model);
				}
			});
    	}else{
    		setOnClickListener(null);
    	}
    }
    /**
     * The null checks let this run before setContentData has looked up the child views.
     */
    public void setImageAndTitle(String url,String title){
    	if(imgView!=null){
    		imgView.setImageURI(Uri.parse(url));
    	}
    	if(titleView!=null){
    		titleView.setText("【直播】"+title);
    	}
    }
	private boolean initView(){
		imgView = (SimpleDraweeView) findViewById(R.id.img);
		titleView = (TextView) findViewById(R.id.title);
		View view=findViewById(R.id.content);
		// An alpha of 100 out of 255 leaves the content background about 39% opaque.
		view.getBackground().setAlpha(100);
		return true;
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
		// Child views are looked up only once; later calls just rebind the data.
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
}
