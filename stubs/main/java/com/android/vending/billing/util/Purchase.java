// Stand-in for Google Play In-app Billing v3 sample Purchase; not the real library.
package com.android.vending.billing.util;

// The stand-in never completes a purchase, so no instance is ever made.
public class Purchase
{
}
