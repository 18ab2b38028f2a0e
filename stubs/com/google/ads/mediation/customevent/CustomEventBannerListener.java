package com.google.ads.mediation.customevent;

import android.view.View;

/**
 * Stand-in for the Google AdMob SDK's custom event banner listener, which no registry serves (an ad
 * SDK is not rebuilt: this plain stand-in lets the project's code run). The mediation host's side:
 * a custom event tells it here whether a banner came, and when it is clicked.
 */
public interface CustomEventBannerListener {
    void onReceivedAd(View view);

    void onFailedToReceiveAd();

    void onClick();
}
