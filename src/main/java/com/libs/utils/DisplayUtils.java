package com.libs.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density helpers. Tablets are told apart by the smallest screen width: 600dp for
 * a 7 inch tablet, 720dp for a 10 inch one, so a 10 inch tablet also passes the 7 inch check.
 */
public class DisplayUtils {

    /**
     * smallestScreenWidthDp does not depend on orientation, so these checks give the same answer
     * in portrait and landscape.
     */
    private static final int SMALLEST_WIDTH_DP_7_INCH = 600;
    private static final int SMALLEST_WIDTH_DP_10_INCH = 720;

    public static int getScreenWidth(Context context) {
        // Pixels in the current orientation, so width and height swap on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isTablet(Context context) {
        // Uses the 600dp limit, so 10 inch tablets count as tablets too.
        return is7InchTablet(context);
    }

    public static boolean is7InchTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= SMALLEST_WIDTH_DP_7_INCH;
    }

    public static boolean is10InchTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= SMALLEST_WIDTH_DP_10_INCH;
    }

    public static int dp2px(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 16dp at density 2.5 gives 40px.
        return Math.round(dp * metrics.density);
    }
}
