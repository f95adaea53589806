/*
 * Converts each rotation vector event into a 16-float rotation matrix for the delegate. It stores
 * the event's accuracy first, so sensorAccuracy matches the matrix being delivered, and it drops
 * events of other sensor types.
 */
package com.lanbevel.tools.compass.rotation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns rotation vector events into a rotation matrix for the delegate.
 */
public class RotationVectorListener implements SensorEventListener {
    /**
     * The last SensorManager.SENSOR_STATUS_* value reported by the rotation vector sensor.
     */
    public int sensorAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;

    private final RotationUpdateDelegate mDelegate;
    /**
     * One array is reused for every event, so the delegate gets the same instance each time and a
     * kept reference changes with the next event.
     */
    private final float[] mRotationMatrix = new float[16];

    public RotationVectorListener(RotationUpdateDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) return;
        sensorAccuracy = event.accuracy;
        SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
        mDelegate.onRotationUpdate(mRotationMatrix);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        sensorAccuracy = accuracy;
    }
}
