package com.lanbevel.tools.compass;

import android.hardware.SensorManager;

import com.lanbevel.tools.compass.math.Matrix4;

/**
 * Derives the angles with SensorManager.getOrientation, in degrees: azimuth in 0..360 (0 is
 * north), pitch in -90..90 (-90 for a device held upright) and roll in 0..360. The activity
 * already remaps the matrix for the display rotation, so displayRotation is not applied again.
 */
public class SensorOrientationCalculator implements OrientationCalculator {
    /**
     * Radians, reused on every call to avoid an allocation per update.
     */
    private final float[] mAngles = new float[3];

    @Override
    public void getOrientation(Matrix4 rotationMatrix, int displayRotation, float[] orientation) {
        SensorManager.getOrientation(rotationMatrix.val, mAngles);
        orientation[0] = toFullCircle((float) Math.toDegrees(mAngles[0]));
        // Pitch keeps its sign; its range of -90..90 needs no wrapping.
        orientation[1] = (float) Math.toDegrees(mAngles[1]);
        orientation[2] = toFullCircle((float) Math.toDegrees(mAngles[2]));
    }

    private static float toFullCircle(float degrees) {
        // Maps -180..0 onto 180..360, so -30 becomes 330.
        return degrees < 0 ? degrees + 360f : degrees;
    }
}
