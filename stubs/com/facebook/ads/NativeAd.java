package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Stand-in for the Facebook Audience Network SDK's native ad, which no registry serves (an ad SDK is
 * not rebuilt: this plain stand-in lets the project's code run). loadAd takes the ad that AdNetwork
 * holds and reports success, or the error, to the AdListener later on the main looper, as the SDK
 * does. Images come with the ad already fetched; nothing is downloaded.
 */
public class NativeAd implements Ad {
    private final String mPlacementId;
    private AdListener mAdListener;
    private String mTitle;
    private String mBody;
    private String mCallToAction;
    private String mSocialContext;
    private Image mIcon;
    private Image mCoverImage;
    private Rating mStarRating;

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd() {
        final AdError error = AdNetwork.error != null ? AdNetwork.error
                : AdNetwork.title == null ? new AdError(1001, "No fill for placement " + mPlacementId) : null;
        if (error == null) {
            mTitle = AdNetwork.title;
            mBody = AdNetwork.body;
            mCallToAction = AdNetwork.callToAction;
            mSocialContext = AdNetwork.socialContext;
            mIcon = AdNetwork.icon;
            mCoverImage = AdNetwork.coverImage;
            mStarRating = AdNetwork.starRating;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener == null) {
                    return;
                }
                if (error != null) {
                    mAdListener.onError(NativeAd.this, error);
                } else {
                    mAdListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return mTitle;
    }

    public String getAdBody() {
        return mBody;
    }

    public String getAdCallToAction() {
        return mCallToAction;
    }

    public String getAdSocialContext() {
        return mSocialContext;
    }

    public Image getAdIcon() {
        return mIcon;
    }

    public Image getAdCoverImage() {
        return mCoverImage;
    }

    public Rating getAdStarRating() {
        return mStarRating;
    }

    /** A click on the view, or on any view inside it, is reported to the listener's onAdClicked. */
    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdListener != null) {
                    mAdListener.onAdClicked(NativeAd.this);
                }
            }
        });
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                registerViewForInteraction(group.getChildAt(i));
            }
        }
    }

    /** Shows the image in the view; no image leaves the view as it is. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null) {
            imageView.setImageBitmap(image.mBitmap);
        }
    }

    /** An image of the ad, already fetched. */
    public static class Image {
        private final Bitmap mBitmap;

        public Image(Bitmap bitmap) {
            mBitmap = bitmap;
        }
    }

    /** A star rating: value stars filled out of scale. */
    public static class Rating {
        private final double mValue;
        private final double mScale;

        public Rating(double value, double scale) {
            mValue = value;
            mScale = scale;
        }

        public double getValue() {
            return mValue;
        }

        public double getScale() {
            return mScale;
        }
    }
}
