package com.google.ads.mediation;

/**
 * Stand-in for the Google AdMob SDK's mediation ad request, which no registry serves (an ad SDK is
 * not rebuilt: this plain stand-in lets the project's code run). The mediation host hands it to a
 * custom event; it carries nothing the project reads.
 */
public class MediationAdRequest {
}
