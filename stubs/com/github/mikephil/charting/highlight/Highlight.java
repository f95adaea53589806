// Stand-in for MPAndroidChart's com.github.mikephil.charting.highlight.Highlight (the library is not
// served by any registry reachable here). ActivityChartLine uses it only as a parameter type.
package com.github.mikephil.charting.highlight;

/**
 * The selected point: its values and the index of the line it belongs to.
 */
public class Highlight {

    public final float x;
    public final float y;
    public final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }
}
