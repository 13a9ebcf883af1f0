package com.ex.app.somenew;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ex.app.R;

/**
 * 2×2 wrapper that passes its data to the child with id window_collect.
 */
public class EzCollectedView extends RelativeLayout implements EzBlockView {
	int margin = 0;
	int item_width = 0;
	int item_height = 0;
	int column = 0;
	int row = 0;
	int rowTemp = 0;
	Context mContext;
	WindowPoint point;
	EzBlockView mCollectView;
	public static boolean flag = false;

    public EzCollectedView(Context context) {  
        super(context); 
        mContext=context;
    }
    public EzCollectedView(Context context, AttributeSet attrs) {  
        super(context, attrs);
        mContext=context;
    }  
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void setContentData(Object object) {
		// The child is looked up on every call. It must exist and implement EzBlockView.
		mCollectView = (EzBlockView) findViewById(R.id.window_collect);
		mCollectView.setContentData(object);
	}

    public WindowPoint getPoint() {
        return point;
    }

    public void setWindowPoint(WindowPoint point) {
        this.point = point;
    }
    
    /**
     * Converts dip to px with rounding, e.g. 10 dip at density 3.0 gives 30 px.
     */
    public int dip2px(Context context, float dipValue) { 
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
	
    public int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}
    
	@Override
	public int getBlockWidth() {
		return 2;
	}

	@Override
	public int getBlockHeight() {
		return 2;
	}
}
