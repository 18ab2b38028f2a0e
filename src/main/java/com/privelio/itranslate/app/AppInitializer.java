package com.privelio.itranslate.app;

import android.app.Activity;
import android.content.Context;

import com.privelio.itranslate.app.api.ApiClient;
import com.privelio.itranslate.app.utils.TransactionsHelper;
import com.reporting.core.events.AnalyticsEvent;
import com.reporting.core.events.EventTracker;

/**
 * Start-up work that the voice screens run when they open.
 */
public class AppInitializer {

    /**
     * Fetches the usage limits from the server; the voice allowance becomes the day's limit of
     * {@link TransactionsHelper} (its first limit of a day stays).
     */
    public static void initialize(Activity activity) {
        final Context context = activity.getApplicationContext();
        ApiClient.getInstance(context).fetchUsageLimits(new ApiClient.UsageLimitCallback() {
            @Override
            public void onLimits(int charLimit, int ttsLimit, int asrLimit) {
                TransactionsHelper.getInstance(context).setLimit(asrLimit);
            }
        });
    }

    /**
     * Reports the opened screen to analytics.
     */
    public static void initializeTracking(Activity activity) {
        EventTracker.getInstance().logEvent(new AnalyticsEvent(activity.getClass().getSimpleName()));
    }
}
