package com.evvinor.scrollmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal pager of three pages (0 left menu, 1 app, 2 right menu). The user does not drag it;
 * pages change only through setPosToView.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface SizeCallback {
		void onGlobalLayout();
		void getViewSize(int idx, int h, int[] dims);
	}

	private int m_nViewIdx = 0;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Adds the children to the inner LinearLayout with the callback's widths, then on the first
	 * global layout gives them the measured height and shows page scrollToViewIdx.
	 */
	public void initViews(final View[] children, final int scrollToViewIdx, final SizeCallback sizeCallback) {
		final ViewGroup parent = (ViewGroup) getChildAt(0);
		final int[] dims = new int[2];
		for (int i = 0; i < children.length; i++) {
			sizeCallback.getViewSize(i, LinearLayout.LayoutParams.MATCH_PARENT, dims);
			parent.addView(children[i], new LinearLayout.LayoutParams(dims[0], LinearLayout.LayoutParams.MATCH_PARENT));
		}
		m_nViewIdx = scrollToViewIdx;

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int h = getMeasuredHeight();
				if (h <= 0) return;
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				sizeCallback.onGlobalLayout();
				for (int i = 0; i < children.length; i++) {
					sizeCallback.getViewSize(i, h, dims);
					ViewGroup.LayoutParams lp = children[i].getLayoutParams();
					lp.width = dims[0];
					lp.height = dims[1];
					children[i].setLayoutParams(lp);
				}
				// Scroll after the new sizes are laid out.
				post(new Runnable() {
					public void run() {
						setPosToView(m_nViewIdx, false);
					}
				});
			}
		});
	}

	/** The page shown: 0 left menu, 1 app, 2 right menu. */
	public int getViewIdx() {
		return m_nViewIdx;
	}

	public void setPosToView(int idx, boolean smooth) {
		m_nViewIdx = idx;
		ViewGroup parent = (ViewGroup) getChildAt(0);
		int x = 0;
		if (idx == 1 && parent.getChildCount() > 0) {
			x = parent.getChildAt(0).getLayoutParams().width;
		} else if (idx >= 2) {
			x = Math.max(0, parent.getWidth() - getWidth());
		}
		if (smooth)
			smoothScrollTo(x, 0);
		else
			scrollTo(x, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
