package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

/**
 * Stand-in for the Google AdMob SDK's custom event banner interface, which no registry serves (an ad
 * SDK is not rebuilt: this plain stand-in lets the project's code run). The mediation host creates
 * the implementing class by its name and asks it for a banner for the label of the ad slot.
 */
public interface CustomEventBanner {
    void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
            String serverParameter, AdSize adSize, MediationAdRequest request, Object customEventExtra);

    void destroy();
}
