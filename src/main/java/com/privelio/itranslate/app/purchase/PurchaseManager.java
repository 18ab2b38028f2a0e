package com.privelio.itranslate.app.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import crash.reporting.CrashReporter;
import com.facebook.appevents.AppEventsLogger;
import com.inappbilling.util.IabHelper;
import com.inappbilling.util.IabResult;
import com.inappbilling.util.Inventory;
import com.inappbilling.util.Purchase;
import com.inappbilling.util.SkuDetails;
import com.privelio.itranslate.app.AppFlavor;
import com.privelio.itranslate.app.activities.BuyProInterstitialActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;

/**
 * Class for managing application purchases using in-app billing
 */
public class PurchaseManager {

    private static PurchaseManager instance = null;

    private IabHelper helper;
    private Inventory inventory;

    private static String TAG = PurchaseManager.class.getName();

    private ArrayList<PurchaseListener> listeners = new ArrayList<>();

    private boolean purchased = false;
    private String redeemCode = null;

    private Context context = null;

    /*
     * Interface for purchase changed callback
     */
    public interface PurchaseListener {
        void onPurchaseChanged(String token, boolean unlocked);
    }

    /**
     * Purchase manager constructor
     *
     * @param ctx application context
     */
    private PurchaseManager(Context ctx) {

        this.context = ctx;

        initBilling(ctx);
    }

    /**
     * Retrieve an instance of the purchase manager
     *
     * @param ctx application context
     * @return the shared purchase manager
     */
    public static PurchaseManager getInstance(Context ctx) {

        if (instance == null) {

            instance = new PurchaseManager(ctx);
        }

        return instance;
    }

    /**
     * Cleanup purchase manager
     */
    public static void destroy() {

        try {

            instance.helper.dispose();
        } catch (Exception e) {
        }

        instance = null;
    }

    /**
     * Initialize in-app-billing and check purchase state & code redeem state
     *
     * @param ctx application context
     */
    private void initBilling(Context ctx) {

        SharedPreferences settings = ctx.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);

        purchased = settings.getBoolean(BillingConstants.PREF_PURCHASED_KEY, false);
        redeemCode = settings.getString(BillingConstants.PREF_REDEEM_CODE_KEY, null);

        helper = new IabHelper(ctx, BillingConstants.LICENSE_PUBLIC_KEY);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                } else {
                    Log.d(TAG, "In-app Billing is set up OK");

                    queryPurchases();
                }
            }
        });
    }

    /**
     * Returns redeemed coupon code
     *
     * @return the redeemed code, or null if none was stored
     */
    public String getRedeemCode() {

        return this.redeemCode;
    }

    /**
     * Queries the inventory for the pro item and updates the purchase state
     */
    public void queryPurchases() {

        final ArrayList<String> additionalSkuList = new ArrayList<>();
        additionalSkuList.add(BillingConstants.PRO_SKU);

        try {
            helper.queryInventoryAsync(true, additionalSkuList, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    try {
                        if (result.isFailure()) {
                            Log.d(TAG, "Error listening inventory: " + result);
                        } else {

                            inventory = inv;

                            Purchase prod = inventory.getPurchase(BillingConstants.PRO_SKU);

                            if ((prod != null) && (prod.getPurchaseState() == 0)) {
                                Log.i(TAG, "ITEM PURCHASED");
                                setPurchased(true);
                            } else {
                                Log.i(TAG, "ITEM NOT PURCHASED");
                                setPurchased(false);
                            }

                            for (PurchaseListener listener : listeners) {
                                SkuDetails skuDetails = inventory.getSkuDetails(BillingConstants.PRO_SKU);
                                if (skuDetails != null) {
                                    listener.onPurchaseChanged(skuDetails.getPrice(), isProUnlocked());
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "ERROR: " + ex.toString());
                    }
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "Error with mHelper.queryInventoryAsync(): " + ex.getMessage());
        }
    }

    /**
     * Checks whether either pro or redeemed code state is unlocked
     *
     * @return true if pro was purchased or a valid code was redeemed
     */
    public boolean isProUnlocked() {

        if (purchased) {
            return true;
        }

        if ((redeemCode != null) && (redeemCode.length() == BillingConstants.CODE_LENGTH)) {
            return true;
        }

        return false;
    }

    /**
     * Change purchase state
     *
     * @param state state to set
     */
    public void setPurchased(boolean state) {

        SharedPreferences settings = context.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(BillingConstants.PREF_PURCHASED_KEY, state);
        editor.apply();

        this.purchased = state;

        for (PurchaseListener listener : listeners) {
            listener.onPurchaseChanged(getPurchaseToken(), isProUnlocked());
        }

        if (state) {
            Intent i = new Intent("dismissInterstitialAd");
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }
    }

    /**
     * Change redeemed code state
     *
     * @param state    redeem state
     * @param redeemed redeemed code
     */
    public void saveRedeemCode(boolean state, String redeemed) {

        SharedPreferences settings = context.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (state) {
            this.redeemCode = redeemed;
            editor.putString(BillingConstants.PREF_REDEEM_CODE_KEY, redeemed);

            Intent i = new Intent("dismissInterstitialAd");
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }

        editor.apply();

        for (PurchaseListener listener : listeners) {
            listener.onPurchaseChanged(getPurchaseToken(), isProUnlocked());
        }
    }

    /**
     * Launch pro purchase flow
     *
     * @param parent activity
     * @param clb    call-back to handle in-app-billing updates
     */
    private void launchPurchaseFlow(Activity parent, IabHelper.OnIabPurchaseFinishedListener clb) {

        helper.launchPurchaseFlow(parent, BillingConstants.PRO_SKU, 10, clb);
    }

    /**
     * Handle callback of in-app-billing
     *
     * @param requestCode request code
     * @param resultCode  result code
     * @param data        data
     * @return whether the billing helper handled the result
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Retrieve the price of the pro item as reported by the store
     *
     * @return the price string, or null if the inventory is not available
     */
    public String getPurchaseToken() {

        String purchaseToken = null;

        try {
            purchaseToken = inventory.getSkuDetails(BillingConstants.PRO_SKU).getPrice();
        } catch (Exception ex) {
            Log.i(TAG, "Error: " + ex.getMessage());
        }

        return purchaseToken;
    }

    /**
     * Add listener to {@link PurchaseManager}
     *
     * @param listener listener to add
     */
    public void addListener(PurchaseListener listener) {

        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Remove listener from {@link PurchaseManager}
     *
     * @param listener listener to remove
     */
    public void removeListener(PurchaseListener listener) {

        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Shows buy pro interstitial
     *
     * @param activity activity
     */
    public void showProInterstitial(Activity activity) {

        Intent buyProInterstitial = new Intent(activity, BuyProInterstitialActivity.class);
        activity.startActivityForResult(buyProInterstitial, 1);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Starts in-app-billing and when in-app-billing is finished tracks the purchase
     * with Facebook app events
     *
     * @param activity activity
     */
    public void purchasePro(final Activity activity) {

        try {

            launchPurchaseFlow(activity, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {

                    if (result.isFailure()) {

                        Log.d(TAG, "Error purchasing: " + result);
                    } else {

                        if ((info != null) && (info.getPurchaseState() == 0)) {

                            // track purchase in facebook
                            try {

                                if (AppFlavor.currentFlavor == AppFlavor.Flavor.ITRANSLATEVOICE) {
                                    Price price = Price.parse(getPurchaseToken());
                                    Currency currency = Currency.getInstance(price.currency);
                                    BigDecimal transactionAmount = new BigDecimal(price.amount);

                                    AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                    logger.logPurchase(transactionAmount, currency);
                                }
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }

                            setPurchased(true);
                        } else {

                            setPurchased(false);
                        }

                        Log.d(TAG, "Success!");
                    }
                }
            });
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }
}
