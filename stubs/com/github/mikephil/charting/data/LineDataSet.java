// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet (the library is not
// served by any registry reachable here). Written from the callers in ActivityChartLine.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * The entries of one line with its label and how the line and its circles are drawn.
 */
public class LineDataSet {

    private final List<Entry> mEntries;
    private final String mLabel;

    /**
     * Defaults differ from MPAndroidChart's line width of 2.5 and circle radius of 8.
     */
    private float mLineWidth = 1f;
    private float mCircleRadius = 4f;
    private boolean mDrawCircleHole = true;
    // Used when the caller sets no colour (the ruler length chart)
    private int mColor = Color.rgb(64, 140, 220);
    private int mCircleColor = Color.rgb(64, 140, 220);

    public LineDataSet(List<Entry> yVals, String label) {
        mEntries = yVals;
        mLabel = label;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    // Read by LineChart when drawing
    public List<Entry> getEntries() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    public boolean isDrawCircleHole() {
        return mDrawCircleHole;
    }

    public int getColor() {
        return mColor;
    }

    public int getCircleColor() {
        return mCircleColor;
    }
}
