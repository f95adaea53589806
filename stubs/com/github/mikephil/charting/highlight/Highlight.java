// Stand-in for MPAndroidChart's com.github.mikephil.charting.highlight.Highlight (the library is not
// served by any registry reachable here). ActivityChartLine uses it only as a parameter type.
package com.github.mikephil.charting.highlight;

/**
 * The selection LineChart hands to onValueSelected along with the selected entry.
 */
public class Highlight {
}
