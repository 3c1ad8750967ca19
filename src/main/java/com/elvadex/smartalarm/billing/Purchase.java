package com.elvadex.smartalarm.billing;

/**
 * An owned item, with the developer payload it was bought with.
 */
public class Purchase {
	private final String sku;
	/**
	 * Kept as given, for the buyer to compare with the payload it sent.
	 */
	private final String developerPayload;

	public Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
