// Stand-in for MPAndroidChart's com.github.mikephil.charting.listener.OnChartValueSelectedListener
// (the library is not served by any registry reachable here). Written from ActivityChartLine.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Told by LineChart which point a tap selected.
 */
public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
