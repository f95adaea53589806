package com.lanbevel.admanager;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanbevel.config.Constants;

/**
 * Places the banner and manages the one interstitial of a screen. Requests are non-personalized
 * unless the user consented to personalized ads. The user's consent (Constants.CONSENT_*) is kept
 * in the default preferences under KEY_CONSENT_STATUS.
 */
public class AdManager {

	/**
	 * Changing this key loses every stored answer: getConsentStatus falls back to CONSENT_UNKNOWN
	 * and users are asked again.
	 */
	public static final String KEY_CONSENT_STATUS = "consent_status";

	private Context mContext;
	private boolean isPersonalized;
	private InterstitialAd mInterstitialAd;

	/**
	 * The personalized flag is fixed for the instance; a changed consent needs a new AdManager.
	 */
	public AdManager(Context context, boolean personalized) {
		mContext = context;
		isPersonalized = personalized;
	}

	/**
	 * CONSENT_UNKNOWN when nothing was ever stored.
	 */
	public static int getConsentStatus(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(KEY_CONSENT_STATUS, Constants.CONSENT_UNKNOWN);
	}

	public static void setConsentStatus(Context context, int consentStatus) {
		// apply writes to disk in the background; a getConsentStatus right after already sees the
		// new value in memory.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(KEY_CONSENT_STATUS, consentStatus).apply();
	}

	/**
	 * Adds a smart banner to the container, positioned by the given RelativeLayout rule (for
	 * instance RelativeLayout.ALIGN_PARENT_BOTTOM), and loads it.
	 */
	public void setUpAds(RelativeLayout container, int rule) {
		// Each call adds another AdView to the container, so calling twice shows two banners.
		AdView adView = new AdView(mContext);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(Constants.BANNER_AD_UNIT_ID_ST_LASER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(rule);
		container.addView(adView, params);
		adView.loadAd(buildAdRequest());
	}

	/**
	 * Forwards the interstitial's events to the listener and loads the first interstitial.
	 */
	public void addInterstitialAdListener(final CustomAdListener listener) {
		// Each call replaces the interstitial and its listener; the previous one no longer reports
		// events.
		mInterstitialAd = new InterstitialAd(mContext);
		mInterstitialAd.setAdUnitId(Constants.INTERSTITIAL_AD_UNIT_ID_ST_LASER);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				listener.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				listener.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdLeftApplication() {
				listener.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				listener.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				listener.onAdOpened();
			}

			@Override
			public void onAdImpression() {
				listener.onAdImpression();
			}

			@Override
			public void onAdClicked() {
				listener.onAdClicked();
			}
		});
		loadInterstitialAd();
	}

	/**
	 * Loads the next interstitial.
	 */
	public void loadInterstitialAd() {
		// Requires addInterstitialAdListener first, since mInterstitialAd is null until then.
		mInterstitialAd.loadAd(buildAdRequest());
	}

	private AdRequest buildAdRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();
		if (!isPersonalized) {
			Bundle extras = new Bundle();
			// The AdMob adapter reads npa "1" as a request for non-personalized ads.
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}
		return builder.build();
	}
}
