package com.google.ads;

/**
 * Stand-in for the Google AdMob SDK's ad size, which no registry serves (an ad SDK is not rebuilt:
 * this plain stand-in lets the project's code run). The size the mediation host asks a banner for.
 */
public class AdSize {
    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
