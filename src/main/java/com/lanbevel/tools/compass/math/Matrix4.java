package com.lanbevel.tools.compass.math;

/**
 * A 4x4 float matrix kept in SensorManager's row-major layout: val[row * 4 + column]. A rotation
 * matrix from SensorManager.getRotationMatrix maps device coordinates to world coordinates (x
 * east, y north, z up).
 */
public class Matrix4 {
    public final float[] val = new float[16];

    /**
     * Starts as the identity matrix.
     */
    public Matrix4() {
        val[0] = val[5] = val[10] = val[15] = 1f;
    }

    /**
     * Copies the 16 values, so the caller may reuse its array.
     */
    public Matrix4 set(float[] values) {
        // Only the first 16 values are copied; a shorter array throws.
        System.arraycopy(values, 0, val, 0, 16);
        return this;
    }
}
