package com.lanbevel.tools.compass.rotation;

/**
 * Receives each new device rotation as a 16-float SensorManager rotation matrix, on the main
 * thread. The array may be changed by the receiver.
 */
public interface RotationUpdateDelegate {
    /**
     * The argument is the 16-float row-major rotation matrix, which the listeners reuse for the
     * next event.
     */
    public void onRotationUpdate(float[] deviceRotationVectorInRadians);
}
