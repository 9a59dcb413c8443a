// Stand-in for Google Play In-app Billing v3 sample IabHelper; not the real library.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper
{
	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }

	// Only a test's own call sets this; null means nothing owned.
	private static String m_ownedSkuForTest = null;

	public static void setOwnedSkuForTest(String sku) { m_ownedSkuForTest = sku; }

	public IabHelper(Context ctx, String base64PublicKey) { }

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		listener.onIabSetupFinished(new IabResult(true));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		listener.onQueryInventoryFinished(new IabResult(true), new Inventory(m_ownedSkuForTest));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		// No store here: every purchase fails.
		if (listener != null)
			listener.onIabPurchaseFinished(new IabResult(false), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
