package crash.reporting;

import android.util.Log;

/**
 * Stand-in for the outside crash-reporting and analytics service, which no registry serves.
 * It keeps nothing and sends nothing: every report is written to android.util.Log under the tag
 * "CrashReporter".
 */
public final class CrashReporter {

    public static final String TAG = "CrashReporter";

    private CrashReporter() {
    }

    public static void setInt(String key, int value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void log(String message) {
        Log.w(TAG, message);
    }

    public static void log(Throwable throwable) {
        logException(throwable);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
