package com.lanbevel.tools.compass.rotation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Builds the rotation matrix from gravity (or the accelerometer) and the magnetometer, and keeps
 * the latest field strength and ambient readings. A rotation is sent only on a gravity or
 * accelerometer event, so in rotation vector mode the magnetometer alone never drives the delegate.
 */
public class CustomSensorListener implements SensorEventListener {
    /**
     * The magnetometer's last SensorManager.SENSOR_STATUS_* value.
     */
    public int sensorAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
    /** Field strength in µT. */
    public float magneticField;
    /** Degrees Celsius. */
    public float temperature;
    /** Lux. */
    public float light;
    /** hPa. */
    public float pressure;
    /** Percent. */
    public float humidity;

    private final RotationUpdateDelegate mDelegate;
    /**
     * Latest gravity or accelerometer vector; only the first three values are kept.
     */
    private final float[] mGravity = new float[3];
    private final float[] mGeomagnetic = new float[3];
    /**
     * No matrix is built until both vectors have arrived at least once.
     */
    private boolean hasGravity = false;
    private boolean hasGeomagnetic = false;
    private final float[] mRotationMatrix = new float[16];

    public CustomSensorListener(RotationUpdateDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_GRAVITY:
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, mGravity, 0, 3);
                hasGravity = true;
                // getRotationMatrix returns false when it cannot build a rotation, and then
                // nothing is sent. The inclination matrix is not needed, so null is passed.
                if (hasGeomagnetic && SensorManager.getRotationMatrix(mRotationMatrix, null, mGravity, mGeomagnetic)) {
                    // The same array is handed out on every event and is rebuilt in full by the
                    // next one.
                    mDelegate.onRotationUpdate(mRotationMatrix);
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, mGeomagnetic, 0, 3);
                hasGeomagnetic = true;
                // The accuracy on each event replaces any value from onAccuracyChanged.
                sensorAccuracy = event.accuracy;
                // Magnitude of the field vector. Example: (30, 40, 0) gives 50 µT.
                magneticField = (float) Math.sqrt(mGeomagnetic[0] * mGeomagnetic[0]
                        + mGeomagnetic[1] * mGeomagnetic[1] + mGeomagnetic[2] * mGeomagnetic[2]);
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                temperature = event.values[0];
                break;
            case Sensor.TYPE_LIGHT:
                light = event.values[0];
                break;
            case Sensor.TYPE_PRESSURE:
                pressure = event.values[0];
                break;
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                humidity = event.values[0];
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only the magnetometer's accuracy is kept; other sensors' changes are ignored.
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            sensorAccuracy = accuracy;
        }
    }
}
