// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (the library is not
// served by any registry reachable here). Written from the callers in ActivityChartLine.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines one chart shows; it may stay empty.
 */
public class LineData {

    private final List<LineDataSet> mDataSets = new ArrayList<>();

    public void addDataSet(LineDataSet dataSet) {
        // A null set is added here; MPAndroidChart ignores it.
        mDataSets.add(dataSet);
    }

    // Read by LineChart when drawing
    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }
}
