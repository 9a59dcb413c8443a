// Stand-in for Google Play In-app Billing v3 sample IabResult; not the real library.
package com.android.vending.billing.util;

public class IabResult
{
	private final boolean m_bSuccess;

	IabResult(boolean success) { m_bSuccess = success; }

	public boolean isSuccess() { return m_bSuccess; }
	public boolean isFailure() { return !m_bSuccess; }
}
