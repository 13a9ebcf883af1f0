/*
 * Relative layout that locks a touch gesture to horizontal once it has moved more than 50 px
 * sideways while staying within 50 px vertically. From then until the next ACTION_DOWN, each move
 * is dispatched to the children with its Y reset to the down position.
 */
package com.ez08.module.qz17.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RefreshLayout extends RelativeLayout{
	public RefreshLayout(Context context) {
		super(context);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private boolean stopY = false;
	private float x;
	private float y;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopY = false;
			x = event.getX();
			y = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!stopY) {
				// Example: a down at (100, 200) and a move to (160, 220) give dx 60 and dy 20, so
				// the lock turns on. That move passes unchanged, and a later move to (200, 300) is
				// dispatched as (200, 200).
				stopY = Math.abs(event.getX() - x) > 50
						&& Math.abs(event.getY() - y) < 50 ? true : false;
			} else {
				event.setLocation(event.getX(), y);
			}
			break;

		default:
			break;
		}

		return super.dispatchTouchEvent(event);
	}
}
