/*
 * Turns Android sensor readings into azimuth, pitch and roll in degrees and hands them to an
 * optional listener after each event. The constructor records which sensors exist, and onResume
 * registers either the rotation vector sensor alone or gravity (else accelerometer) plus
 * magnetometer. onSensorChanged stores each reading, then derives angles from the rotation matrix
 * directly, or from accelerometer and magnetometer data smoothed by a low-pass filter and a moving
 * average. Without a magnetometer, the listener gets angleZX and angleYX instead of pitch and
 * roll. onPause unregisters and drops the listener, so it must be set again after each pause.
 */
package com.libs.sensors;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class SensorController implements SensorEventListener {
    /**
     * 180/π is about 57.2958, so 1 radian becomes about 57.30 degrees.
     */
    private static final float RAD_TO_DEG = (float) (180.0f / Math.PI);
    /**
     * Used only on the accelerometer and magnetometer path; rotation vector angles are not
     * filtered.
     */
    private static final float ALPHA = 0.15f; // low pass filter
    /**
     * The three has-flags come from getDefaultSensor in the constructor; isCalculateRotationAngles
     * starts false and only a caller can turn it on.
     */
    public boolean hasGravitySensor, hasRotationVector, hasMagFieldSensor, isCalculateRotationAngles;
    public float azimuth, pitch, roll;
    public float accelX, accelY, accelZ;
    /**
     * Updated only while isCalculateRotationAngles is true; otherwise they keep their last values,
     * starting at zero.
     */
    public float angleYX, angleYZ, angleZX;
    /**
     * Overwritten from the accuracy of each magnetometer or rotation vector event.
     */
    public int sensorAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
    private SensorManager mSensorManager;
    private Sensor accelerometer, sensorGravity, magnetometer, rotationVector;
    private OnSensorEventChangeListener mOnSensorEventChangeListener;
    /**
     * Both must be true before the magnetometer path computes angles, and both reset after each
     * update, so every output needs a fresh reading from each sensor.
     */
    private boolean mMagReady = false, mGravReady = false;
    private float[] mAccelVals = new float[3];
    private float[] mMagVals = new float[3];
    private float[] inclinationMatrix = new float[9];
    private float[] rotationMatrix = new float[9];
    private float[] remappedRM = new float[9];
    private float[] orientation = new float[3];
    /**
     * Default remap passes AXIS_X and AXIS_Z, which makes the device's Z axis the new Y axis.
     */
    private int coordinateX = SensorManager.AXIS_X;
    private int coordinateY = SensorManager.AXIS_Z;
    private String bearing = "-";
    /**
     * Persists across events and is passed to SensorFilters.movingAverage as the azimuth history.
     */
    private List<Float> rollingAverageAzimuth;

    public SensorController(Context context) {
        hasGravitySensor = false;
        hasRotationVector = false;
        hasMagFieldSensor = false;
        isCalculateRotationAngles = false;

        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // A missing sensor gives null here, so the matching sensor fields below may be null too.
        hasRotationVector = (mSensorManager
                .getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null);
        hasGravitySensor = (mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null);
        hasMagFieldSensor = (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null);

        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorGravity = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        rotationVector = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        rollingAverageAzimuth = new ArrayList<>();

    }

    /**
     * Picks one input path; every registration uses SENSOR_DELAY_UI.
     */
    public void onResume(int rate) {
        if (hasRotationVector) {
            mSensorManager.registerListener(this, rotationVector,
                    SensorManager.SENSOR_DELAY_UI);
        } else {
            if (hasGravitySensor) {
                mSensorManager.registerListener(this, sensorGravity,
                        SensorManager.SENSOR_DELAY_UI);
            } else {
                mSensorManager.registerListener(this, accelerometer,
                        SensorManager.SENSOR_DELAY_UI);
            }
            // Both fallback branches also need the magnetometer, since they pair it with gravity
            // or acceleration.
            mSensorManager.registerListener(this, magnetometer,
                    SensorManager.SENSOR_DELAY_UI);
        }

    }

    public void onPause() {
        mSensorManager.unregisterListener(this);
        // After this, setSensorEventChangeListener must be called again or no values are
        // delivered.
        mOnSensorEventChangeListener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int eventType = event.sensor.getType();
        switch (eventType) {
            case Sensor.TYPE_ACCELEROMETER:
                // Raw acceleration feeds the orientation matrix only when neither rotation vector
                // nor gravity data exists.
                if (!hasRotationVector && !hasGravitySensor) {
                    // Copied so that later events cannot change the stored values.
                    mAccelVals = event.values.clone();
                    mGravReady = true;
                }
                // Without a gravity sensor, the accelerometer supplies the tilt angles instead.
                if (isCalculateRotationAngles && !hasGravitySensor) {
                    computeAccelerationAndAngleValues(event);
                }
                break;
            case Sensor.TYPE_GRAVITY:
                if (!hasRotationVector) {
                    mAccelVals = event.values.clone();
                    mGravReady = true;
                }
                if (isCalculateRotationAngles) {
                    computeAccelerationAndAngleValues(event);
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                if (!hasRotationVector) {
                    sensorAccuracy = event.accuracy;
                    mMagVals = event.values.clone();
                    mMagReady = true;
                }
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                // Fills rotationMatrix directly, so this path needs no ready flags.
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                sensorAccuracy = event.accuracy;
                break;
        }

        // Without a magnetometer, azimuth, pitch and roll are never updated and stay at their last
        // values.
        if (hasMagFieldSensor) {
            if (hasRotationVector) { // SOC with rotation vector sensor
                getOrientationAnglesFromRVSensor();
            } else { // SOC with only magnetic field sensor
                getOrientationAnglesFromMFSensor();
            }
        }

        if (mOnSensorEventChangeListener != null)
            if (hasMagFieldSensor) mOnSensorEventChangeListener.getOrientationValues(azimuth, pitch, roll);
            else mOnSensorEventChangeListener.getOrientationValues(azimuth, angleZX, angleYX);
    }

    private void computeAccelerationAndAngleValues(SensorEvent sensorEvent) {
        // Client code is interested in these values
        accelX = sensorEvent.values[0];
        accelY = sensorEvent.values[1];
        accelZ = sensorEvent.values[2];

        // Compute angle of X axis relative to Y axis
        angleYX = SensorFilters.convertToAngle(accelY, -accelX);
        // Compute angle of Y axis relative to Z axis
        angleYZ = SensorFilters.convertToAngle(accelY, accelZ);
        // Compute angle of X axis relative to Z axis
        angleZX = -SensorFilters.convertToAngle(accelZ, accelX);
    }

    private void getOrientationAnglesFromMFSensor() {
        // Runs on every event, even before both inputs have arrived, when the arrays may still be
        // zeros; the result is used only once both flags and success are true.
        boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix,
                mAccelVals, mMagVals);
        if (mGravReady && mMagReady && success) {
            mGravReady = false;
            mMagReady = false;

            SensorManager.remapCoordinateSystem(rotationMatrix, coordinateX, coordinateY, remappedRM);
            SensorManager.getOrientation(remappedRM, orientation);

            // Low-pass filter the angles, converted to degrees.
            azimuth = SensorFilters.lowPass(azimuth, (RAD_TO_DEG * orientation[0] + 360) % 360, ALPHA);
            pitch = SensorFilters.lowPass(pitch, RAD_TO_DEG * (-orientation[1]), ALPHA);
            // Offset by 90 degrees, so a raw roll of 0 reports 90.
            roll = SensorFilters.lowPass(roll, RAD_TO_DEG * orientation[2] + 90, ALPHA);

            // Smooth the azimuth (in degrees) with a moving average
            azimuth = SensorFilters.movingAverage(rollingAverageAzimuth, azimuth);
        }
    }

    /**
     * Gives unsmoothed angles on every event, using the matrix from the latest rotation vector
     * reading.
     */
    private void getOrientationAnglesFromRVSensor() {
        // Remap the matrix based on the configured coordinate axes.
        SensorManager.remapCoordinateSystem(rotationMatrix,
                coordinateX, coordinateY, remappedRM);
        // Express the updated rotation matrix as three orientation angles.
        SensorManager.getOrientation(remappedRM, orientation);

        // Convert to degrees.
        azimuth = (RAD_TO_DEG * orientation[0] + 360) % 360;
        pitch = RAD_TO_DEG * (-orientation[1]);
        roll = RAD_TO_DEG * orientation[2] + 90;
    }

    public float getMagneticDeclination(Location location) {
        // Computed for the given location at the current time; location must be non-null.
        return new GeomagneticField(Double.valueOf(location.getLatitude()).floatValue(),
                Double.valueOf(location.getLongitude()).floatValue(),
                Double.valueOf(location.getAltitude()).floatValue(),
                System.currentTimeMillis()).getDeclination();
    }

    /**
     * Formats a whole-degree bearing and also stores it in the field: 45 gives N45E, 135 gives
     * S45E, 200 gives S20W, 300 gives N60W; any value outside 0 to 269, including 360 (N0W), takes
     * the last branch.
     */
    public String getBearing(int bearing) {
        if (bearing >= 0 && bearing < 90) {
            this.bearing = "N" + bearing + "E"; // N0E  |  N89E
        } else if (bearing >= 90 && bearing < 180) {
            this.bearing = "S" + (180 - bearing) + "E"; // S90E  |  S1E
        } else if (bearing >= 180 && bearing < 270) {
            this.bearing = "S" + (bearing - 180) + "W"; // S0W  |  S89W
        } else {
            this.bearing = "N" + (360 - bearing) + "W"; // N90W  |  N1W
        }
        return this.bearing;
    }

    /**
     * Affects the remap on every later orientation update on either path.
     */
    public void remapCoordinateSystem(int x, int y) {
        coordinateX = x;
        coordinateY = y;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Receives angles in degrees; the second and third arguments are tilt angles when no
     * magnetometer exists.
     */
    public interface OnSensorEventChangeListener {
        void getOrientationValues(float azimuth, float pitch, float roll);
    }

    /**
     * @param context
     * @return boolean indicating whether or not the device has a Rotation Vector sensor.
     */
    public static boolean isRotationVectorAvailable(Context context) {
        // Static, so a caller can check for the sensor before constructing a controller.
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return (sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null);
    }

    /**
     * @param context
     * @return boolean indicating whether or not the device has a Magnetic Field sensor.
     */
    public static boolean isMagneticFieldSensorAvailable(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return (sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null);
    }

    public void setSensorEventChangeListener(OnSensorEventChangeListener onSensorEventChangeListener) {
        // Replaced by each call, and cleared by onPause.
        mOnSensorEventChangeListener = onSensorEventChangeListener;
    }
}
