package com.elvadex.smartalarm.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by sku.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		// Keyed by sku, so a second purchase of the same sku replaces the first.
		purchases.put(purchase.getSku(), purchase);
	}

	/** The owned purchase of this sku, or null. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
