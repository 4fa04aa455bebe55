/*
 * Reads one purchase from the store's JSON record into fixed fields that the getters return.
 * BillingHelper builds one per record and matches purchases by getSku.
 */
package com.quanerex.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the store's JSON record of it.
 */
public class PurchaseInfo {

	private final String sku;
	private final String orderId;
	private final long purchaseTime;
	private final String developerPayload;

	public PurchaseInfo(String json) throws JSONException {
		JSONObject record = new JSONObject(json);
		// Only productId is required: getString throws JSONException when it is missing, while the
		// optional fields read as an empty string or 0.
		sku = record.getString("productId");
		orderId = record.optString("orderId");
		purchaseTime = record.optLong("purchaseTime");
		developerPayload = record.optString("developerPayload");
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
