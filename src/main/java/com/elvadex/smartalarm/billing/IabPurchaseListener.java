package com.elvadex.smartalarm.billing;

/**
 * Called when a purchase flow ends; purchase is null on failure.
 */
public interface IabPurchaseListener {
	/**
	 * Check result first; purchase is only meaningful when result.isSuccess().
	 */
	void onPurchaseFinished(IabResult result, Purchase purchase);
}
