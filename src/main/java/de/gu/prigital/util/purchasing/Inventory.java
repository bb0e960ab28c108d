package de.gu.prigital.util.purchasing;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned products and the queried product details of one inventory query.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    /** The details of the product, or null if they were not queried or the store has none. */
    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

    /** True if the product is owned. */
    public boolean hasPurchase(String sku) { return sku != null && mPurchaseMap.containsKey(sku); }

    void addSkuDetails(SkuDetails details) { mSkuMap.put(details.getSku(), details); }

    void addPurchase(Purchase purchase) { mPurchaseMap.put(purchase.getSku(), purchase); }
}
