package com.reporting.core.events;

/**
 * Stand-in for an analytics event of the outside analytics service (see EventTracker).
 */
public class AnalyticsEvent {

    private final String name;

    public AnalyticsEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
