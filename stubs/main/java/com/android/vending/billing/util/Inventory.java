// Stand-in for Google Play In-app Billing v3 sample Inventory; not the real library.
package com.android.vending.billing.util;

public class Inventory
{
	private final String m_ownedSku;

	Inventory(String ownedSku) { m_ownedSku = ownedSku; }

	public boolean hasPurchase(String sku) { return sku != null && sku.equals(m_ownedSku); }
}
