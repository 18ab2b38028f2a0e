package com.inappbilling.util;

/**
 * Stand-in for a store product's details (see {@link IabHelper}): its id and its price as the store shows it.
 */
public class SkuDetails {

    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
