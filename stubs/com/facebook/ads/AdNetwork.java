package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network's servers, which can't be had here (an ad SDK is not
 * rebuilt: this plain stand-in lets the project's code run). It holds the one ad that each
 * NativeAd load is served: a test or a host sets its fields. With an error set, or with no title
 * set (nothing to show), a load fails.
 */
public final class AdNetwork {
    public static String title;
    public static String body;
    public static String callToAction;
    public static String socialContext;
    public static NativeAd.Image icon;
    public static NativeAd.Image coverImage;
    public static NativeAd.Rating starRating;
    public static AdError error;

    private AdNetwork() {
    }

    /** Empties the inventory: loads fail with "no fill" until an ad is set again. */
    public static void clear() {
        title = body = callToAction = socialContext = null;
        icon = coverImage = null;
        starRating = null;
        error = null;
    }
}
