package com.telmeza.sensors;

import android.hardware.Sensor;

/**
 * A device sensor with the last accuracy reported for it (one of the
 * SensorManager.SENSOR_STATUS_* values).
 */
public class CustomSensor {

    /**
     * Name and vendor are read from this sensor on every call.
     */
    private Sensor mSensor;
    /**
     * Starts with the value passed in. FragmentSensorList passes SENSOR_STATUS_UNRELIABLE until
     * the sensor reports.
     */
    private int mAccuracy;

    public CustomSensor(Sensor sensor, int accuracy) {
        mSensor = sensor;
        mAccuracy = accuracy;
    }

    public String getName() {
        return mSensor.getName();
    }

    public String getVendor() {
        return mSensor.getVendor();
    }

    public int getAccuracy() {
        return mAccuracy;
    }

    /**
     * Called from onAccuracyChanged with the new status.
     */
    public void setAccuracy(int accuracy) {
        mAccuracy = accuracy;
    }
}
