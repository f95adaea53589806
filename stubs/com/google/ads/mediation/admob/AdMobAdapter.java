/*
 * Stand-in for com.google.ads.mediation.admob.AdMobAdapter of Google Play services ads
 * (play-services-ads), which is not served here. It only names the AdMob network, whose extras
 * bundle carries "npa" = "1" for non-personalized ads.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
