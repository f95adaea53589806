package com.lanbevel.config;

/**
 * Class to configure application settings, like store version and premium status.
 */
public final class Config {

    /**
     * Change STORE_VERSION to Constants.STORE_PLAY_STORE
     * for Google Play Store, Constants.STORE_AMAZON_APP_STORE for Amazon, and
     * Constants.STORE_APPTOIDE for Apptoide.
     */

    public static int STORE_VERSION = Constants.STORE_PLAY_STORE;

    /**
     * Set VERSION_PREMIUM_STATUS to Constants.VERSION_PAID_FULL for paid version of the app or
     * Constants.VERSION_FREE for free version.
     */
    public static int VERSION_PREMIUM_STATUS = Constants.VERSION_FREE;
}
