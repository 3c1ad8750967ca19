/*
 * Stand-in for the store's in-app billing service, which cannot be had here. It answers unpaid:
 * setup succeeds, the inventory owns nothing and every purchase flow fails. Only a test's own call
 * to answerPaid(true) makes a purchase flow succeed; the inventory then owns what was bought.
 */
package com.elvadex.smartalarm.billing;

import android.app.Activity;

public class IabHelper {
	private static boolean paid = false;
	private static Inventory owned = new Inventory();

	/** For tests only: whether purchase flows succeed from now on; either way nothing is owned. */
	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
		owned = new Inventory();
	}

	public void startSetup(IabSetupListener listener) {
		listener.onSetupFinished(new IabResult(0, "Setup successful"));
	}

	public void queryInventoryAsync(InventoryQueryListener listener) {
		listener.onInventoryLoaded(new IabResult(0, "Inventory refreshed"), owned);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, IabPurchaseListener listener,
			String payload) {
		if (!paid) {
			listener.onPurchaseFinished(new IabResult(3, "Billing service unavailable"), null);
			return;
		}
		Purchase purchase = new Purchase(sku, payload);
		owned.addPurchase(purchase);
		listener.onPurchaseFinished(new IabResult(0, "Purchase successful"), purchase);
	}
}
