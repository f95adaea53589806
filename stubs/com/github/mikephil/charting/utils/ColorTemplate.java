// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ColorTemplate (the library is not
// served by any registry reachable here). Only the palette ActivityChartLine reads.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Line colours, different enough to tell up to five lines apart.
 */
public class ColorTemplate {

    /**
     * Not MPAndroidChart's values, which are light pastels.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(230, 120, 40), Color.rgb(50, 160, 80), Color.rgb(60, 110, 210),
            Color.rgb(200, 60, 150), Color.rgb(150, 150, 40)
    };
}
