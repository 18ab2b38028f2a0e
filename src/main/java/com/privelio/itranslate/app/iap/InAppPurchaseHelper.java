/*
 * Tracks whether the app counts as the pro version and tells listeners when that or the price
 * changes. One lazily created instance reads the cached pro flag and redeem code from preferences,
 * then starts the billing helper. Once setup succeeds, it queries the inventory for the single
 * product. Inventory results, finished purchases and redeem results all update the state through
 * setIsProVersion or setIsProVersionFromRedeemedCode. Those methods persist the state, notify
 * every listener and, when pro, broadcast "dismissInterstitialAd". isProVersion combines the
 * purchase flag with the redeem code, so either one alone is enough.
 */
package com.privelio.itranslate.app.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import crash.reporting.CrashReporter;
import com.facebook.appevents.AppEventsLogger;
import com.inappbilling.util.b_2;
import com.inappbilling.util.c;
import com.inappbilling.util.d;
import com.inappbilling.util.e;
import com.inappbilling.util.g;
import com.privelio.itranslate.app.AppInfo;
import com.privelio.itranslate.app.activities.BuyProInterstitialActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;

public class InAppPurchaseHelper {

    public interface OnIAPUpdateListener {
        /**
         * price comes from getPrice and is null until an inventory has loaded; isProVersion is the
         * combined purchase-or-code status.
         */
        void OnIAPUpdated(String price, boolean isProVersion);
    }

    private static String TAG = InAppPurchaseHelper.class.getName();

    /**
     * Built on the first getInstance call; killInstance sets it back to null so the next call
     * builds a new instance and reruns setup.
     */
    private static InAppPurchaseHelper mInstance = null;

    /**
     * A plain list: adding a listener twice means it is notified twice, and each one is called in
     * the order it was added.
     */
    private ArrayList<OnIAPUpdateListener> mOnIAPUpdateListeners = new ArrayList<>();
    private b_2 mHelper;
    /**
     * The context from the first getInstance call; contexts passed in later calls are ignored
     * while this instance lives.
     */
    private Context mContext;
    private boolean mIsProVersion = false;
    /**
     * Stays null until the first successful inventory query, so getPrice returns null before then.
     */
    private d mIAPInventory;
    private String mRedeemCode = null;

    /**
     * The context argument matters only when no instance exists yet.
     */
    public static InAppPurchaseHelper getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new InAppPurchaseHelper(context);
        }

        return mInstance;
    }

    public static void killInstance() {
        // Any exception is swallowed, including the NullPointerException when there is no
        // instance, so the call always ends with mInstance cleared and the listeners dropped with
        // it.
        try {
            mInstance.mHelper.a();
        } catch(Exception ignored) {

        }
        mInstance = null;
    }

    private InAppPurchaseHelper(Context context) {
        mContext = context;

        // Runs in the constructor so the cached pro state is readable at once, before billing
        // answers.
        setup(mContext);
    }

    private void setup(Context context) {
        // Read from preferences
        SharedPreferences prefs = context.getSharedPreferences("at.nk.tools.iTranslate_preferences",Context.MODE_PRIVATE);
        // Cached values give an immediate answer; a later inventory query overwrites
        // mIsProVersion.
        mIsProVersion = prefs.getBoolean(InAppPurchaseConstants.PreferenceKeyPro, false);
        mRedeemCode = prefs.getString(InAppPurchaseConstants.PreferenceKeyProRedeemed, null);

        // in-app purchase
        mHelper = new b_2(context, InAppPurchaseConstants.Base64EncodedPublicKey);

        mHelper.a(new b_2.b_3() {
            public void onIabSetupFinished(c result)
            {
                // When result.b() is false only a log is written, and the cached preference values
                // remain the whole pro state.
                if (!result.b())
                {
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                }
                else
                {
                    Log.d(TAG, "In-app Billing is set up OK");
                    loadIAPProducts();
                }
            }
        });
    }

    public String getRedeemCode() {
        return mRedeemCode;
    }

    /**
     * Starts an asynchronous inventory query for the single product identifier. A successful
     * result stores the inventory and sets the purchase flag. Each listener then gets two calls:
     * one from setIsProVersion, and one from the loop below when sku details exist. Exceptions
     * thrown inside the callback are logged there. Exceptions from starting the query are logged
     * by the outer catch.
     */
    public void loadIAPProducts(){

        ArrayList<String> additionalSkuList = new ArrayList<>();
        additionalSkuList.add(InAppPurchaseConstants.ProductIdentifier);
        try {
            mHelper.a(true, additionalSkuList, new b_2.c() {
                public void onQueryInventoryFinished(c result, d inventory) {
                    try {
                        // When result.c() is true the inventory, the flag and the listeners are
                        // all left as they were.
                        if (result.c()) {
                            Log.d(TAG,"Error listening inventory: " + result);
                        } else {
                            mIAPInventory = inventory;

                            e item = inventory.b(InAppPurchaseConstants.ProductIdentifier);
                            // Pro only when the product entry exists and its c() is 0; any other
                            // value resets the stored flag to false.
                            if ((item != null) && (item.c() == 0)) {
                                Log.i(TAG, "ITEM PURCHASED");
                                setIsProVersion(true);
                            } else {
                                Log.i(TAG, "ITEM NOT PURCHASED");
                                setIsProVersion(false);
                            }

                            // notify listeners
                            for(OnIAPUpdateListener listener : mOnIAPUpdateListeners) {
                                // Looked up inside the loop, so the same details are fetched once
                                // per listener; a listener is skipped when the details are null.
                                g skuDetails = inventory.a(InAppPurchaseConstants.ProductIdentifier);
                                if(skuDetails!=null) listener.OnIAPUpdated(skuDetails.b(), isProVersion());
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "ERROR: " + e.toString());
                    }
                }
            });
        }
        catch(Exception e) {
            Log.e(TAG,"Error with mHelper.queryInventoryAsync(): " + e.getMessage());
        }
    }

    /**
     * Passing false clears only the purchase flag; isProVersion can still return true through a
     * stored redeem code.
     */
    public void setIsProVersion(boolean isProVersion) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(
                "at.nk.tools.iTranslate_preferences"
                , Context.MODE_PRIVATE).edit();

        editor.putBoolean(InAppPurchaseConstants.PreferenceKeyPro, isProVersion);
        // apply writes to disk asynchronously, and the field below updates memory right away, so
        // later reads in this process see the new value at once.
        editor.apply();

        mIsProVersion = isProVersion;

        // notify listeners
        for(OnIAPUpdateListener listener : mOnIAPUpdateListeners) {
            // Listeners get the combined isProVersion, not the raw argument, plus whatever price
            // the current inventory gives.
            listener.OnIAPUpdated(getPrice(), isProVersion());
        }

        if(isProVersion) {
            // Sent only when pro, through the local broadcast manager, so only receivers
            // registered for "dismissInterstitialAd" in this app react.
            Intent intent = new Intent("dismissInterstitialAd");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * When isRedeemed is false the stored code is left untouched and only an empty edit is
     * applied; listeners are notified either way. The code is stored without a length check. For
     * example, a 10-character code is kept, but isProVersion ignores it because it is not 12
     * characters long.
     */
    public void setIsProVersionFromRedeemedCode(boolean isRedeemed, String code) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(
                "at.nk.tools.iTranslate_preferences"
                , Context.MODE_PRIVATE).edit();

        if(isRedeemed) {
            mRedeemCode = code;
            editor.putString(InAppPurchaseConstants.PreferenceKeyProRedeemed, code);

            Intent intent = new Intent("dismissInterstitialAd");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        editor.apply();

        // notify listeners
        for(OnIAPUpdateListener listener : mOnIAPUpdateListeners) {
            listener.OnIAPUpdated(getPrice(), isProVersion());
        }
    }

    /**
     * Only the purchase flag and the stored code's length are checked. Any 12-character string
     * counts, and an empty or null code counts as no code.
     */
    public boolean isProVersion() {
        boolean valid = false;

        if(mIsProVersion) {
            // IAP
            valid = true;
        } else if(mRedeemCode != null && mRedeemCode.length() == InAppPurchaseConstants.RedeemCodeLength) {
            // REDEEMED CODE
            valid = true;
        }

        return valid;
    }

    private void showInAppPurchaseFlow(Activity activity, b_2.a_2 listener) {
        // Starts the purchase flow with request code 10; the result comes back through the
        // activity and has to be passed to handleActivityResult.
        mHelper.a(activity, InAppPurchaseConstants.ProductIdentifier, 10, listener);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the activity result to the billing helper and returns its boolean unchanged.
        return mHelper.a(requestCode, resultCode, data);
    }

    public String getPrice() {
        String price;

        try {
            // Any exception, such as a null inventory before the first query or missing sku
            // details, ends in the catch and gives null.
            price = mIAPInventory.a(InAppPurchaseConstants.ProductIdentifier).b();
        } catch(Exception e) {
            Log.i(TAG, "Error: " + e.getMessage());
            price = null;
        }

        return price;
    }

    public void addOnIAPUpdateListener(OnIAPUpdateListener listener) {
        // Null listeners are ignored; remove drops only the first matching entry.
        if(listener != null) mOnIAPUpdateListeners.add(listener);
    }

    public void removeOnIAPUpdateListener(OnIAPUpdateListener listener) {
        if(listener != null) mOnIAPUpdateListeners.remove(listener);
    }


    public void showInterstitialAd(Activity activity) {
        Intent interstitialIntent = new Intent(activity, BuyProInterstitialActivity.class);
        // Request code 1; overridePendingTransition(0, 0) shows the interstitial with no
        // transition animation.
        activity.startActivityForResult(interstitialIntent, 1);
        activity.overridePendingTransition(0, 0);
    }

    public void showPurchaseSheet(Activity activity) {
        try {
            showInAppPurchaseFlow(activity, new b_2.a_2() {
                public void onIabPurchaseFinished(c result, e purchase) {
                    // When result.c() is true the pro state stays as it was; otherwise the
                    // purchase decides it.
                    if (result.c()) {
                        Log.d(TAG, "Error purchasing: " + result);
                    } else {
                        if ((purchase != null) && (purchase.c() == 0)) {

                            // The analytics logging has its own try so that a failure there still
                            // lets setIsProVersion(true) run below.
                            try {
                                if(AppInfo.appIdentifier == AppInfo.AppIdentifier.ITRANSLATEVOICE) {
                                    // The price string is parsed into currency text and value,
                                    // e.g. "$1,234.56" gives currency "$" and value 1234.56.
                                    // Currency.getInstance accepts only an ISO 4217 code such as
                                    // "USD", so any other currency text throws into the catch
                                    // below. A null price also ends there.
                                    Price iapPrice = Price.parsePrice(getPrice());

                                    Currency iOS8_currency = Currency.getInstance(iapPrice.currency);
                                    BigDecimal iOS8_price_decimal = new BigDecimal(iapPrice.value);

                                    AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                                    logger.logPurchase(iOS8_price_decimal, iOS8_currency);
                                }

                            } catch(Exception e) {
                                CrashReporter.logException(e);
                            }

                            setIsProVersion(true);
                        }
                        else {
                            // A successful result without a purchased entry (null, or c() not 0)
                            // clears the purchase flag.
                            setIsProVersion(false);
                        }
                        Log.d(TAG, "Success!");
                    }
                }
            });

        } catch(Exception e) {
            CrashReporter.logException(e);
        }
    }
}
