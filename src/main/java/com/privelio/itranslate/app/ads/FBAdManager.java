/*
 * Loads a Facebook native ad, fills an inflated layout with its title, body, button text, social
 * context, star rating and images, and hands the finished view to a caller's callback. One shared
 * instance holds the latest ad and an optional layout callback. After the view's first layout
 * pass, the layout callback gets the ad view and header heights, and the view stays invisible
 * until then.
 */
package com.privelio.itranslate.app.ads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privelio.itranslatevoiceandroid.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.privelio.itranslate.app.views.RoundedImageView;

public class FBAdManager {
    private NativeAd mNativeAd;
    private FBAdManagerLayoutChangeCallback mLayoutChangeCallback;

    /**
     * Created lazily by getInstance and cleared by killInstance, so the next getInstance builds a
     * fresh manager with no layout callback and no ad.
     */
    private static FBAdManager mInstance = null;

    public static FBAdManager getInstance() {
        if (mInstance == null) {
            mInstance = new FBAdManager();
        }
        return mInstance;
    }

    public static void killInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * Read when the layout pass fires, not when loadAd runs, so a callback set after loadAd but
     * before layout still receives the heights; null skips reporting.
     */
    public void setOnLayoutChangeCallback(FBAdManagerLayoutChangeCallback callback) {
        this.mLayoutChangeCallback = callback;
    }

    public void loadAd(final Context context, final FBAdManagerCallback callback) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        // Each call replaces the held ad, so only the newest request can succeed.
        mNativeAd = new NativeAd(context, "YOUR_PLACEMENT_ID");
        mNativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("NativeAds", error.toString());
                callback.onError();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // If loadAd ran again before this ad arrived, mNativeAd points to the newer ad and
                // this older result reports onError instead.
                if (ad != mNativeAd) {
                    callback.onError();
                    return;
                }
                String title = mNativeAd.getAdTitle();
                NativeAd.Image adCoverImage = mNativeAd.getAdCoverImage();
                NativeAd.Image iconImage = mNativeAd.getAdIcon();
                String socialContext = mNativeAd.getAdSocialContext();
                String callToAction = mNativeAd.getAdCallToAction();
                String text = mNativeAd.getAdBody();
                NativeAd.Rating rating = mNativeAd.getAdStarRating();

                // Inflate the ad view and register it for clicks.
                final View adView = layoutInflater.inflate(R.layout.native_ad_layout, null);
                mNativeAd.registerViewForInteraction(adView);

                RoundedImageView adIconImageView = (RoundedImageView) adView.findViewById(R.id.ad_icon_image_view);
                TextView adTitleText = (TextView) adView.findViewById(R.id.ad_title_text_view);
                Button adButton = (Button) adView.findViewById(R.id.ad_button);
                TextView adTextView = (TextView) adView.findViewById(R.id.ad_main_text_view);
                TextView adSocialContextText = (TextView) adView.findViewById(R.id.ad_social_content_text_view);
                RatingBar ratingBar = (RatingBar) adView.findViewById(R.id.ad_rating_bar);
                RoundedImageView adCoverImageView = (RoundedImageView) adView.findViewById(R.id.ad_cover_image_view);

                adTitleText.setText(title);
                adTextView.setText(text);
                adButton.setText(callToAction);
                adSocialContextText.setText(socialContext);

                // Star count is the scale truncated to an int and the fill is the raw value, so
                // scale 5.0 with value 4.3 shows 4.3 of 5 stars; without a rating the bar takes no
                // space.
                if (rating != null) {
                    ratingBar.setNumStars((int) rating.getScale());
                    ratingBar.setRating((float) rating.getValue());
                } else {
                    ratingBar.setVisibility(View.GONE);
                }

                NativeAd.downloadAndDisplayImage(iconImage, adIconImageView);
                NativeAd.downloadAndDisplayImage(adCoverImage, adCoverImageView);
                mNativeAd.registerViewForInteraction(adView);

                final View adHeaderContainer = adView.findViewById(R.id.ad_header_container);
                // The view stays hidden, but measured and laid out, until the first global layout
                // pass has run the listener below, which then makes it visible.
                adView.setVisibility(View.INVISIBLE);
                ViewTreeObserver vto = adView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Read here because both views report zero height before their first
                        // layout pass.
                        int adHeaderContainerHeight = adHeaderContainer.getHeight();
                        int adContainerHeight = adView.getHeight();
                        // Unregistering makes the heights get reported once, on the first layout
                        // only.
                        adHeaderContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Execute the callback
                        if (mLayoutChangeCallback != null) {
                            mLayoutChangeCallback.onFBAdLayoutChange(adView, adContainerHeight,
                                    adHeaderContainerHeight);
                        }
                        adView.setVisibility(View.VISIBLE);
                    }
                });
                // Runs before any layout, so the caller receives an invisible view that must be
                // attached to a window for the layout listener above to fire.
                callback.onAdLoaded(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                callback.onAdClicked();
            }
        });
        // The request runs asynchronously and its outcome arrives through the listener above.
        mNativeAd.loadAd();
    }

    public interface FBAdManagerCallback {
        void onAdLoaded(View view);

        void onAdClicked();

        void onError();
    }

    public interface FBAdManagerLayoutChangeCallback {
        void onFBAdLayoutChange(View adContainer, int adContainerHeight, int adHeaderHeight);
    }
}
