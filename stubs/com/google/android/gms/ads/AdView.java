/*
 * Stand-in for com.google.android.gms.ads.AdView of Google Play services ads (play-services-ads),
 * which is not served here. Only the members this project calls. No network, no ad content.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner: an empty view as tall as its ad size. Loading shows nothing.
 */
public final class AdView extends View {

    private AdSize mAdSize;
    private String mAdUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * No ad server is reachable, so the banner stays empty.
     */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = mAdSize == null ? 0 : mAdSize.getHeightInPixels(getContext());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }
}
