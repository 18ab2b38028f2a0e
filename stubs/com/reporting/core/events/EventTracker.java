package com.reporting.core.events;

import android.util.Log;

/**
 * Stand-in for the outside analytics service, which no registry serves: it sends nothing and
 * writes each event to android.util.Log under the tag "EventTracker".
 */
public final class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void logEvent(AnalyticsEvent event) {
        Log.i("EventTracker", event.getName());
    }
}
