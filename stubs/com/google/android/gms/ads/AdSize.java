/*
 * Stand-in for com.google.android.gms.ads.AdSize of Google Play services ads (play-services-ads),
 * which is not served here. Only the members this project calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Size of a banner. The smart banner spans the screen's width; its height follows the screen's
 * height: 32dp up to 400dp, 50dp up to 720dp, 90dp above.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenHeightDp = metrics.heightPixels / metrics.density;
        int heightDp = screenHeightDp <= 400 ? 32 : (screenHeightDp <= 720 ? 50 : 90);
        return Math.round(heightDp * metrics.density);
    }
}
