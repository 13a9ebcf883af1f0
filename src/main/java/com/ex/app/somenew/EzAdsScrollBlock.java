package com.ex.app.somenew;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.ex.app.R;

import java.util.List;

/**
 * Fixed 4×4 carousel tile. A held press becomes a long click on this tile, while taps and swipes
 * still reach the carousel.
 */
public class EzAdsScrollBlock extends RelativeLayout implements EzBlockView{
	private EzScrollAdsView adsView;
	private float startX;
	private float startY;
	private long startTime;
	WindowPoint point;
	private Context mContext;
	boolean inited=false;
	private CheckForLongPress mPendingCheckForLongPress;
	private boolean longClick;
	
    public EzAdsScrollBlock(Context context) {  
        super(context); 
        mContext=context;
    }
    public EzAdsScrollBlock(Context context, AttributeSet attrs) {  
        super(context, attrs);
        mContext=context;
    }  
    /**
     * adsView is set only by setContentData, so that call must come first.
     */
    public void initData(List<com.ez08.tools.MapItem> mList){
    	adsView.setContentData(mList);
    }
	private boolean initView(){
		adsView = (EzScrollAdsView) findViewById(R.id.ezadsview);
		return true;
	}
	@Override
	public int getBlockWidth() {
		return 4;
	}
	@Override
	public int getBlockHeight() {
		return 4;
	}
	@Override
	public void setContentData(Object object) {
		// Only binds the child view. The carousel content comes through initData.
		if(!inited){
			inited=initView();
		}
		
	}
	@Override
	public WindowPoint getPoint() {
		return this.point;
	}
	@Override
	public void setWindowPoint(WindowPoint point) {
		this.point=point;
	}
	public void showNextPage(){
		adsView.showNextPage();
	}
	
	/**
	 * Queues a long-press check after the system timeout. The saved attach count lets the check
	 * skip if the view was detached and reattached in the meantime.
	 */
	private void postCheckForLongClick() {
        longClick = false;
        if (mPendingCheckForLongPress == null) {
        	mPendingCheckForLongPress = new CheckForLongPress();
        }
        mPendingCheckForLongPress.rememberWindowAttachCount();
        postDelayed(mPendingCheckForLongPress,
        		ViewConfiguration.getLongPressTimeout());
	}
	
	class CheckForLongPress implements Runnable {
		  private int mOriginalWindowAttachCount;
	
	      @Override
	      public void run() {
	    	  // Fires only while attached, focused, in the same attach session, and not already
	    	  // handled.
	    	  if ((getParent() != null) && hasWindowFocus() && mOriginalWindowAttachCount == getWindowAttachCount() && !longClick) {	
	    		  if (performLongClick()) {
	    			  longClick = true;
	    		  }
	    	  }
	      }
	      public void rememberWindowAttachCount() {
	    	  mOriginalWindowAttachCount = getWindowAttachCount();
	      }
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
        // After a long click, exactly one event is intercepted, so the carousel does not also act
        // on that gesture.
        if (longClick) {
        	longClick=false;
        	return true;
        }else{
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.e("ACTION_DOWN", "ACTION_DOWN");
					startX = event.getX();
					startY = event.getY();
					startTime = System.currentTimeMillis();
					postCheckForLongClick();
					break;
				// MOVE, UP and CANCEL fall through to the same check.
				case MotionEvent.ACTION_MOVE:
					Log.e("ACTION_DOWN", "ACTION_MOVE");
				case MotionEvent.ACTION_UP:
					Log.e("ACTION_DOWN", "ACTION_UP");
				case MotionEvent.ACTION_CANCEL:
					Log.e("ACTION_DOWN", "ACTION_CANCLE");
					long endTime = System.currentTimeMillis() - startTime;
					float endX = Math.abs(event.getX() - startX);
					float enxY = Math.abs(event.getY() - startY);
					// startX and startY keep the touch origin; endX and enxY hold the distance moved.
					// Moving 10 px or more on either axis within the timeout cancels the pending
					// long press, and so does lifting the finger.
					if ((endTime <= ViewConfiguration.getLongPressTimeout()&& (endX >= 10 || enxY >= 10))
							|| event.getAction() == MotionEvent.ACTION_UP) {
						longClick = false;
						if (mPendingCheckForLongPress != null) {
							removeCallbacks(mPendingCheckForLongPress);
						}
					}
					break;
			}
			// Returns false so the carousel keeps receiving the touches.
			return false;
		}
	}
	
}
