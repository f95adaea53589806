package com.dravitor.corrupting;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.lanbevel.admanager.AdManager;
import com.lanbevel.config.Config;
import com.lanbevel.config.Constants;

/**
 * Base of the libGDX main screen that shows ads. It asks for and stores the user's ad consent;
 * the subclass places the banner in its override of setUpAds, after calling super.
 */
public abstract class AdAndroidApplication extends AndroidApplication {

    /**
     * Null when ads are disabled (Config.VERSION_PREMIUM_STATUS 2) or before setUpAds ran.
     */
    protected AdManager mAdManager;

    /**
     * Creates mAdManager, unless the paid version shows no ads.
     */
    public void setUpAds(boolean personalized) {
        // mAdManager is left as it was when this check fails; overrides test it for null before
        // placing the banner.
        if (Config.VERSION_PREMIUM_STATUS != Constants.VERSION_PAID_FULL) {
            mAdManager = new AdManager(this, personalized);
        }
    }

    /**
     * First start: ads are set up at once, personalized, as for users outside the EEA, without
     * asking.
     */
    protected void initAdsForNonEEA() {
        // Nothing is stored here, so getConsentStatus still returns CONSENT_UNKNOWN and a later
        // start asks.
        setUpAds(true);
    }

    /**
     * Later starts: the stored consent decides; while it is unknown the user is asked. If the
     * dialog cannot be shown, non-personalized ads are set up.
     */
    protected void checkUserConsentSafe() {
        int consentStatus = AdManager.getConsentStatus(this);
        if (consentStatus != Constants.CONSENT_UNKNOWN) {
            setUpAds(consentStatus == Constants.CONSENT_PERSONALIZED);
            return;
        }
        // AlertDialog.show throws a RuntimeException when the window can no longer take a dialog;
        // the fallback still gives this start ads, and the status stays unknown.
        try {
            showConsentDialog();
        } catch (RuntimeException e) {
            e.printStackTrace();
            setUpAds(false);
        }
    }

    /**
     * Yes stores CONSENT_PERSONALIZED, no stores CONSENT_NON_PERSONALIZED, each then sets up ads;
     * the ad-free choice opens the paid version, then sets up non-personalized ads for the free
     * version and leaves the consent unknown.
     */
    private void showConsentDialog() {
        // The privacy policy URI fills the first format argument of the message string.
        new AlertDialog.Builder(this)
                .setTitle(R.string.core_consent_title)
                .setMessage(getString(R.string.core_consent_message, Constants.URI_PRIVACY_POLICY))
                .setCancelable(false)
                .setPositiveButton(R.string.core_consent_personalized, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored so later starts read it in checkUserConsentSafe and skip the
                        // dialog.
                        AdManager.setConsentStatus(AdAndroidApplication.this, Constants.CONSENT_PERSONALIZED);
                        setUpAds(true);
                    }
                })
                .setNegativeButton(R.string.core_consent_non_personalized, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AdManager.setConsentStatus(AdAndroidApplication.this, Constants.CONSENT_NON_PERSONALIZED);
                        setUpAds(false);
                    }
                })
                .setNeutralButton(R.string.core_consent_ad_free, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No status is stored, so the dialog appears again at the next start.
                        openPaidVersionLink();
                        setUpAds(false);
                    }
                })
                .show();
    }

    /**
     * Opens the store page of the paid, ad-free version.
     */
    public abstract void openPaidVersionLink();
}
