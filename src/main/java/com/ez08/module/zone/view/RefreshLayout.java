/*
 * Relative layout that, once a gesture has moved sideways, keeps its children from seeing further
 * vertical movement.
 */
package com.ez08.module.zone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RefreshLayout extends RelativeLayout {
	private float x;
	private float y;
	private boolean stopY = false;
	public RefreshLayout(Context context) {
		super(context);
	}
	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public RefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reset on each down so every gesture is judged from its own start point.
			stopY = false;
			x = ev.getX();
			y = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a horizontal swipe is detected, pin the vertical position to the start
			if (!stopY) {
				// Example: a move of 60 px across and 20 px down sets stopY.
				stopY = Math.abs(ev.getX() - x) > 50 && Math.abs(ev.getY() - y) < 50;
			} else {
				// Rewrites the event in place, so children see only horizontal motion.
				ev.setLocation(ev.getX(), y);
			}
			break;
		}
		// Every event, rewritten or not, still goes to the children.
		return super.dispatchTouchEvent(ev);
	}
}
