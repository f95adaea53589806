/*
 * Exercises the compass activity with fake sensors and a fake back camera. setUp registers
 * rotation-vector, gravity, magnetic-field, ambient-temperature and light sensors plus one
 * back-facing camera, then builds the activity. Input goes through send and sendWithAccuracy,
 * which deliver one event to every registered listener; sendHeading turns a heading into a
 * rotation-vector quaternion. Results are read from the screen's text views, from the overlay's
 * fields by reflection, and from the labels the overlay draws on a recording canvas. openCamera
 * presses the camera button and then supplies the view angles, picture size and surface size the
 * preview tests depend on.
 */
package com.lanbevel.tools.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravitor.corrupting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The compass screen driven by Robolectric's sensor and camera shadows, as the device would drive
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityCompassARTest {
    private SensorManager mSensorManager;
    private ActivityController<ActivityCompassAR> mController;
    private ActivityCompassAR mActivity;

    @Before
    public void setUp() {
        mSensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GRAVITY, Sensor.TYPE_MAGNETIC_FIELD,
                Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_LIGHT}) {
            // Only these five types exist. No pressure sensor is added, which the ambient-sensor
            // test relies on.
            shadowOf(mSensorManager).addSensor(ShadowSensor.newInstance(type));
        }
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing so the activity has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        // Built after the sensors and camera are registered, so the activity can find them during
        // setup.
        mController = Robolectric.buildActivity(ActivityCompassAR.class).setup();
        mActivity = mController.get();
    }

    private void send(int type, float... values) {
        // High accuracy, which the screen shows as "High".
        sendWithAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH, type, values);
    }

    private void sendWithAccuracy(int accuracy, int type, float... values) {
        // The event names the sensor added for that type in setUp, so listeners can tell which
        // sensor sent it.
        Sensor sensor = mSensorManager.getDefaultSensor(type);
        shadowOf(mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setAccuracy(accuracy).setTimestamp(1).build());
    }

    /** A device lying flat, turned by the given heading: a rotation about the world's z axis. */
    private void sendHeading(double degrees) {
        // Half of the negated angle. A heading of 60 gives -30 degrees, so z = sin(-30°) = -0.5
        // and w = cos(-30°) ≈ 0.866. This sign makes the screen show the same heading: 60 gives
        // "60.0° NE".
        double half = Math.toRadians(-degrees) / 2;
        // With x and y at zero the rotation is only about z, so the device stays flat.
        send(Sensor.TYPE_ROTATION_VECTOR, 0f, 0f, (float) Math.sin(half), (float) Math.cos(half));
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    @Test
    public void rotationVectorEventShowsHeadingBearingPitchAndRoll() {
        sendHeading(60);

        assertEquals("60.0\u00B0 NE", text(R.id.tvAzimuth));
        // Lying flat: pitch 0 is shown as 90, roll 0 as 0.
        assertEquals("90.0\u00B0", text(R.id.tvPitch));
        assertEquals("0.0\u00B0", text(R.id.tvRoll));
        assertEquals("High", text(R.id.tvSensorAccuracy));
    }

    @Test
    public void afterCalibrateToggleGravityAndMagnetometerDriveTheHeading() {
        // Pressing calibrate switches to gravity and magnetometer input, as its toast reports.
        mActivity.findViewById(R.id.ibCalibrate).performClick();
        assertEquals("Magnetometer/Accelerometer Sensors", ShadowToast.getTextOfLatestToast());

        // Lying flat with the field along the device's x axis: the top of the device faces west.
        send(Sensor.TYPE_MAGNETIC_FIELD, 30f, 0f, -40f);
        // Gravity lies wholly along z, so the device lies flat.
        send(Sensor.TYPE_GRAVITY, 0f, 0f, 9.81f);

        assertEquals("270.0\u00B0 W", text(R.id.tvAzimuth));
        assertEquals("90.0\u00B0", text(R.id.tvPitch));
        // Field strength is the vector's length: sqrt(30² + 0² + (-40)²) = 50 μT.
        assertEquals("50.0\u03BCT", text(R.id.tvMagField));
    }

    @Test
    public void withoutARotationVectorSensorCalibrateKeepsGravityAndMagnetometer() {
        // The activity from setUp is paused before the sensor is removed and a second activity is
        // built; the new one never sees a rotation-vector sensor.
        mController.pause();
        shadowOf(mSensorManager).removeSensor(mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
        mActivity = Robolectric.buildActivity(ActivityCompassAR.class).setup().get();

        // Even without that sensor, calibrate still reports gravity and magnetometer input.
        mActivity.findViewById(R.id.ibCalibrate).performClick();
        assertEquals("Magnetometer/Accelerometer Sensors", ShadowToast.getTextOfLatestToast());
        send(Sensor.TYPE_MAGNETIC_FIELD, 30f, 0f, -40f);
        send(Sensor.TYPE_GRAVITY, 0f, 0f, 9.81f);
        assertEquals("270.0\u00B0 W", text(R.id.tvAzimuth));
    }

    @Test
    public void accuracyFollowsTheSensorModeInUse() {
        TextView accuracy = (TextView) mActivity.findViewById(R.id.tvSensorAccuracy);
        // The identity quaternion (0, 0, 0, 1) sent with low accuracy shows "Low" in red.
        sendWithAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_LOW, Sensor.TYPE_ROTATION_VECTOR, 0f, 0f, 0f, 1f);
        assertEquals("Low", accuracy.getText().toString());
        assertEquals(Color.RED, accuracy.getCurrentTextColor());

        mActivity.findViewById(R.id.ibCalibrate).performClick();
        // The magnetic event carries medium accuracy and the gravity event high. "Medium" is
        // shown, so in this mode accuracy comes from the magnetic sensor.
        sendWithAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM, Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f);
        send(Sensor.TYPE_GRAVITY, 0f, 0f, 9.81f);
        assertEquals("Medium", accuracy.getText().toString());
        assertEquals(Color.YELLOW, accuracy.getCurrentTextColor());
    }

    @Test
    public void magneticReadingSetsFieldTextAndColour() {
        TextView field = (TextView) mActivity.findViewById(R.id.tvMagField);
        // Length sqrt(36² + 48²) = 60 μT is shown in yellow; the next reading, sqrt(39² + 52²) =
        // 65 μT, is shown in red.
        send(Sensor.TYPE_MAGNETIC_FIELD, 0f, 36f, -48f);
        // A heading event follows each field reading before the text is read.
        sendHeading(0);
        assertEquals("60.0\u03BCT", field.getText().toString());
        assertEquals(Color.YELLOW, field.getCurrentTextColor());

        send(Sensor.TYPE_MAGNETIC_FIELD, 0f, 39f, -52f);
        sendHeading(0);
        assertEquals("65.0\u03BCT", field.getText().toString());
        assertEquals(Color.RED, field.getCurrentTextColor());
    }

    @Test
    public void ambientSensorsThatExistShowTheirValues() {
        send(Sensor.TYPE_AMBIENT_TEMPERATURE, 21.5f);
        send(Sensor.TYPE_LIGHT, 300f);
        sendHeading(0);

        assertEquals("21.5\u00B0 C", text(R.id.tvTemperature));
        // Light prints with one decimal, so 300 shows as "300.0 lx".
        assertEquals("300.0 lx", text(R.id.tvLight));
        // No pressure sensor: the layout's text stays.
        assertEquals(mActivity.getString(R.string.compass_not_available), text(R.id.tvPressure));
    }

    /**
     * Presses the camera button, then plays the device: the camera reports its view angles and
     * picture size, and the preview surface gets its size.
     */
    private Camera openCamera(String pictureSize) {
        mActivity.findViewById(R.id.ibCam).performClick();
        // The camera that the button opened, read from the activity's field.
        Camera camera = ReflectionHelpers.getField(mActivity, "mCamera");
        Camera.Parameters params = camera.getParameters();
        params.set("horizontal-view-angle", "60.0");
        params.set("vertical-view-angle", "45.0");
        // The picture size sets the aspect that the field-of-view test crops against.
        params.set("picture-size", pictureSize);
        camera.setParameters(params);
        ViewGroup holder = (ViewGroup) mActivity.findViewById(R.id.cameraViewHolder);
        // The preview SurfaceView is the first child of the first view added to cameraViewHolder.
        SurfaceView surface = (SurfaceView) ((ViewGroup) holder.getChildAt(0)).getChildAt(0);
        // Gives the surface a 640 by 480 size, a 4:3 preview.
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
        return camera;
    }

    @Test
    public void cameraButtonOpensAndReleasesTheCamera() {
        ViewGroup holder = (ViewGroup) mActivity.findViewById(R.id.cameraViewHolder);
        Camera camera = openCamera("640x480");
        assertEquals(1, holder.getChildCount());
        assertTrue(shadowOf(camera).isPreviewing());

        // Pressing the button again releases the camera and removes the preview view.
        mActivity.findViewById(R.id.ibCam).performClick();
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(0, holder.getChildCount());
    }

    @Test
    public void cameraAndTorchThatWereOnAreOnAgainAfterPause() {
        Camera camera = openCamera("640x480");
        Camera.Parameters params = camera.getParameters();
        // Torch must be listed as a supported flash mode before the flash button is pressed.
        shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(params);
        mActivity.findViewById(R.id.ibCamFlash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // Pause releases the camera; resume opens a new one with the torch restored and the
        // preview added again.
        mController.pause().resume();
        assertTrue(shadowOf(camera).isReleased());
        Camera reopened = ReflectionHelpers.getField(mActivity, "mCamera");
        assertNotNull(reopened);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, reopened.getParameters().getFlashMode());
        assertEquals(1, ((ViewGroup) mActivity.findViewById(R.id.cameraViewHolder)).getChildCount());

        // Switched off with its button, the camera stays off after a pause.
        mActivity.findViewById(R.id.ibCam).performClick();
        mController.pause().resume();
        // With the camera switched off, resume leaves the field null.
        assertNull(ReflectionHelpers.getField(mActivity, "mCamera"));
    }

    /** The compass points the overlay draws, by name, at their screen positions. */
    private Map<String, float[]> drawnPoints(OverlayView overlay) {
        // A recording canvas: every drawText call is stored under its text, so a label drawn twice
        // keeps only its last position.
        final Map<String, float[]> points = new HashMap<>();
        overlay.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                points.put(text, new float[]{x, y});
            }
        });
        return points;
    }

    @Test
    public void orthographicRingShowsAllPointsWhileFlatOrSlightlyTilted() {
        OverlayView overlay = (OverlayView) mActivity.findViewById(R.id.rotateView2);
        for (float tilt : new float[]{0f, 1f, -1f}) {
            // Lying flat, top to the north, turned by the tilt about the device's x axis.
            double half = Math.toRadians(tilt) / 2;
            // Rotation about the device's x axis by the tilt: 0, 1 and -1 degrees in turn.
            send(Sensor.TYPE_ROTATION_VECTOR, (float) Math.sin(half), 0f, 0f, (float) Math.cos(half));
            Map<String, float[]> points = drawnPoints(overlay);
            // Eight distinct labels means the slight tilt dropped no point from the ring.
            assertEquals(8, points.size());
            // N must be centred horizontally to within one pixel.
            assertEquals(overlay.getWidth() / 2f, points.get("N")[0], 1f);
            // Screen y grows downward, so N is drawn above S.
            assertTrue(points.get("N")[1] < points.get("S")[1]);
        }
    }

    @Test
    public void previewFieldOfViewIsCroppedToThePreviewAspect() {
        // Perspective projection is switched on first, so the slider holds a field of view when
        // the camera sets it.
        mActivity.findViewById(R.id.ibProjection).performClick();
        // A 4:3 preview of a 16:9 picture keeps 3/4 of the 60 degree width's tangent: 46.83 degrees.
        openCamera("1920x1080");
        // 2 × atan(0.75 × tan 30°) = 2 × atan(0.4330) ≈ 46.826°. The slider scale asserted below
        // (1000 gives 120, 500 gives 75) fits 30 + 0.09 × progress, so this is 186.96, truncated
        // to 186.
        assertEquals(186, ((SeekBar) mActivity.findViewById(R.id.fov_bar)).getProgress());
        // The slider's listener then sets the overlay from the truncated progress.
        OverlayView overlay = (OverlayView) mActivity.findViewById(R.id.rotateView2);
        // 30 + 0.09 × 186 = 46.74 degrees.
        assertEquals(46.74f, (Float) ReflectionHelpers.getField(overlay, "mFOV"), 0.001f);
    }

    @Test
    public void projectionButtonAndSliderChangeTheOverlayProjection() {
        OverlayView overlay = (OverlayView) mActivity.findViewById(R.id.rotateView2);
        SeekBar slider = (SeekBar) mActivity.findViewById(R.id.fov_bar);
        // The overlay starts in orthographic projection.
        assertFalse((Boolean) ReflectionHelpers.getField(overlay, "mPerspectiveProjection"));

        mActivity.findViewById(R.id.ibProjection).performClick();
        assertEquals("Perspective Projection", ShadowToast.getTextOfLatestToast());
        assertTrue((Boolean) ReflectionHelpers.getField(overlay, "mPerspectiveProjection"));
        // The slider now shows the field of view, 120 degrees at its top.
        assertEquals(1000, slider.getProgress());

        slider.setProgress(500);
        // Progress 500 gives 75 degrees.
        assertEquals(75f, (Float) ReflectionHelpers.getField(overlay, "mFOV"), 0.001f);

        mActivity.findViewById(R.id.ibProjection).performClick();
        // Back in orthographic mode the slider sets the scale instead; progress 0 gives 0.25.
        slider.setProgress(0);
        assertEquals(0.25f, (Float) ReflectionHelpers.getField(overlay, "mOrthographicScale"), 0.001f);
    }
}
