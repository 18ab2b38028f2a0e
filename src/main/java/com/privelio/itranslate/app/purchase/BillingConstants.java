/*
 * Holds the shared billing values: the pro item's store SKU, the exact coupon code length, and the
 * preference keys for purchase and redeem state.
 */
package com.privelio.itranslate.app.purchase;

public class BillingConstants {
    public static String LICENSE_PUBLIC_KEY = "YOUR_BASE64_ENCODED_LICENSE_PUBLIC_KEY";
    public static String PRO_SKU = "com.sonico.itranslatevoiceandroid.pro";
    public static int CODE_LENGTH = 12;

    public static String PREF_PURCHASED_KEY = "com.sonico.itranslatevoiceandroid.pro";
    public static String PREF_REDEEM_CODE_KEY = "com.sonico.itranslatevoiceandroid.pro_redeemed";
}
