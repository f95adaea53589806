package com.dravitor.corrupting;

import android.support.v7.app.AppCompatActivity;

import com.lanbevel.admanager.AdManager;
import com.lanbevel.config.Config;
import com.lanbevel.config.Constants;

/**
 * Base of the tool screens that show ads. The subclass calls initAdsOnConsent once its layout is
 * set, and places the banner in its override of setUpAds, after calling super.
 */
public class AdActivity extends AppCompatActivity {

    /**
     * Null when ads are disabled (Config.VERSION_PREMIUM_STATUS 2) or before setUpAds ran.
     */
    protected AdManager mAdManager;

    /**
     * Sets up ads with the consent the user gave on the main screen: personalized only after an
     * explicit yes.
     */
    public void initAdsOnConsent() {
        // Every stored status other than CONSENT_PERSONALIZED, unknown included, gives
        // non-personalized requests.
        setUpAds(AdManager.getConsentStatus(this) == Constants.CONSENT_PERSONALIZED);
    }

    /**
     * Creates mAdManager, unless the paid version shows no ads.
     */
    public void setUpAds(boolean personalized) {
        // When this check fails mAdManager keeps its old value, so overrides must test it for null
        // before placing the banner.
        if (Config.VERSION_PREMIUM_STATUS != Constants.VERSION_PAID_FULL) {
            mAdManager = new AdManager(this, personalized);
        }
    }
}
