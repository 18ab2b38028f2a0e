package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's ad type, which no registry serves (an ad SDK is
 * not rebuilt: this plain stand-in lets the project's code run). The ad a listener is told about.
 */
public interface Ad {
}
