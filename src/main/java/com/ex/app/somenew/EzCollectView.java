package com.ex.app.somenew;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridLayout;

import com.ex.app.WindowsActivity;

import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class EzCollectView extends GridLayout implements EzBlockView{
	int margin = 0;
	int item_width = 0;
	int item_height = 0;
	int column = 0;
	int row = 0;
	int rowTemp = 0;
	Context mContext;
	WindowPoint point;
	/**
	 * Static, so setting it makes every instance take all touches away from its children.
	 */
	public static boolean flag = false;
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public EzCollectView(Context context) {
		super(context);
		mContext=context;
        init();
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public EzCollectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
        init();
	}

    public WindowPoint getPoint() {
        return point;
    }

    public void setWindowPoint(WindowPoint point) {
        this.point = point;
    }
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (flag) {
			return true;
		} else {
			return false;
		}
	};
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void init() {
		margin=dip2px(mContext, WindowsActivity.MARGIN);
    	// Square cells, one sixth of the screen width after five margins. For example, a 1080 px
    	// screen with a 10 px margin gives (1080−50)/6 ≈ 171 px.
    	item_width = (int) ((getScreenWidth(mContext) - margin * 5) / 6f);
    	item_height=item_width;
		setColumnCount(2);
        setOrientation(GridLayout.VERTICAL);
        
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void setContentData(Object object) {
		List<BlockModel> listModel=(List<BlockModel>) object;
		// Nothing is cleared first, and column and row carry over, so a second call continues
		// after the earlier tiles.
		for (int i = 0; i < listModel.size(); i++) {
			int spanx = 0;
			int spany = 0;
			BlockModel item=listModel.get(i);
			
			// Layout is looked up by the lower-cased "style". getIdentifier returns 0 when no
			// layout has that name.
			int layoutId = getResources().getIdentifier(item.getMap().get("style").toString().toLowerCase(),"layout", mContext.getPackageName());
			View v=LayoutInflater.from(mContext).inflate(layoutId, this, false);
			
			// Views that are not EzBlockView keep spans of 0.
			if (v instanceof EzBlockView) {
				((EzBlockView) v).setContentData(item);
				spanx = ((EzBlockView) v).getBlockWidth();
				spany = ((EzBlockView) v).getBlockHeight();
			}
			
			
			// Wraps when a tile would pass column 2. The row then advances by the tallest tile in
			// the finished band.
			if (column+spanx>2) {
				column = 0;
				row=rowTemp+row;
				rowTemp = 0;
			} 
			
			GridLayout.LayoutParams lp = (GridLayout.LayoutParams) v.getLayoutParams();
          // Spans cells plus the margins between them, e.g. spanx 2 gives 2·171+10 = 352 px.
          lp.width = item_width * spanx + margin * (spanx - 1);
			lp.height = item_height * spany + margin * (spany - 1);
            lp.columnSpec = spec(column, spanx);
            lp.rowSpec = GridLayout.spec(row, spany);
            lp.setMargins(0, 0, margin, margin);
            addView(v);
			
			column += spanx;
			if (rowTemp<spany) {
				rowTemp=spany;
			}
		}
	}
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
