package com.libs.sensors;

import java.util.List;

/**
 * Smoothing filters and the accelerometer angle used by SensorController and the screens that
 * read the sensors themselves.
 */
public class SensorFilters {

    /**
     * Window of the moving average when the caller gives none.
     */
    private static final int DEFAULT_WINDOW_SIZE = 10;

    /**
     * Blends the new reading into the previous value: alpha of the new and the rest of the old;
     * prev 10 and new 12 with alpha 0.15 give 10.3.
     */
    public static float lowPass(float prev, float input, float alpha) {
        // An alpha of 1 returns the input unchanged, and an alpha of 0 keeps prev.
        return prev + alpha * (input - prev);
    }

    /**
     * Adds the value to the window, drops the oldest values beyond the given size and returns the
     * mean of the window.
     */
    public static float movingAverage(List<Float> window, float value, int size) {
        // The caller's list is changed in place. It carries the window from call to call, so one
        // list per signal.
        window.add(value);
        // A size of 0 or less empties the window, and the division then gives NaN.
        while (window.size() > size) {
            window.remove(0);
        }
        float sum = 0;
        for (Float f : window) {
            sum += f;
        }
        return sum / window.size();
    }

    public static float movingAverage(List<Float> window, float value) {
        return movingAverage(window, value, DEFAULT_WINDOW_SIZE);
    }

    /**
     * Angle in degrees (-180..180) of the vector (b, a), that is atan2(a, b).
     */
    public static float convertToAngle(float a, float b) {
        // Note the order: a is the y side and b the x side. (0, 1) gives 0 and (1, 0) gives 90.
        return (float) Math.toDegrees(Math.atan2(a, b));
    }
}
