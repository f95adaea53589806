/*
 * Runs a compass screen that draws a rotating overlay, optionally on top of a live back-camera
 * preview, and shows azimuth, pitch, roll, magnetic field, sensor accuracy and the available
 * ambient sensor readings. Both sensor listeners are built with this activity as their
 * RotationUpdateDelegate, and onRotationUpdate remaps the matrix for the display rotation, stores
 * it in mRotationMatrix and refreshes every text view through updateViews. One vertical slider
 * drives either the perspective FOV or the orthographic scale, chosen by mPerspectiveProjection,
 * while the camera preview reports its own FOV back through onFOVUpdate. onPause releases sensors
 * and the camera but keeps the on/off flags so that onResume can restore them.
 */
package com.lanbevel.tools.compass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbevel.config.Config;
import com.lanbevel.tools.compass.camera.CameraPreviewLayer;
import com.lanbevel.tools.compass.camera.CameraUtil;
import com.lanbevel.tools.compass.math.Matrix4;
import com.lanbevel.tools.compass.rotation.CustomSensorListener;
import com.lanbevel.tools.compass.rotation.RotationUpdateDelegate;
import com.lanbevel.tools.compass.rotation.RotationVectorListener;
import com.lanbevel.tools.compass.verticalseekbar.VerticalSeekBar;
import com.dravitor.corrupting.AdActivity;
import com.dravitor.corrupting.R;

import java.text.DecimalFormat;

public class ActivityCompassAR extends AdActivity implements
        RotationUpdateDelegate,
        CameraPreviewLayer.FOVUpdateDelegate {

    /**
     * Tag used by log() for every debug message.
     */
    private static final String TAG = "RotationVectorCompass";
    /**
     * Constant true, so log() writes each message at error level.
     */
    private final static boolean FLAG_DEBUG = true;

    /**
     * Latest remapped rotation from onRotationUpdate; the overlay reads it on every update to
     * derive the device orientation.
     */
    private Matrix4 mRotationMatrix = new Matrix4();
    private DecimalFormat decimalFormat;

    private TextView tvAzimuth;
    private TextView tvPitch;
    private TextView tvRoll;
    private TextView tvMagField;
    private TextView tvSensorAccuracy;

    private TextView tvTemperature;
    private TextView tvLight;
    private TextView tvPressure;
    private TextView tvHumidty;

    private boolean isTempSensorAvilable = false;
    private boolean isLightSensorAvilable = false;
    private boolean isPressureSensorAvilable = false;
    private boolean isHumidtySensorAvilable = false;


    /**
     * Only a first guess from the SDK level: setSensors replaces it with whether a rotation vector
     * sensor exists, and the calibrate button flips it afterwards.
     */
    private boolean mUseRotationVector = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    /**
     * When true, registerSensors uses the gravity sensor in place of the raw accelerometer.
     */
    private boolean mUseGravitySensor = false;

    private CustomSensorListener mSensorListener;
    private RotationVectorListener mRotationVector;

    /**
     * Read once in onCreate and used by onRotationUpdate to choose the axis remap.
     */
    private int mDisplayRotation;

    /**
     * FOV limits in degrees; slider progress 0..1000 maps linearly onto 30..120, so progress 500
     * gives 75.
     */
    private static final float DEFAULT_FOV = 120.0f;
    private static final float MIN_FOV = 30.0f;
    private static final float MAX_FOV = 120.0f;
    private float mFOV = DEFAULT_FOV;

    /**
     * Orthographic scale limits; the default 0.45 maps to progress (0.45 - 0.25) / 2.75 * 1000,
     * which is about 72.
     */
    private static final float DEFAULT_SCALE = 0.45f;
    private static final float MIN_ORTHO_SCALE = 1.0f / 4;
    private static final float MAX_ORTHO_SCALE = 3.0f;
    private float mOrthographicScale = DEFAULT_SCALE;

    private OverlayView mOverlayView;
    private VerticalSeekBar mScaleAndFOVSlider = null;

    private Camera mCamera;
    private LinearLayout mCameraViewHolder;
    private ImageButton ibCam;
    private ImageButton ibCamFlash;
    private ImageButton ibProjection;
    private ImageButton ibCalibrate;
    private ImageButton ibMap;

    /**
     * These two flags record the wanted state, and onPause keeps them set so onResume can turn the
     * camera and flash on again.
     */
    private boolean mCameraOn = false;
    private boolean mFlashOn = false;
    /**
     * Stays -1 when no back-facing camera is found, and startCamera then does nothing.
     */
    private int mDefaultCameraID = -1;
    private int mNumCameras;
    private CameraPreviewLayer mPreview;
    private RelativeLayout.LayoutParams mCameraViewLayoutParams;

    /**
     * False, so the overlay starts in orthographic mode with the scale slider.
     */
    private boolean mPerspectiveProjection = false;
    private float[] orientation = new float[3];
    /**
     * Shows High until the first rotation update copies the active listener's accuracy.
     */
    private int accuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
    private double azimuth = 0;
    private String bearing = "";
    private SensorManager mSensorManager;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to run before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Captured before the layout is set and not read again while the activity lives.
        mDisplayRotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // setSensors runs first so both listeners exist, and setCompassOverlay runs before
        // bindViews so the slider listeners find mOverlayView set.
        setContentView(R.layout.activity_compass_ar);
        setSensors();
        initAdsOnConsent();
        setCompassOverlay();
        bindViews();
        setCamera();


        // One decimal place, for example 45.67 becomes "45.7"; sensor updates only arrive after
        // onResume registers the listeners, so the format is ready by then.
        decimalFormat = new DecimalFormat("##0.0");
    }

    private void setSensors() {

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // The actual sensor presence overrides the SDK-based default from the field.
        mUseRotationVector = (mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null);

        mUseGravitySensor = (mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null);
        // These presence flags decide which ambient readings updateViews writes.
        isTempSensorAvilable = (mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null);
        isLightSensorAvilable = (mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null);
        isHumidtySensorAvilable = (mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY) != null);
        isPressureSensorAvilable = (mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null);

        // Both listeners are created here, but registerSensors decides which one receives rotation
        // input.
        mSensorListener = new CustomSensorListener(this);
        mRotationVector = new RotationVectorListener(this);
    }

    @Override
    public void onRotationUpdate(float[] deviceRotationVectorInRadians) {
        // Only the two landscape rotations are remapped; ROTATION_0 and ROTATION_180 pass the
        // matrix through unchanged.
        switch (mDisplayRotation) {
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(deviceRotationVectorInRadians, SensorManager.AXIS_Y,
                        SensorManager.AXIS_MINUS_X, deviceRotationVectorInRadians);
                break;

            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(deviceRotationVectorInRadians, SensorManager.AXIS_MINUS_Y,
                        SensorManager.AXIS_X, deviceRotationVectorInRadians);
                break;
        }
        mRotationMatrix.set(deviceRotationVectorInRadians);
        // Accuracy comes from whichever listener is currently providing rotation.
        if (mUseRotationVector) {
            accuracy = mRotationVector.sensorAccuracy;
        } else {
            accuracy = mSensorListener.sensorAccuracy;
        }
        updateViews();
    }

    @Override
    public void onFOVUpdate(int imageWidth, int imageHeight, float horizontalFOV,
                            float verticalFOV, float adjustedHorizontalFOV, float adjustedVerticalFOV) {
        log("adjusted FOV for " + imageWidth + " x " + imageHeight
                + " h: " + horizontalFOV + " v: " + verticalFOV + " adjH: " + adjustedHorizontalFOV
                + " adjV: " + adjustedVerticalFOV);


        // Takes the FOV along the longer image side; a 1920 x 1080 preview uses the adjusted
        // horizontal value.
        if (imageWidth > imageHeight) {
            mFOV = adjustedHorizontalFOV;
        } else {
            mFOV = adjustedVerticalFOV;
        }
        mOverlayView.setFOV(mFOV);

        // In orthographic mode the new FOV is only stored, and the slider picks it up when the
        // projection is toggled; FOV 60 gives progress (30 / 90) * 1000 = 333.
        if (mPerspectiveProjection) {
            mScaleAndFOVSlider.setProgress((int) (1000 * ((mFOV - MIN_FOV) / (MAX_FOV - MIN_FOV))));
        }
    }


    protected void updateViews() {
        updateCompassText();
        updateCompassAccuracyText();
        // A missing sensor leaves its text view as the layout set it; pressure and humidity get
        // one decimal, temperature and light are written unformatted.
        if (isTempSensorAvilable)
            tvTemperature.setText(mSensorListener.temperature+ "\u00B0 C");
        if (isLightSensorAvilable)
            tvLight.setText(mSensorListener.light+ " lx");
        if (isPressureSensorAvilable)
            tvPressure.setText(decimalFormat.format(mSensorListener.pressure)+ " hPa");
        if (isHumidtySensorAvilable)
            tvHumidty.setText(decimalFormat.format(mSensorListener.humidity)+ "%");
    }

    private void updateCompassAccuracyText() {
        // Any value other than these four leaves the previous text and color in place.
        switch (accuracy) {

            case SensorManager.SENSOR_STATUS_UNRELIABLE:

                tvSensorAccuracy.setText("Unreliable");
                tvSensorAccuracy.setTextColor(Color.GRAY);
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                tvSensorAccuracy.setText("Low");
                tvSensorAccuracy.setTextColor(Color.RED);
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                tvSensorAccuracy.setText("Medium");
                tvSensorAccuracy.setTextColor(Color.YELLOW);
                break;

            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:

                tvSensorAccuracy.setText("High");
                tvSensorAccuracy.setTextColor(Color.GREEN);
                break;

        }


    }

    private void updateCompassText() {
        // rotateView makes the overlay compute mDerivedDeviceOrientation from the matrix, so this
        // call must come before that array is read.
        mOverlayView.rotateView(mRotationMatrix);
        // Cloned so the pitch and roll adjustments below do not change the overlay's own array.
        orientation = mOverlayView.mDerivedDeviceOrientation.clone();
        // Shifts pitch by 90 degrees, so a derived -90 is shown as 0.
        orientation[1] += 90;
        // Rounds to one decimal, for example 12.34 becomes 12.3.
        tvPitch.setText(Math.round(orientation[1] * 10.0) / 10.0 + "\u00B0");
        // Folds roll from each 90-degree quadrant into 0..90: 30 becomes 60, 135 becomes 45, 200
        // becomes 20 and 300 becomes 30; 0, negative values and values above 360 are shown as they
        // are.
        if (orientation[2] > 0.0f && orientation[2] <= 90.0f) {
            orientation[2] = 90 - orientation[2];
        } else if (orientation[2] > 90.0f && orientation[2] <= 180.0f) {
            orientation[2] = (orientation[2] - 90.0f);
        } else if (orientation[2] > 180.0f && orientation[2] <= 270.0f) {
            orientation[2] = (orientation[2] - 180.0f);
        } else if (orientation[2] > 270.0f && orientation[2] <= 360.0f) {
            orientation[2] = (orientation[2] - 270.0f);
        }
        tvRoll.setText(Math.round(orientation[2] * 10.0) / 10.0 + "\u00B0");

        azimuth = Math.round(orientation[0] * 10.0) / 10.0;
        // Eight 45-degree sectors centred on the compass points, so 100 gives E and 340 gives N;
        // any negative azimuth also falls into N.
        if (azimuth < 22.5) {
            bearing = "N";
        } else if (azimuth >= 22.5 && azimuth < 67.5) {
            bearing = "NE";
        } else if (azimuth >= 67.5 && azimuth < 112.5) {
            bearing = "E";
        } else if (azimuth >= 112.5 && azimuth < 157.5) {
            bearing = "SE";
        } else if (azimuth >= 157.5 && azimuth < 202.5) {
            bearing = "S";
        } else if (azimuth >= 202.5 && azimuth < 247.5) {
            bearing = "SW";
        } else if (azimuth >= 247.5 && azimuth < 292.5) {
            bearing = "W";
        } else if (azimuth >= 292.5 && azimuth < 337.5) {
            bearing = "NW";
        } else {
            bearing = "N";
        }
        tvAzimuth.setText(azimuth + "\u00B0 " + bearing);

        tvMagField.setText(mSensorListener.magneticField+ "\u03BCT");

        // Because the first branch takes everything below 60, yellow covers only 60 up to 65 and
        // red covers 65 and above.
        if (mSensorListener.magneticField < 60.0f) {
            tvMagField.setTextColor(Color.WHITE);
        } else if (mSensorListener.magneticField >= 50.0f && mSensorListener.magneticField < 65.0f) {
            tvMagField.setTextColor(Color.YELLOW);
        } else {
            tvMagField.setTextColor(Color.RED);
        }
    }


    private void setCompassOverlay() {

        // The overlay starts in the mode held in mPerspectiveProjection, getting either the
        // default FOV or the current orthographic scale.
        mOverlayView = findViewById(R.id.rotateView2);
        mOverlayView.setPerspectiveProjection(mPerspectiveProjection);
        if (mPerspectiveProjection) {
            mOverlayView.setFOV(DEFAULT_FOV);
        } else {
            mOverlayView.setOrthograhicScale(mOrthographicScale);
        }
    }

    private void setCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mNumCameras = android.hardware.Camera.getNumberOfCameras();

            android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();

            // Every camera is checked, so with several back cameras the highest index wins.
            for (int camNo = 0; camNo < mNumCameras; camNo++) {
                android.hardware.Camera.getCameraInfo(camNo, cameraInfo);

                if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mDefaultCameraID = camNo;
                }
            }


        } else {
            mDefaultCameraID = 1;
        }

        // Only the holder is looked up here; the preview view is created and added by startCamera.
        mCameraViewHolder = findViewById(R.id.cameraViewHolder);
    }

    private void bindViews() {
        tvAzimuth = findViewById(R.id.tvAzimuth);
        tvPitch = findViewById(R.id.tvPitch);
        tvRoll = findViewById(R.id.tvRoll);
        tvMagField = findViewById(R.id.tvMagField);
        tvSensorAccuracy = findViewById(R.id.tvSensorAccuracy);
        tvTemperature = findViewById(R.id.tvTemperature);
        tvLight = findViewById(R.id.tvLight);
        tvPressure = findViewById(R.id.tvPressure);
        tvHumidty = findViewById(R.id.tvHumidty);

        mScaleAndFOVSlider = findViewById(R.id.fov_bar);
        mScaleAndFOVSlider.bringToFront();
        // The starting progress reflects the active mode, which gives about 72 for the default
        // orthographic scale of 0.45.
        mScaleAndFOVSlider.setProgress((int) (mPerspectiveProjection ? 1000 * ((mFOV - MIN_FOV) / (MAX_FOV - MIN_FOV)) : 1000 * ((mOrthographicScale - MIN_ORTHO_SCALE) / (MAX_ORTHO_SCALE - MIN_ORTHO_SCALE))));

        ibCam = findViewById(R.id.ibCam);
        ibCam.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click toggles the camera by the mCameraOn flag, not by whether mCamera is
                // null.
                if (!mCameraOn) {
                    startCamera();
                } else {
                    stopCamera();
                }
            }
        });

        ibCamFlash = findViewById(R.id.ibCamFlash);
        ibCamFlash.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turning the flash on also opens the camera if it is off.
                if (!mFlashOn) {
                    startCamFlash();
                } else {
                    stopCamFlash();
                }
            }
        });

        ibProjection = findViewById(R.id.ibProjection);
        changeProjectionButtonImage();

        ibProjection.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                // Setting the progress from the new mode's stored value makes the SeekBar report
                // onProgressChanged whenever the value differs, which pushes that value back to
                // the overlay.
                mPerspectiveProjection = !mPerspectiveProjection;
                mOverlayView.setPerspectiveProjection(mPerspectiveProjection);
                mScaleAndFOVSlider.setProgress(mPerspectiveProjection ? (int) (1000 * ((mFOV - MIN_FOV) / (MAX_FOV - MIN_FOV))) : (int) (1000 * ((mOrthographicScale - MIN_ORTHO_SCALE) / (MAX_ORTHO_SCALE - MIN_ORTHO_SCALE))));
                Toast.makeText(getApplicationContext(), mPerspectiveProjection ? "Perspective Projection" : "Orthographic Projection", Toast.LENGTH_SHORT).show();
                changeProjectionButtonImage();

            }
        });

        ibMap = findViewById(R.id.ibMap);
        ibMap.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), R.string.nav_under_development, Toast.LENGTH_SHORT).show();
            }
        });

        ibCalibrate = findViewById(R.id.ibCalibrate);
        ibCalibrate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is kept in mUseRotationVector, so onResume and onPause register and
                // unregister the chosen mode; without a rotation vector sensor it stays off.
                mUseRotationVector = !mUseRotationVector && mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;
                // Re-registers at once, so the switch takes effect without waiting for a pause and
                // resume.
                registerSensors(mUseRotationVector);
                Toast.makeText(getApplicationContext(), mUseRotationVector ? "Rotation Vector Sensor" : "Magnetometer/Accelerometer Sensors", Toast.LENGTH_SHORT).show();
            }
        });

        mScaleAndFOVSlider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean changedByUser) {
                // Progress is read in the current mode, so one slider position means different
                // things in each mode.
                if (mPerspectiveProjection) {
                    // Progress 500 gives 0.5 * 90 + 30 = 75 degrees.
                    mFOV = (float) progress / 1000 * (MAX_FOV - MIN_FOV) + MIN_FOV;
                    mOverlayView.setFOV(mFOV);
                } else {
                    // Progress 0 gives 0.25 and 1000 gives 3.0; because progress is an int, a
                    // stored 0.45 comes back as 72 / 1000 * 2.75 + 0.25, about 0.448.
                    mOrthographicScale = (float) progress / 1000 * (MAX_ORTHO_SCALE - MIN_ORTHO_SCALE) + MIN_ORTHO_SCALE;
                    mOverlayView.setOrthograhicScale(mOrthographicScale);
                }

            }
        });
    }

    /**
     * Rotation comes from the rotation vector sensor, or else from gravity (or accelerometer when
     * gravity is missing) fed to mSensorListener, which also receives the magnetometer and ambient
     * sensors in both modes because updateViews reads its fields.
     */
    private void registerSensors(boolean useRotationVector) {
        //Removing unused sensors before registering the required one.
        mSensorManager.unregisterListener(mSensorListener);
        mSensorManager.unregisterListener(mRotationVector);


        // The SDK check keeps the rotation vector path off older releases even if the flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && useRotationVector) {
            mSensorManager.registerListener(mRotationVector, mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                    SensorManager.SENSOR_DELAY_UI);
        } else {
            if (mUseGravitySensor) {
                mSensorManager.registerListener(mSensorListener, mSensorManager
                                .getDefaultSensor(Sensor.TYPE_GRAVITY),
                        SensorManager.SENSOR_DELAY_UI);

            } else {
                mSensorManager.registerListener(mSensorListener, mSensorManager
                                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_UI);
            }
        }
        mSensorManager.registerListener(mSensorListener, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(mSensorListener, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE),
                SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(mSensorListener, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_LIGHT),
                SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(mSensorListener, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY),
                SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(mSensorListener, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_PRESSURE),
                SensorManager.SENSOR_DELAY_UI);
    }


    /**
     * Turns the flash off while the camera is still open and mCameraOn is still true, because
     * stopCamFlash needs both, then detaches the preview before releasing the camera.
     */
    private void stopCamera() {
        if (mCamera != null) {
            stopCamFlash();
            mPreview.setCamera(null);
            mCamera.release();
            mCamera = null;
            mCameraViewHolder.removeView(mPreview);
            mPreview = null;
            mCameraOn = false;
            ibCam.setBackgroundResource(R.drawable.translucent_rounded_rectangle);
        }
    }

    /**
     * Returns early if a camera is already open, so repeated calls never open it twice. On a
     * failure the preview view is taken off again and mCameraOn is false.
     */
    private void startCamera() {
        if (mCamera != null) {
            return;
        }

        try {
            if (mDefaultCameraID != -1) {
                mCameraViewLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // The preview gets this activity as its FOV delegate, so onFOVUpdate receives its
                // measurements.
                mPreview = new CameraPreviewLayer(this, this);
                PackageManager pm = getPackageManager();
                // Autofocus is enabled only when the device reports both a camera and autofocus.
                if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                        pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                    mPreview.setCanAutoFocus(true);
                } else {
                    mPreview.setCanAutoFocus(false);
                }
                // The preview is added before the camera opens, which is why the catch block
                // removes it when opening fails.
                mCameraViewHolder.addView(mPreview, mCameraViewLayoutParams);
                // Camera.open throws a RuntimeException if the camera cannot be opened, for
                // example when another app holds it.
                mCamera = Camera.open(mDefaultCameraID);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    CameraUtil.setCameraDisplayOrientation(this, mDefaultCameraID, mCamera);
                }
                // The camera is handed to the preview only after its display orientation is set.
                mPreview.setCamera(mCamera);
                mCameraOn = true;
                ibCam.setBackgroundResource(R.drawable.translucent_rounded_rectangle_green);
            }
        } catch (Exception ex) {
            log("startCamera(): exception caught: " + ex);
            mCameraViewHolder.removeView(mPreview);
            mCameraOn = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mSensorListener is unregistered in both modes, since it gets the magnetometer and
        // ambient sensors either way.
        mSensorManager.unregisterListener(mSensorListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (mUseRotationVector) {
                mSensorManager.unregisterListener(mRotationVector);
            }
        }
        if (mCameraOn) {
            // Saved first because stopCamera calls stopCamFlash, which clears mFlashOn.
            boolean flashOn = mFlashOn;
            stopCamera();
            // The flags stay set, so onResume turns on again what was on before the pause.
            mCameraOn = true;
            mFlashOn = flashOn;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for whichever mode the calibrate button last chose.
        registerSensors(mUseRotationVector);
        if (mCameraOn) {
            // Camera first, then flash, since startCamFlash needs an open camera.
            startCamera();
            if (mFlashOn) {
                startCamFlash();
            }
        }
        changeProjectionButtonImage();
    }

    private void changeProjectionButtonImage() {
        if (mPerspectiveProjection) {
            ibProjection.setImageResource(R.drawable.ic_graphic_eq_white_24dp);
        } else {
            ibProjection.setImageResource(R.drawable.ic_public_white_24dp);
        }
    }

    private void startCamFlash() {
        // Opens the camera if needed, then gives up quietly if no camera could be opened.
        if (!mCameraOn) {
            startCamera();
        }
        if (mCamera == null) {
            return;
        }
        Parameters param = mCamera.getParameters();
        // Torch is set only when the camera lists it; otherwise mFlashOn stays false and the
        // button keeps its old look.
        if (param != null && param.getSupportedFlashModes() != null
                && param.getSupportedFlashModes().contains(Parameters.FLASH_MODE_TORCH)) {
            param.setFlashMode(Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(param);
            mFlashOn = true;
            ibCamFlash.setBackgroundResource(R.drawable.translucent_rounded_rectangle_green);
        }
    }

    private void stopCamFlash() {
        // Does nothing when no camera is open, so stopCamera can call it without checking first.
        if (mCamera != null && mCameraOn) {
            Parameters param = mCamera.getParameters();
            if (param != null && param.getSupportedFlashModes() != null
                    && param.getSupportedFlashModes().contains(Parameters.FLASH_MODE_OFF)) {
                param.setFlashMode(Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(param);
                mFlashOn = false;
                ibCamFlash.setBackgroundResource(R.drawable.translucent_rounded_rectangle);
            }
        }
    }

    private void log(String message) {
        if (FLAG_DEBUG) {
            Log.e(TAG, message);
        }
    }

    @Override
    public void setUpAds(boolean personalized) {
        super.setUpAds(personalized);

        // Nothing is placed when the base class has not created an ad manager.
        if (mAdManager == null) return;

        // Ads are placed at the top of the compass layout for any premium status other than 2.
        if (Config.VERSION_PREMIUM_STATUS != 2) {
            RelativeLayout adRelativeLayout = findViewById(R.id.layout_compass3d);
            mAdManager.setUpAds(adRelativeLayout, RelativeLayout.ALIGN_PARENT_TOP);
        }

    }
}
