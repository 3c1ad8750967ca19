package com.elvadex.smartalarm.billing;

/**
 * Called with the owned items when an inventory query ends.
 */
public interface InventoryQueryListener {
	/**
	 * inventory.getPurchase returns null for any sku not among the owned items.
	 */
	void onInventoryLoaded(IabResult result, Inventory inventory);
}
