package com.nuance.nmdp.speechkit;

/**
 * Stand-in for Nuance SpeechKit's error (see {@link SpeechKit}): a numeric code.
 */
public class SpeechError {

    private final int errorCode;

    public SpeechError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
