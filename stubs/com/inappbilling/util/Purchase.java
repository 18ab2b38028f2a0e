package com.inappbilling.util;

/**
 * Stand-in for a store purchase (see {@link IabHelper}); state 0 means purchased.
 */
public class Purchase {

    private final String sku;
    private final int purchaseState;

    public Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
