package com.quanerex.inappbilling;

import java.util.HashMap;
import java.util.Map;

/**
 * What a store query returned: the details (price) of the products asked for, and the user's
 * purchases.
 */
public class ProductInventory {

	private final Map<String, SkuDetails> details = new HashMap<>();
	private final Map<String, PurchaseInfo> purchases = new HashMap<>();

	public boolean hasDetails(String sku) {
		return details.containsKey(sku);
	}

	/** null when the query returned no details for sku. */
	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	void addSkuDetails(SkuDetails skuDetails) {
		details.put(skuDetails.sku, skuDetails);
	}

	void addPurchase(PurchaseInfo purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	/**
	 * A product as the store lists it.
	 */
	public static class SkuDetails {

		private final String sku;
		private final String price;

		SkuDetails(String sku, String price) {
			this.sku = sku;
			this.price = price;
		}

		/** The price formatted by the store, currency included. */
		public String getPrice() {
			return price;
		}
	}
}
