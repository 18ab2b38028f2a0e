/*
 * Static helpers used across the app. They cover MD5 hashing to lowercase hex for request
 * signatures, dp and pixel conversion, and flag drawable lookup from dialect keys. They also
 * provide a persistent random install identifier, a user-agent string, local IP lookup and
 * reflective reading of int fields. The methods keep no state of their own, and persistent data
 * lives in shared preferences. Most failures are caught and turned into a fallback value, such as
 * an empty string, -1 or a hard-coded version.
 */
package com.privelio.itranslate.app.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import crash.reporting.CrashReporter;
import com.privelio.itranslate.app.model.Dialect;


import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class AppUtils {

    private static final String TAG = AppUtils.class.getName();

    /**
     * Regex pattern for E-Mail addresses
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile("[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?", Pattern.CASE_INSENSITIVE);

    public static Charset getDefaultCharset() {
        return Charset.defaultCharset();
    }

    public static String makeSignature(String text, String langpair) {
        // The hashed string puts langpair before text, e.g. "Translate-<langpair>-<text>-SIGNATURE_SALT";
        // the result is 32 lowercase hex characters.
        return md5Hex("Translate-" + langpair + "-" + text + "-SIGNATURE_SALT");
    }

    public static String md5Hex(String clearString) {
        MessageDigest messageDigest = getMd5Digest();
        // getBytes uses the platform default charset, so non-ASCII text hashes differently if that
        // charset differs.
        messageDigest.update(clearString.getBytes());
        return toHex(messageDigest.digest());
    }

    /**
     * Each byte yields two hex digits, high nibble first. Masking with 0xf0 before shifting drops
     * the sign extension, so byte 0xA3 (-93) gives "a3".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder(bytes.length * 2);

        for (byte aByte : bytes) {
            hexString.append("0123456789abcdef".charAt((aByte & 0xf0) >> 4));
            hexString.append("0123456789abcdef".charAt(aByte & 0x0f));
        }

        return hexString.toString();
    }

    /**
     * Returns null after logging a warning if the runtime has no MD5 provider.
     */
    private static MessageDigest getMd5Digest() {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.w(TAG, "NoSuchAlgorithmException thrown in getMD5MessageDigest()");
        }
        return messageDigest;
    }

    /**
     * Scales by densityDpi / 160 and rounds to the nearest int, e.g. 10 dp at 320 dpi is 10 × 2 =
     * 20 px.
     */
    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Inverse of dpToPx, e.g. 30 px at 480 dpi is 30 / 3 = 10 dp.
     */
    public static int pxToDp(float px, Context context) {
        return Math.round(px / (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    public static int getFlagResourceId(Context context, String key) {
        return AppUtils.getFlagResourceId(context, key, Dialect.FlagSize.SMALL);
    }

    /**
     * Lowercases the key with the root locale and swaps hyphens for underscores, so "en-US"
     * becomes "flag_en_us" or "flag_big_en_us". getIdentifier returns 0 when no such drawable
     * exists in the app package.
     */
    public static int getFlagResourceId(Context context, String key, Dialect.FlagSize size) {
        String resourceName = key.toLowerCase(Locale.ROOT).replace("-", "_");
        resourceName = ((size == Dialect.FlagSize.SMALL) ? "flag_" : "flag_big_") + resourceName;

        return context.getResources().getIdentifier(resourceName, "drawable", context.getApplicationInfo().packageName);
    }

    /**
     * Gives the same lowercase hex output as md5Hex by padding each Integer.toHexString result to
     * two digits, so byte 0x05 gives "5" and then "05". Returns an empty string if MD5 is
     * unavailable.
     */
    public static final String md5Hash(String str)  {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the stored identifier and, if it is missing or empty, generates a random UUID and
     * saves it with apply, which writes asynchronously; later calls return the saved value.
     */
    public static String getOrCreateUniqueId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);

        String key = "settings_unique_identifier";
        String uniqueIdentifier = preferences.getString(key, null);
        if (TextUtils.isEmpty(uniqueIdentifier)) {
            uniqueIdentifier = UUID.randomUUID().toString();
            preferences.edit().putString(key, uniqueIdentifier).apply();
        }

        return uniqueIdentifier;
    }

    public static String getUserAgent(Context context) {
        String appVersionName;
        String appVersionCode;

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = pinfo.versionName;
            appVersionCode = Integer.toString(pinfo.versionCode);
        } catch (Exception e) {
            // On any failure, a hard-coded fallback version name and code are used instead.
            appVersionName = "1.0.11";
            appVersionCode = Integer.toString(1032);
        }

        String androidVersion = "Android " + Build.VERSION.RELEASE + " API " + Build.VERSION.SDK_INT;
        String languageCode = "";
        try {
            // API 24 and up read the first entry of the locale list, while older versions read the
            // legacy locale field; any failure leaves the locale part empty.
            languageCode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? context.getResources().getConfiguration().getLocales().get(0).toString() : context.getResources().getConfiguration().locale.toString();
        }catch (Exception ignore){}

        String device = Build.MANUFACTURER + " " + Build.MODEL;
        // Result: "com.privelio.itranslatevoiceandroid <versionName> rv:<versionCode>
        // (<manufacturer> <model>; Android <release> API <sdk>; <locale>)".
        return "com.privelio.itranslatevoiceandroid " + appVersionName + " rv:" + appVersionCode + " (" + device + "; " + androidVersion + "; " + languageCode + ")";
    }

    /**
     * Returns the first non-loopback address of the requested family in interface enumeration
     * order, or an empty string when there is none or enumeration throws.
     */
    @SuppressWarnings("unchecked")
    public static String getLocalIpAddress(boolean useIPv4) {
        try {
            List interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            Iterator it = interfaces.iterator();
            while (it.hasNext()) {

                NetworkInterface intf = (NetworkInterface) it.next();
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // Classifies by the text alone: any colon marks IPv6, so IPv4 addresses
                        // are those written without one.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // IPv6 results are upper-cased without the zone, e.g.
                                // "fe80::1%wlan0" becomes "FE80::1".
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.log(e);
        }
        return "";
    }


    /**
     * Reads a static int field declared directly on clazz by name; getInt ignores its object
     * argument for static fields. A field that is missing, inherited, inaccessible or not readable
     * as an int is logged and yields -1.
     */
    public static int getIntFieldValue(String name, Class<?> clazz) {
        int res;
        try {
            Field field = clazz.getDeclaredField(name);
            res = field.getInt(field);
        } catch (Exception e) {
            CrashReporter.log(e);
            res = -1;
        }
        return res;
    }
}
