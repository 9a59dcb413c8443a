/*
 * Click handler that toggles one side menu of a MyHorizontalScrollView. A click while page 1 shows
 * makes the menu visible and smooth-scrolls to the menu's page; a click on any other page scrolls
 * back to page 1. In both cases the optional callback learns which of the two happened.
 */
package com.evvinor.scrollmenu;

import android.view.View;

/**
 * Opens or closes one side menu of a MyHorizontalScrollView; page 1 is the app.
 */
public class ClickListenerForScrolling implements View.OnClickListener {

	public interface CallbackEvent {
		void callbackMethod(boolean opened);
	}

	private MyHorizontalScrollView m_scrollView;
	private View m_menu;
	private int m_nMenuIdx;
	private CallbackEvent m_cbOnMenuOpened;

	public ClickListenerForScrolling(MyHorizontalScrollView scrollView, View menu, int menuIdx) {
		m_scrollView = scrollView;
		m_menu = menu;
		m_nMenuIdx = menuIdx;
	}

	public void setCbOnMenuOpened(CallbackEvent cb) {
		m_cbOnMenuOpened = cb;
	}

	@Override
	public void onClick(View v) {
		if (m_scrollView.getViewIdx() == 1)
			open();
		else
			close();
	}

	public void open() {
		m_menu.setVisibility(View.VISIBLE);
		m_scrollView.setPosToView(m_nMenuIdx, true);
		if (m_cbOnMenuOpened != null)
			m_cbOnMenuOpened.callbackMethod(true);
	}

	public void close() {
		// Closing only scrolls: m_menu is not hidden, so it stays VISIBLE after the menu closes.
		m_scrollView.setPosToView(1, true);
		if (m_cbOnMenuOpened != null)
			m_cbOnMenuOpened.callbackMethod(false);
	}
}
