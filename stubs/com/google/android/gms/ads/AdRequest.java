/*
 * Stand-in for com.google.android.gms.ads.AdRequest of Google Play services ads
 * (play-services-ads), which is not served here. Only the members this project calls.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * An ad request with the extras handed to each network adapter (for instance "npa" = "1" for
 * non-personalized ads).
 */
public final class AdRequest {

    /**
     * Reported for every load: the stand-in never reaches an ad server.
     */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final Map<Class<?>, Bundle> mNetworkExtras;

    private AdRequest(Map<Class<?>, Bundle> networkExtras) {
        mNetworkExtras = networkExtras;
    }

    public static final class Builder {

        private final Map<Class<?>, Bundle> mNetworkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            mNetworkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(mNetworkExtras));
        }
    }
}
