package com.lanbevel.tools.compass;

import static org.junit.Assert.assertArrayEquals;

import com.lanbevel.tools.compass.math.Matrix4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The angles the compass screen shows are derived from known rotation matrices (device to world,
 * SensorManager's row-major layout).
 */
@RunWith(RobolectricTestRunner.class)
public class SensorOrientationCalculatorTest {

    /**
     * Copies the 3 x 3 rows into a 4 x 4 row-major matrix: row r starts at index r * 4 in the
     * target, so index 3, 7 and 11 stay 0.
     */
    private static float[] derive(float... rows3x3) {
        float[] m = new float[16];
        for (int r = 0; r < 3; r++) {
            System.arraycopy(rows3x3, r * 3, m, r * 4, 3);
        }
        // Only the bottom-right entry is set; the rest of the fourth row and column stay 0.
        m[15] = 1f;
        float[] orientation = new float[3];
        // The 0 is the offset into the matrix array; orientation receives azimuth, pitch and roll
        // in that order.
        new SensorOrientationCalculator().getOrientation(new Matrix4().set(m), 0, orientation);
        return orientation;
    }

    @Test
    public void knownMatricesGiveAzimuthPitchRollInDegrees() {
        // Flat, top to north.
        assertArrayEquals(new float[]{0f, 0f, 0f}, derive(1, 0, 0, 0, 1, 0, 0, 0, 1), 1e-4f);
        // Flat, top to east.
        assertArrayEquals(new float[]{90f, 0f, 0f}, derive(0, 1, 0, -1, 0, 0, 0, 0, 1), 1e-4f);
        // Upright, screen facing south: pitch -90.
        assertArrayEquals(new float[]{0f, -90f, 0f}, derive(1, 0, 0, 0, 0, -1, 0, 1, 0), 1e-4f);
        // Flat, top north, rolled 30 degrees about the device's y axis.
        float c = (float) Math.cos(Math.toRadians(30)), s = (float) Math.sin(Math.toRadians(30));
        assertArrayEquals(new float[]{0f, 0f, 30f}, derive(c, 0, s, 0, 1, 0, -s, 0, c), 1e-3f);
    }

    @Test
    public void negativeAzimuthAndRollAreGivenOnTheFullCircle() {
        // Flat, top to west: azimuth -90 becomes 270.
        assertArrayEquals(new float[]{270f, 0f, 0f}, derive(0, -1, 0, 1, 0, 0, 0, 0, 1), 1e-4f);
        // Rolled -30 degrees becomes 330.
        float c = (float) Math.cos(Math.toRadians(30)), s = (float) Math.sin(Math.toRadians(30));
        assertArrayEquals(new float[]{0f, 0f, 330f}, derive(c, 0, -s, 0, 1, 0, s, 0, c), 1e-3f);
    }
}
