/*
 * Touch listener that feeds every event to a GestureDetector and reports mostly horizontal flings
 * and single taps through three empty hooks for subclasses to override. onTouch returns the
 * detector's result, so an event counts as consumed whenever the detector handled it.
 */
package com.evvinor.lib;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns horizontal flings into onSwipeRight/onSwipeLeft and a single tap into onJustTouched.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
	/**
	 * Compared with raw pixel distance and pixels-per-second velocity; neither is scaled for
	 * screen density.
	 */
	private static final int SWIPE_THRESHOLD = 50;
	private static final int SWIPE_VELOCITY_THRESHOLD = 50;

	private final GestureDetector m_detector;

	public OnSwipeTouchListener(Context ctx) {
		m_detector = new GestureDetector(ctx, new GestureListener());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return m_detector.onTouchEvent(event);
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// true so the rest of the gesture arrives
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			onJustTouched();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The first event can be null, and such a fling is ignored.
			if (e1 == null || e2 == null) return false;
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			// Counts only when the move is more across than up or down. For example, dx 80, dy 30
			// and speed 200 give a right swipe, while dx 80 with dy 90 returns false.
			if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SWIPE_THRESHOLD
					&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
				if (dx > 0)
					onSwipeRight();
				else
					onSwipeLeft();
				return true;
			}
			return false;
		}
	}

	public void onSwipeRight() {
	}

	public void onSwipeLeft() {
	}

	public void onJustTouched() {
	}
}
