/*
 * Tracks a per-day count of remaining speech-recognition uses in shared preferences, one integer
 * per calendar date. A single lazily created instance keeps the first context it was given until
 * reset clears it. getRemaining reads today's counter and hasRemaining tests whether it is above
 * zero. decrement lowers it by one without going below zero, and a day with no stored value reads
 * as zero.
 */
package com.privelio.itranslate.app.widgets;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AsrLimiter {

    private static String TAG = AsrLimiter.class.getName();
    private Context context;
    private static AsrLimiter instance = null;

    public static AsrLimiter getInstance(Context context) {
        if (instance == null) {
            instance = new AsrLimiter(context);
        }
        return instance;
    }

    /**
     * Reset singleton instance
     */
    public static void reset() {
        instance = null;
    }

    private AsrLimiter(Context context) {
        this.context = context;
    }


    /**
     * using date of day as key, because we want a counter for every day
     */
    private String getTodayKey() {
        // Uses the default time zone and the format yyyy-MM-dd, so the key changes at local
        // midnight and the previous day's counter is no longer read.
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return "asrlimit_" + dateFormat.format(date);
    }

    public void decrement() {
        // Only a positive counter is decremented, so the stored value stays at zero or above.
        if (hasRemaining()) {
            SharedPreferences sharedPref = context.getSharedPreferences("at.nk.tools.iTranslate_preferences",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            String todayKey = getTodayKey();
            int todayCounter = sharedPref.getInt(todayKey, 0);

            todayCounter--;

            if (todayCounter >= 0) {
                editor.putInt(todayKey, todayCounter);
            } else {
                editor.putInt(todayKey, 0);
            }
            editor.commit();
        }
    }


    public int getRemaining() {
        SharedPreferences sharedPref = context.getSharedPreferences("at.nk.tools.iTranslate_preferences",
                Context.MODE_PRIVATE);
        // get todays counter
        String todayKey = getTodayKey();
        int todayCounter = sharedPref.getInt(todayKey, 0);

        if (todayCounter >= 0) {
            return todayCounter;
        } else {
            return 0;
        }
    }

    public boolean hasRemaining() {
        return getRemaining() > 0;
    }
}
