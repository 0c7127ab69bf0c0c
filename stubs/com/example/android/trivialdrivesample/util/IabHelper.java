// Stand-in for the in-app billing helper, a store service that is not rebuilt here. It answers unpaid:
// the inventory holds no purchase and a purchase flow fails, unless a test has put the item in boughtByTest.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	/** Items that a test's own call marks bought; nothing in the app adds to it. */
	public static final Set<String> boughtByTest = new HashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Answers OK at once; the sample's helper binds the billing service and reports later,
		// possibly with a failure.
		listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
	}

	public void flagEndAsync() {
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		for (String sku : boughtByTest)
			inventory.purchases.put(sku, new Purchase(sku));
		// Calls back before returning, whereas the sample's helper queries on a worker thread.
		listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inventory);
	}

	/** The store answers later on the main looper, as the real flow does. */
	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (boughtByTest.contains(sku))
					listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Success"), new Purchase(sku));
				else
					listener.onIabPurchaseFinished(new IabResult(IabResult.USER_CANCELED, "Not paid"), null);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
