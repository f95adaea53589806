/*
 * Stand-in for com.google.android.gms.ads.AdListener of Google Play services ads
 * (play-services-ads), which is not served here. Only the members this project calls.
 */
package com.google.android.gms.ads;

/**
 * Receives an ad's events; every callback is a no-op until overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
