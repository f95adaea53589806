package com.libs.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanbevel.config.Constants;

/**
 * Opens store pages.
 */
public class AppUtils {

    /**
     * Opens the app's page in the Play Store app, or in the browser when no store app handles the
     * market link.
     */
    public static void openPlayStoreForApp(Context context, String packageName) {
        // The market link needs a store app to handle it. Without one, startActivity throws
        // ActivityNotFoundException.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(Constants.PLAY_STORE_MARKET_LINK + packageName)));
        } catch (ActivityNotFoundException e) {
            // Browser fallback, using the same package name.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(Constants.PLAY_STORE_LINK + packageName)));
        }
    }

    /**
     * Opens the publisher's page, given as a full link.
     */
    public static void openPlayStoreForPublisher(Context context, String url) {
        // The link is opened as given, with no fallback.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
