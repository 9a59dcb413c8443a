/*
 * Reports each child's width from the array given at construction, or 0 when there is no array or
 * the index is past its end, and passes the height through unchanged.
 */
package com.evvinor.scrollmenu;

public class SizeCallbackForMain implements MyHorizontalScrollView.SizeCallback {
	int[] m_widths=null;
	
	public SizeCallbackForMain( int[] widths ) {
		m_widths = widths;
	}
	
	@Override
	public void onGlobalLayout() {
		
	}

	@Override
	public void getViewSize(int idx, int h, int[] dims) {
		
		if( m_widths!=null && idx<m_widths.length ){
			dims[0] = m_widths[idx];
		}
		else{
			dims[0] = 0;
		}
		dims[1] = h;		
	}
}
