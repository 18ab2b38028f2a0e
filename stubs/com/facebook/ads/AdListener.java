package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's ad listener, which no registry serves (an ad SDK
 * is not rebuilt: this plain stand-in lets the project's code run). Told on the main thread how a
 * load ended and when the ad is clicked.
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
