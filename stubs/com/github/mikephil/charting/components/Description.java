// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description, the type
// LineChart.getDescription() returns (the library is not served by any registry reachable here).
package com.github.mikephil.charting.components;

/**
 * The text LineChart writes in its lower right corner.
 */
public class Description {

    /**
     * Empty by default, unlike MPAndroidChart's "Description Label".
     */
    private String mText = "";

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
