package com.evvinor.lib;

/**
 * Screen values for scaling layouts designed at baseDpi.
 */
public class LayoutLib {
	public int m_nBaseDpi;
	public int m_nDpi;
	public float m_fXZ;
	public float m_fYZ;
	public float m_fDensity;

	public LayoutLib(int baseDpi, int dpi, float xZ, float yZ, float density) {
		m_nBaseDpi = baseDpi;
		m_nDpi = dpi;
		m_fXZ = xZ;
		m_fYZ = yZ;
		m_fDensity = density;
	}
}
