// Stand-in for the Play Store's in-app billing service (com.android.vending), which cannot run here.
// It answers like a store where the user has paid for nothing: billing is supported, the catalogue
// lists this app's products with their prices, there are no purchases, and a purchase flow ends in
// failure. Purchases it reports are only those a test records with recordPurchase.
package com.android.vending.billing;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingStore {

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    /** The products this app lists in the store, with their prices. */
    private static final Map<String, String> CATALOGUE = new HashMap<>();
    static {
        CATALOGUE.put("theme_night_plus", "$0.99");
    }

    /** The user's purchases: one JSON record per SKU. */
    private static final String PURCHASES = "billing_store_stand_in_purchases";

    private final Context context;

    private BillingStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BillingStore bind(Context context) {
        return new BillingStore(context);
    }

    public int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    /** The price of each requested SKU that the catalogue lists. */
    public Map<String, String> getPrices(List<String> skus) {
        Map<String, String> prices = new HashMap<>();
        for (String sku : skus) {
            if (CATALOGUE.containsKey(sku)) prices.put(sku, CATALOGUE.get(sku));
        }
        return prices;
    }

    /** The JSON records of the purchases (productId, orderId, purchaseTime, developerPayload). */
    public List<String> getPurchases() {
        List<String> purchases = new ArrayList<>();
        for (Object record : purchases(context).getAll().values()) purchases.add((String) record);
        return purchases;
    }

    /**
     * Starts a purchase. No payment can be taken here, so the flow ends in failure: an owned item
     * answers ITEM_ALREADY_OWNED, an unlisted one ITEM_UNAVAILABLE, any other BILLING_UNAVAILABLE.
     */
    public int buy(String sku, String developerPayload) {
        if (purchases(context).contains(sku)) return RESULT_ITEM_ALREADY_OWNED;
        if (!CATALOGUE.containsKey(sku)) return RESULT_ITEM_UNAVAILABLE;
        return RESULT_BILLING_UNAVAILABLE;
    }

    /** For tests only: records that the user bought sku. */
    public static void recordPurchase(Context context, String sku) {
        try {
            JSONObject record = new JSONObject();
            record.put("productId", sku);
            record.put("orderId", "STAND-IN." + sku);
            record.put("purchaseTime", System.currentTimeMillis());
            record.put("developerPayload", "");
            purchases(context).edit().putString(sku, record.toString()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences purchases(Context context) {
        return context.getSharedPreferences(PURCHASES, Context.MODE_PRIVATE);
    }
}
