/*
 * Contract for filling an orientation array from a rotation matrix and display rotation.
 */
package com.lanbevel.tools.compass;

import com.lanbevel.tools.compass.math.Matrix4;

public interface OrientationCalculator {
    public void getOrientation(Matrix4 rotationMatrix, int displayRotation, float[] orientation);
}
