/*
 * Keeps one process-wide in-app billing helper and a cached flag that says whether the licence
 * product has been bought. init creates and sets up the helper on first use, and the setup
 * callback calls init again so that the second pass queries the inventory. result stores each
 * outcome of init in m_bLicensed and hands it to the listener, if one was given. initiatePurchase
 * follows the same set-up-then-retry pattern before it starts the purchase flow.
 * handleActivityResult must receive the calling activity's result data so the helper can finish
 * that flow. isLicensed only reads the cached flag.
 */
package com.uc.prjcmn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

public class LicensingMgr
{
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final String SKU_LICENSED = "com.evvinor.baby.license";
	
	/**
	 * Cached answer; it stays false until an inventory query or a purchase succeeds.
	 */
	private static boolean			m_bLicensed = false;

	public static interface LicensingCheckListener
	{
		public void licensingCheckDone(boolean b);
	}

	/**
	 * Common exit for every outcome of init: it updates the cached flag before calling the
	 * listener, so a listener that reads isLicensed sees the new value.
	 */
	private static void result(LicensingCheckListener cb, boolean b)
	{
		m_bLicensed =  b;
		if(cb != null)
		{
			cb.licensingCheckDone(b);
		}
	}
	//==================================
	//	for IAB
	//==================================
	private static IabHelper mHelper;

	private static void init(final Context ctx, final LicensingCheckListener cb)
	{
	    if(mHelper == null)
	    {
	    	// The key is the app-specific public key from the Google Play developer console.
	    	mHelper = new IabHelper(ctx, BASE64_PUBLIC_KEY);
	    	
	        // The setup callback re-enters init, and because mHelper is now set, that call takes
	        // the inventory branch.
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
	        {
	        	
	            public void onIabSetupFinished(IabResult result) 
	            {
	                if(!result.isSuccess())
	                {
	                    // Oh noes, there was a problem.
	                    Toast.makeText(ctx, "Error initializing in-app billing", Toast.LENGTH_LONG).show();
	                    result(cb, false);
	                }
	                else
	                	init(ctx, cb);
	            }
	        });
	    }
	    else
	    {
	    	mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() 
	        {
	            public void onQueryInventoryFinished(IabResult result, Inventory inv) 
	            {
	                if(result.isFailure())	                
	                {
	                    // handle error
	                    Toast.makeText(ctx, "Error querying inventory", Toast.LENGTH_LONG).show();
	                    result(cb, false);
	                    return;
	                }

	                // Licensed exactly when the returned inventory contains a purchase of
	                // SKU_LICENSED.
	                result(cb, inv.hasPurchase(SKU_LICENSED));
	      	    }
	        });
	    }
	}
	
    public static void         init(Context ctx)
    {
    	init(ctx, null);
    }
	
    /**
     * Throws IllegalStateException until init or initiatePurchase has created the helper; after
     * that it returns the cached flag, which can still be false while a query is running.
     */
    public static boolean      isLicensed() throws IllegalStateException
    {
    	if(mHelper == null)
    	{
    		throw new IllegalStateException();
    	}
    	return m_bLicensed;
    }
    
    public static void         isLicensedAsync(Context ctx, LicensingCheckListener cb)
    {
    	init(ctx, cb);
    }
    
    public static void         initiatePurchase(final Activity ctx)
    {
    	if(mHelper == null)
    	{
        	mHelper = new IabHelper(ctx, BASE64_PUBLIC_KEY);
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
	        {
	        	
	            public void onIabSetupFinished(IabResult result) 
	            {
	                if(!result.isSuccess())
	                {
	                    // Oh noes, there was a problem.
	                    Toast.makeText(ctx, "Error initializing in-app billing", Toast.LENGTH_LONG).show();
	                }
	                else
	                	initiatePurchase(ctx);
	            }
	        });    		
    	}
    	else
    	{
    		String payload = "empty";

    		// On success only the cached flag is set; unlike init, no listener is notified, and on
    		// failure the flag is left as it was.
    		mHelper.launchPurchaseFlow(ctx, SKU_LICENSED, 12345, new IabHelper.OnIabPurchaseFinishedListener() 
    		{
    	    	public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
    	    	{
    	    	    if (result.isFailure()) 
    	    	    {
    	    	    	Toast.makeText(ctx, "Error purchasing", Toast.LENGTH_LONG).show();
    	    	        // Handle error
    	    	        return;
    	    	    }
    	    	    else
    	    	    {
    	    	    	m_bLicensed = true;
    	    	    }
    	    	}
    	    }, payload);
    		
    	}
    }

    /**
     * Returns false when no helper exists yet; otherwise it returns the helper's own answer about
     * whether it handled this result.
     */
    public static boolean      handleActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Pass on the activity result to the helper for handling
    	if(mHelper == null)
    		return false;
    	return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

}
