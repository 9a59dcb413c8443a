/*
 * Plain holder for one list row's icon resource, title, description and checked flag, all public
 * and set by the constructor.
 */
package com.evvinor.info;

/**
 * One row of a UIListAdapter list.
 */
public class UIListItemInfo {
	public int m_nIconRes;
	public String m_strTitle;
	public String m_strDesc;
	public boolean m_bChecked;

	public UIListItemInfo(int iconRes, String title, String desc, boolean checked) {
		m_nIconRes = iconRes;
		m_strTitle = title;
		m_strDesc = desc;
		m_bChecked = checked;
	}
}
