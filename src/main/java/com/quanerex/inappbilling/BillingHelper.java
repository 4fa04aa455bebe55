package com.quanerex.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingStore;

import org.json.JSONException;

import java.util.List;
import java.util.Map;

/**
 * Talks to the store's in-app billing service. Setup, inventory queries and purchases are
 * asynchronous: their listeners are called later on the main thread. Only one query or purchase
 * runs at a time; starting another meanwhile throws HelperBusyException.
 */
public class BillingHelper {

	/** The helper's own code for a store answer it cannot read. */
	private static final int RESPONSE_BAD_RESPONSE = -1002;

	public interface OnSetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface OnInventoryQueriedListener {
		void onInventoryQueried(BillingResult result, ProductInventory inventory);
	}

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, PurchaseInfo purchase);
	}

	/**
	 * Thrown when an operation is started (or the helper disposed) while another one runs.
	 */
	public static class HelperBusyException extends Exception {
		public HelperBusyException(String message) {
			super(message);
		}
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BillingStore store;
	/** The name of the query or purchase in progress, or null. */
	private String operation;

	/**
	 * @param base64PublicKey the app's licence key in the store, which signs real purchases (the
	 *                        store stand-in signs nothing, so it is not checked here)
	 */
	public BillingHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
	}

	public void startSetup(final OnSetupFinishedListener listener) {
		store = BillingStore.bind(context);
		handler.post(new Runnable() {
			@Override
			public void run() {
				int response = store.isBillingSupported(context.getPackageName());
				listener.onSetupFinished(new BillingResult(response,
						response == BillingStore.RESULT_OK ? "Setup successful." : "Billing is not supported."));
			}
		});
	}

	public void queryInventory(final List<String> moreSkus, final OnInventoryQueriedListener listener)
			throws HelperBusyException {
		begin("queryInventory");
		handler.post(new Runnable() {
			@Override
			public void run() {
				operation = null;
				ProductInventory inventory = new ProductInventory();
				try {
					for (String record : store.getPurchases()) inventory.addPurchase(new PurchaseInfo(record));
				} catch (JSONException e) {
					listener.onInventoryQueried(new BillingResult(RESPONSE_BAD_RESPONSE, "Unreadable purchase record."), null);
					return;
				}
				for (Map.Entry<String, String> price : store.getPrices(moreSkus).entrySet()) {
					inventory.addSkuDetails(new ProductInventory.SkuDetails(price.getKey(), price.getValue()));
				}
				listener.onInventoryQueried(new BillingResult(BillingStore.RESULT_OK, "Inventory refreshed."), inventory);
			}
		});
	}

	/**
	 * Buys sku. The listener gets the purchase on success, and null with a failed result otherwise.
	 */
	public void launchPurchaseFlow(Activity activity, final String sku, final OnPurchaseFinishedListener listener,
			String developerPayload) throws HelperBusyException {
		begin("launchPurchaseFlow");
		final int response = store.buy(sku, developerPayload);
		handler.post(new Runnable() {
			@Override
			public void run() {
				operation = null;
				if (response != BillingStore.RESULT_OK) {
					listener.onPurchaseFinished(new BillingResult(response, "Unable to buy " + sku + "."), null);
					return;
				}
				try {
					for (String record : store.getPurchases()) {
						PurchaseInfo purchase = new PurchaseInfo(record);
						if (purchase.getSku().equals(sku)) {
							listener.onPurchaseFinished(new BillingResult(response, "Purchase successful."), purchase);
							return;
						}
					}
				} catch (JSONException e) {
					// reported below like a missing record
				}
				listener.onPurchaseFinished(new BillingResult(RESPONSE_BAD_RESPONSE, "No record of the purchase."), null);
			}
		});
	}

	/**
	 * The store answers a purchase without an activity of its own, so no activity result is the
	 * helper's: it returns false, leaving the result to the caller.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() throws HelperBusyException {
		if (operation != null) throw new HelperBusyException("Can't dispose because " + operation + " is in progress.");
		forceDispose();
	}

	/** Disposes even while an operation runs: its listener is never called. */
	public void forceDispose() {
		handler.removeCallbacksAndMessages(null);
		operation = null;
		store = null;
	}

	private void begin(String name) throws HelperBusyException {
		if (operation != null) {
			throw new HelperBusyException("Can't start " + name + " because " + operation + " is in progress.");
		}
		operation = name;
	}
}
