/*
 * Screen that shows a camera preview behind a ProtractorView overlay, feeds sensor readings to
 * that view and offers a floating menu to toggle the camera, save the reading, flip the protractor
 * and switch modes. onCreate reads preferences, binds views and prepares the sensor controller and
 * CameraManager; onResume attaches sensors and the touch listener, rereads settings and starts the
 * preview, and onPause undoes each of these. hasSurface is shared by the surface callbacks and
 * startPreview, so the camera opens either at once or when surfaceCreated fires. Saving either
 * inserts a record directly or opens the record screen with the current angles.
 */
package com.lanbevel.tools.protractor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.libs.sensors.SensorController;
import com.lanbevel.admanager.CustomAdListener;
import com.lanbevel.config.Config;
import com.lanbevel.dbmanager.DatabaseManager;
import com.lanbevel.model.MeasurementProtractor;
import com.lanbevel.record.ActivityRecordProtractor;
import com.lanbevel.tools.protractor.camera.CameraManager;
import com.lanbevel.tools.protractor.view.ProtractorView;
import com.dravitor.corrupting.AdActivity;
import com.dravitor.corrupting.R;

import java.io.IOException;

public class ActivityProtractor extends AdActivity implements SurfaceHolder.Callback, ProtractorView.OnProtroctorTouchListener {
    private DrawerLayout mDrawerLayout;
    private RelativeLayout layoutContainer;
    private ProtractorView mProtractorView;

    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabSave;
    private FloatingActionButton fabRotate;
    private FloatingActionButton fabOpenCamera;
    private FloatingActionButton fabMode;

    private DatabaseManager mDatabaseManager;

    private SensorController mSensorController;

    /**
     * Starts true and is only ever ANDed with the stored value or set false, so once cleared it
     * stays false for this activity instance.
     */
    private boolean isFirstStart = true;
    private boolean isQuickSave = false;
    /**
     * Not read from preferences; only the camera button flips it, and getSettings passes it to the
     * view as isCameraOn.
     */
    private boolean isOpenCamera = true;
    private boolean isFullScreen = true;

    /**
     * ARGB with alpha 00, so the container is fully transparent unless a stored color replaces it.
     */
    private int colorBackground = 0x00FFFFFF;

    private SharedPreferences mSharedPreferences;

    private SurfaceView surfaceView;
    /**
     * True between surfaceCreated and surfaceDestroyed; startPreview uses it to decide whether the
     * camera can open immediately.
     */
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs before setContentView, so the view fields are still null and the null checks in
        // getSettings make it read only preference values here.
        getSettings();
        hideSystemUI(isFullScreen);

        setContentView(R.layout.activity_protractor);

        bindViews();
        // Created here but only registered with the sensor service in onResume.
        mSensorController = new SensorController(getApplicationContext());
        addListeners();

        mDatabaseManager = DatabaseManager.getDatabaseManager(getApplicationContext());

        // Must run before any CameraManager.get(), which onResume and onPause call through
        // startPreview and stopPreview.
        CameraManager.init(getApplication());
        hasSurface = false;

        // Initialize Ads
        initAdsOnConsent();
    }

    private void bindViews() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        layoutContainer = findViewById(R.id.layout_main_container);
        mProtractorView = findViewById(R.id.protractorView);

        fabMenu = findViewById(R.id.fabMenu);
        fabMenu.setClosedOnTouchOutside(true);

        fabSave = findViewById(R.id.fabSave);
        fabRotate = findViewById(R.id.fabRotate);
        fabMode = findViewById(R.id.fabMode);
        fabOpenCamera = findViewById(R.id.fabOpenCamera);
    }

    /**
     * Called from onCreate and every onResume, so values changed on another screen take effect
     * when the user returns.
     */
    private void getSettings() {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The first-start flag is only read here. It is persisted as false when the usage dialog
        // is dismissed; once this instance has shown the dialog, a reread keeps it false.
        isFirstStart = isFirstStart && mSharedPreferences.getBoolean(getResources().getString(R.string.key_protractor_first_start), true);
        isFullScreen = mSharedPreferences.getBoolean(getString(R.string.key_protractor_display_fullscreen), true);
        isQuickSave = mSharedPreferences.getBoolean(getString(R.string.key_protractor_save_quick), true);
        // The current field value is the default, so with nothing stored the background stays
        // transparent.
        colorBackground = mSharedPreferences.getInt(getString(R.string.key_protractor_color_background), colorBackground);

        // Set background color
        if (layoutContainer != null)
            layoutContainer.setBackgroundColor(colorBackground);

        if (mProtractorView != null) {
            // The view rereads its own settings and receives the camera flag, which it can only
            // get once the layout exists.
            mProtractorView.getProtractorSettings();
            mProtractorView.isCameraOn = isOpenCamera;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mSensorController != null) {
            // Sensor events go straight to the protractor view, which is registered as the change
            // listener.
            mSensorController.onResume(SensorManager.SENSOR_DELAY_UI);
            mSensorController.setSensorEventChangeListener(mProtractorView);
            mSensorController.isCalculateRotationAngles = true;

            // The view needs to know which sensors exist; these flags are copied on every resume.
            mProtractorView.hasRotationVectorSensor = mSensorController.hasRotationVector;
            mProtractorView.hasMFSensor = mSensorController.hasMagFieldSensor;

        }

        getSettings();
        hideSystemUI(isFullScreen);

        // assign the listeners
        if (mProtractorView != null)
            mProtractorView.setOnProtractorTouchListener(this);

        startPreview();

        // The flag is cleared before the dialog shows so a later resume does not show it again,
        // while the preference is written only on dismiss, so a dialog never dismissed reappears
        // on the next launch.
        if (isFirstStart) {
            isFirstStart = false;
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setView(R.layout.fragment_info_usage_protractor)
                    .create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean(getString(R.string.key_protractor_first_start), false);
                    editor.apply();
                }
            });
            dialog.show();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mSensorController != null)
            mSensorController.onPause();

        // Pausing releases the camera so other apps can use it; startPreview opens it again on
        // resume.
        stopPreview();

        // release the listeners
        if (mProtractorView != null)
            mProtractorView.setOnProtractorTouchListener(null);
    }

    @Override
    protected void onDestroy() {
        CameraManager.get().stopPreview();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the driver twice if the callback fires again before the surface
        // is destroyed.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next startPreview installs the callback instead of opening the camera on
        // a surface that no longer exists.
        hasSurface = false;
    }

    /**
     * INVISIBLE keeps the surface's place in the layout while hiding it; the camera itself is
     * opened or closed through startPreview and stopPreview.
     */
    private void toggleCamera(boolean visible) {
        if (visible) {
            if (surfaceView != null)
                surfaceView.setVisibility(View.VISIBLE);
            startPreview();
        } else {
            if (surfaceView != null)
                surfaceView.setVisibility(View.INVISIBLE);
            stopPreview();
        }
    }

    // Camera
    private Camera camera;

    /**
     * Open failures are swallowed, so the preview simply stays blank with no message.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
    }

    private void startPreview() {
        // Also caches the view in the field that toggleCamera uses.
        surfaceView = findViewById(R.id.surface);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
        }
    }

    private void stopPreview() {
        // The preview is stopped before the driver is closed.
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
    }

    private void addListeners() {

        fabOpenCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabMenu.close(true);

                // Toggle camera
                isOpenCamera = !isOpenCamera;
                // The label names the next action, so an open camera offers "off".
                if (isOpenCamera)
                    fabOpenCamera.setLabelText(getString(R.string.protractor_camera_off));
                else
                    fabOpenCamera.setLabelText(getString(R.string.protractor_camera_on));
                toggleCamera(isOpenCamera);

                mProtractorView.isCameraOn = isOpenCamera;
                // The view rereads its settings after the flag changes so it can redraw for the
                // new camera state.
                mProtractorView.getProtractorSettings();
            }
        });

        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabMenu.close(true);
                if (isQuickSave)
                    quickSave();
                else
                    save();
            }

            // The record screen receives the current angle, pitch and roll and does the saving
            // itself.
            private void save() {
                Intent intent = new Intent(ActivityProtractor.this, ActivityRecordProtractor.class);
                // These keys are what ActivityRecordProtractor is given.
                intent.putExtra("Angle", mProtractorView.angleDisplay);
                intent.putExtra("Pitch", mProtractorView.pitch);
                intent.putExtra("Roll", mProtractorView.roll);
                startActivity(intent);
            }

            // Builds a record with default title, note and the degree sign as unit, filled from
            // the view's current readings.
            private void quickSave() {
                // Saving
                MeasurementProtractor mProtractor = new MeasurementProtractor();
                mProtractor.setDate(System.currentTimeMillis());
                mProtractor.setTitle(getString(R.string.measurement_protractor_measurement));
                mProtractor.setNote(getString(R.string.measurement_note));
                mProtractor.setUnit("\u00b0");

                mProtractor.setAngle(mProtractorView.angleDisplay);
                mProtractor.setPitch(mProtractorView.pitch);
                mProtractor.setRoll(mProtractorView.roll);

                long insertedId = mDatabaseManager.insertProtractorAngle(mProtractor);
                // The database is closed after each insert; the code treats an id of -1 as a
                // failed insert.
                mDatabaseManager.closeDatabase();

                if (insertedId == -1) {
                    Toast.makeText(ActivityProtractor.this, R.string.measurement_save_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityProtractor.this, R.string.measurement_saved, Toast.LENGTH_SHORT).show();
                }
            }
        });

        fabRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping is only allowed in touch mode; the frame is rebuilt before invalidate
                // so the redraw uses the new orientation.
                if (mProtractorView.mode == ProtractorView.MODE_TOUCH) {
                    mProtractorView.isDownwardProtractor = !mProtractorView.isDownwardProtractor;
                    mProtractorView.setUpProtractorFrame();
                    mProtractorView.invalidate();
                }
                fabMenu.close(true);
            }
        });

        fabMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plumb mode forces a downward protractor and hides and disables the rotate
                // button; switching back restores the button but keeps the orientation, which is
                // then downward.
                if (mProtractorView.mode == ProtractorView.MODE_TOUCH) {
                    mProtractorView.mode = ProtractorView.MODE_PLUMB;
                    mProtractorView.isDownwardProtractor = true;

                    fabRotate.setVisibility(View.INVISIBLE);
                    fabRotate.setEnabled(false);

                    Toast.makeText(ActivityProtractor.this, R.string.protractor_mode_plumb, Toast.LENGTH_SHORT).show();
                } else {
                    mProtractorView.mode = ProtractorView.MODE_TOUCH;

                    fabRotate.setVisibility(View.VISIBLE);
                    fabRotate.setEnabled(true);

                    Toast.makeText(ActivityProtractor.this, R.string.protractor_mode_touch, Toast.LENGTH_SHORT).show();
                }
                mProtractorView.setUpProtractorFrame();
                mProtractorView.invalidate();
                fabMenu.close(true);
            }
        });

    }


    /**
     * On API 16 and above the status bar is hidden either way; hide adds the navigation-bar flags,
     * and on API 19 and above sticky immersive mode is added.
     */
    public void hideSystemUI(boolean hide) {
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            if (hide) {
                uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(uiOptions);
            } else {
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied whenever the window regains focus, for example after the usage
        // dialog closes.
        if (hasFocus) {
            hideSystemUI(isFullScreen);
        }
    }

    @Override
    public void onTouch() {
        // A touch on the protractor closes an open menu without animation.
        if (fabMenu.isOpened())
            fabMenu.close(false);
    }

    @Override
    public void onDoubleTap() {
        // Double tap toggles the menu between VISIBLE and INVISIBLE, closing it first when hiding;
        // a GONE menu is left unchanged.
        if (fabMenu.getVisibility() == View.VISIBLE) {
            if (fabMenu.isOpened())
                fabMenu.close(false);
            fabMenu.setVisibility(View.INVISIBLE);
        } else if (fabMenu.getVisibility() == View.INVISIBLE) {
            fabMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUpAds(boolean personalized) {
        super.setUpAds(personalized);
        // Nothing more is set up when the base class left no ad manager.
        if (mAdManager == null) {
            return;
        }
        // Ads and the interstitial listener are set up for any premium status other than 2.
        if(Config.VERSION_PREMIUM_STATUS != 2)
        {
            // Set up Ads
            mAdManager.setUpAds(layoutContainer, RelativeLayout.ALIGN_PARENT_BOTTOM);
            mAdManager.addInterstitialAdListener(new CustomAdListener()
            {
                @Override
                public void onAdClosed()
                {
                    // The next interstitial is loaded as soon as one closes, so it is ready before
                    // the next request.
                    mAdManager.loadInterstitialAd();
                }
            });
        }
    }
}
