// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (the library is not served
// by any registry reachable here). Written from the callers in com.lanbevel.charts.ActivityChartLine.
package com.github.mikephil.charting.data;

/**
 * One point of a line: x is the measurement number, y its value.
 */
public class Entry {

    private final float mX;
    private final float mY;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
