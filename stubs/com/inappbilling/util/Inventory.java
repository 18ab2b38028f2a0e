/*
 * Holds product details and purchases in maps keyed by product id; clear() empties only the
 * purchases.
 */
package com.inappbilling.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the store's inventory (see {@link IabHelper}): products with their details and purchases.
 */
public class Inventory {

    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }

    void clear() {
        purchaseMap.clear();
    }
}
