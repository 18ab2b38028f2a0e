/*
 * Acts as an AdMob mediation custom banner that delivers a Facebook native ad through the shared
 * FBAdManager. requestBannerAd starts a load only for the label "Facebook Native", relays load,
 * click and error results to the AdMob listener, and returns before the ad arrives.
 */
package com.privelio.itranslate.app.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class FBAdapter implements CustomEventBanner {
    private static final String TAG = FBAdapter.class.getName();
    private WebView mWebView;

    @Override
    public void requestBannerAd(final CustomEventBannerListener listener, final Activity activity,
            String label, String serverParameter, AdSize adSize, MediationAdRequest request,
            Object customEventExtra) {
        Log.d(TAG, "requestBannerAd");

        // Any other label fails at once, so unsupported labels still get an answer.
        if (label.equals("Facebook Native")) {
            FBAdManager.FBAdManagerCallback callback = new FBAdManager.FBAdManagerCallback() {
                @Override
                public void onError() {
                    listener.onFailedToReceiveAd();
                }

                @Override
                public void onAdClicked() {
                    listener.onClick();
                }

                @Override
                public void onAdLoaded(View view) {
                    // Cleared so the banner container behind the ad shows through.
                    view.setBackgroundColor(Color.TRANSPARENT);
                    listener.onReceivedAd(view);
                }
            };
            FBAdManager.getInstance().loadAd(activity, callback);        
        } else {
        	listener.onFailedToReceiveAd();

        }
        
       	// Logged as soon as the load starts; the outcome reaches the listener later.
       	Log.d(TAG, "requestBannerAdFinished");
    }

    @Override
    public void destroy() {

    }
}
