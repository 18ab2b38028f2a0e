/*
 * Keeps a daily counter of remaining transactions in the app's shared preferences, under a key
 * built from today's local date, so each calendar day starts with no stored value. setLimit seeds
 * that day's counter, registerTransaction decrements it, and transactionsLeft and
 * hasTransactionsLeft read it. Until setLimit has run on a given day, reads return 0 and
 * registerTransaction does nothing. The singleton keeps the Context from its first getInstance
 * call until killInstance clears it.
 */
package com.privelio.itranslate.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TransactionsHelper {

    private static String TAG = TransactionsHelper.class.getName();
    private static TransactionsHelper mInstance = null;
    private Context mContext;

    public static TransactionsHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TransactionsHelper(context);
        }
        return mInstance;
    }

    public static void killInstance() {
        mInstance = null;
    }

    private TransactionsHelper(Context context) {
        mContext = context;
    }

    /**
     * The key is "asrlimit_" followed by the date as yyyy-MM-dd, so it changes at local midnight
     * and entries from earlier days are no longer read.
     */
    private String getPreferencesName() {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = sdf.format(date);

        return "asrlimit_"+formattedDate;
    }

    public void setLimit(int transactionLimit) {
        SharedPreferences prefs = mContext.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String key = getPreferencesName();
        // Only the first call on a day writes, and later calls with a different limit are ignored
        // until the date changes.
        if (!prefs.contains(key)) {
            editor.putInt(key, transactionLimit);
            editor.commit();
        }
    }

    public void registerTransaction() {

        // Returns early when the counter is 0 or missing, so this method never creates a missing
        // key.
        if (!hasTransactionsLeft())
            return;

        SharedPreferences prefs = mContext.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String key = getPreferencesName();

        int transactions = prefs.getInt(key, 0);
        transactions--;
        // Clamps at 0, so a stored 1 becomes 0 rather than going negative.
        if (transactions < 0) transactions = 0;

        editor.putInt(key, transactions);
        editor.commit();
    }

    public int transactionsLeft() {

        SharedPreferences prefs = mContext.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);
        String key = getPreferencesName();
        int transactions = prefs.getInt(key, 0);

        // A negative stored value is reported as 0, which also makes hasTransactionsLeft false.
        if (transactions < 0)
            transactions = 0;

        return transactions;
    }

    public boolean hasTransactionsLeft() {
        return (transactionsLeft() > 0);
    }

}
