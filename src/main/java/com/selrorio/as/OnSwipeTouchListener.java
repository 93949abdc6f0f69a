/*
 * Subclasses override the four onSwipe hooks. onTouch passes each event to a GestureDetector, and
 * its inner listener compares where the fling starts and ends, then calls at most one hook and
 * returns that hook's result.
 */
package com.selrorio.as;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * Turns a fling into onSwipeLeft/Right/Top/Bottom, along its longer axis. Every event is left
 * unconsumed, so the view's onTouchEvent still receives taps.
 */
public class OnSwipeTouchListener implements OnTouchListener {
	/**
	 * Both limits are raw numbers: distance in pixels and fling speed in pixels per second, with
	 * no scaling for screen density.
	 */
	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	@SuppressWarnings("deprecation")
	private final GestureDetector gestureDetector = new GestureDetector(new GestureListener());

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return false;
	}

	public boolean onSwipeRight() {
		return false;
	}

	public boolean onSwipeLeft() {
		return false;
	}

	public boolean onSwipeTop() {
		return false;
	}

	public boolean onSwipeBottom() {
		return false;
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Without the down event no distance can be measured, so the fling is ignored.
			if (e1 == null)
				return false;
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();
			// A tie between the axes goes to the vertical branch. For example, a fast fling of 150
			// across and 150 down calls onSwipeBottom.
			if (Math.abs(diffX) > Math.abs(diffY)) {
				if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
					return diffX > 0 ? onSwipeRight() : onSwipeLeft();
			} else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
				return diffY > 0 ? onSwipeBottom() : onSwipeTop();
			}
			return false;
		}
	}
}
