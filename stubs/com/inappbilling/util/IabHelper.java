package com.inappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the in-app billing helper of the store, which can't be had here. Setup succeeds, the
 * inventory holds the requested products with a price and no purchase (unpaid), and a purchase flow
 * reports failure. Only a test's own call to {@link #setPurchaseCompletesForTest(boolean)} makes a
 * purchase flow succeed, after which the inventory holds that purchase. Listeners are called on the
 * main looper, as the store's service answers.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String STAND_IN_PRICE = "$4.99";

    private static boolean purchaseCompletes;
    private static final Inventory purchases = new Inventory();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int pendingRequestCode = -1;
    private String pendingSku;
    private OnIabPurchaseFinishedListener pendingListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Test-only: whether the next purchase flows complete with a purchase (default: they fail). */
    public static void setPurchaseCompletesForTest(boolean completes) {
        purchaseCompletes = completes;
        if (!completes) {
            purchases.clear();
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        for (String sku : moreSkus) {
            if (querySkuDetails) {
                inventory.addSkuDetails(new SkuDetails(sku, STAND_IN_PRICE));
            }
            if (purchases.hasPurchase(sku)) {
                inventory.addPurchase(purchases.getPurchase(sku));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** Starts the flow; its answer comes through {@link #handleActivityResult}, as the store's screen returns. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        pendingRequestCode = requestCode;
        pendingSku = sku;
        pendingListener = listener;
        activity.startActivityForResult(new Intent("com.inappbilling.PURCHASE").putExtra("sku", sku), requestCode);
    }

    public void dispose() {
        pendingListener = null;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != pendingRequestCode || pendingListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = pendingListener;
        pendingListener = null;
        if (purchaseCompletes && resultCode == Activity.RESULT_OK) {
            Purchase purchase = new Purchase(pendingSku, 0);
            purchases.addPurchase(purchase);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
        return true;
    }
}
