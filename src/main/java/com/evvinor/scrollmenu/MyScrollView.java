/*
 * Detects when scrolling has come to rest by sampling getScrollY() every 100 ms after
 * startScrollerTask(). The listener fires once two consecutive samples match, and clearing the
 * running flag then allows a new poll to start.
 */
package com.evvinor.scrollmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	private static final String TAG="MyScrollView";
	
	public interface OnScrollStoppedListener {
		void onScrollStopped();
	}

	private OnScrollStoppedListener onScrollStoppedListener;
	private int initialPosition;
	private int newCheck = 100;
	private boolean m_bRunning=false;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
		onScrollStoppedListener = listener;
	}

	public void startScrollerTask() {
		// Calls are ignored while a poll is pending, so only one poll chain runs at a time.
		if( m_bRunning ) return;
		
		initialPosition = getScrollY();
		postDelayed(scrollerTask, newCheck);
		m_bRunning=true;
	}

	// Polls the scroll position until it stops changing
	private Runnable scrollerTask = new Runnable() {
		public void run() {

			int newPosition = getScrollY();
			
			if (initialPosition == newPosition) {
				if (onScrollStoppedListener != null) {
					onScrollStoppedListener.onScrollStopped();
				}
				m_bRunning=false;
			} else {
				initialPosition = getScrollY();
				MyScrollView.this.postDelayed(scrollerTask, newCheck);
			}
		}
	};
}
