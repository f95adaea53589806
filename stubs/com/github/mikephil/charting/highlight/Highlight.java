// Stand-in for MPAndroidChart's com.github.mikephil.charting.highlight.Highlight (the library is not
// served by any registry reachable here). ActivityChartLine uses it only as a parameter type.
package com.github.mikephil.charting.highlight;

/**
 * The selected point: its values and the index of the line it belongs to.
 */
public class Highlight {

    private final float mX;
    private final float mY;
    private final int mDataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        mX = x;
        mY = y;
        mDataSetIndex = dataSetIndex;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }
}
