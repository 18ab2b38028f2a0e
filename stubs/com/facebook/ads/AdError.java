package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's load error, which no registry serves (an ad SDK
 * is not rebuilt: this plain stand-in lets the project's code run).
 */
public class AdError {
    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return mCode + ": " + mMessage;
    }
}
