/*
 * Shows a libGDX rendering surface layered over a live camera preview inside a navigation drawer,
 * and links the drawer to the app's other tools, store pages, email contact and help. onCreate
 * reads the fullscreen and first-start flags from the default shared preferences. If camera
 * permission is already granted it builds the camera preview; otherwise it attaches only the
 * libGDX view and asks for permissions, and onRequestPermissionsResult builds the preview once
 * permission is granted. onPause releases the camera and removes both views from the shared
 * FrameLayout, and onResume, through refreshCameraView, rebuilds the preview and re-adds the same
 * libGDX view, so those two paths must stay paired. Ads, the rating prompt and consent checks run
 * only when the premium status is not 2.
 */
package com.dravitor.corrupting;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telmeza.ActivityInfo;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.libs.apprater.AppRater;
import com.libs.gallery.ActivityGallery;
import com.libs.permissions.PermissionsUtils;
import com.libs.sensors.SensorController;
import com.libs.utils.AppUtils;
import com.lanbevel.admanager.CustomAdListener;
import com.lanbevel.camera.AndroidDeviceCameraController;
import com.lanbevel.camera.CameraSettings;
import com.lanbevel.camera.CameraSurfaceView;
import com.lanbevel.camera.DeviceCameraControl;
import com.lanbevel.charts.ActivityChartLine;
import com.lanbevel.config.Config;
import com.lanbevel.config.Constants;
import com.lanbevel.laserlevel.LibGDXMain;
import com.lanbevel.preferences.ActivityPreferences;
import com.lanbevel.record.ActivityRecordList;
import com.lanbevel.tools.compass.ActivityCompassAR;
import com.lanbevel.tools.imagemeasurement.ActivityImageMeasurement;
import com.lanbevel.tools.protractor.ActivityProtractor;
import com.lanbevel.tools.ruler.ActivityRuler;

public class ActivityMain extends AdAndroidApplication implements AndroidDeviceCameraController.PreviewRefresher {

    /**
     * Read from preferences in getSettings and passed to setImageResolution before each camera
     * start; false when the preference is absent.
     */
    private boolean isImageHD = false;
    /**
     * Stays true until the user confirms the usage dialog shown when the drawer closes. It decides
     * whether the drawer opens at startup and which ad path onCreate takes.
     */
    private boolean isFirstStart = true;
    /**
     * Re-read on every resume so a changed preference takes effect after returning, and reapplied
     * whenever the window regains focus.
     */
    private boolean isFullScreen = false;

    /**
     * Built by setLibGDXSurfaceView. onPause removes it and refreshCameraView re-adds the same
     * instance, while the permission-granted path replaces it with a new one.
     */
    private SurfaceView mLibGDXView;
    /**
     * Null serves as the "camera torn down" marker: onPause sets it to null, and refreshCameraView
     * rebuilds only when it is null.
     */
    private CameraSurfaceView mCameraPreview;
    /**
     * Created in both onCreate branches, even without permission, because LibGDXMain receives it
     * when the libGDX view is built.
     */
    private DeviceCameraControl mCameraController;
    private CameraSettings mCameraSettings;
    private SharedPreferences mSharedPreferences;
    private SensorController mSensorController;
    /**
     * Holds both surfaces. The camera preview is added before the libGDX view so that the libGDX
     * view draws on top.
     */
    private FrameLayout preview;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on at window level while this activity is visible, in addition to the
        // view-level flag set on the libGDX view later.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mCameraSettings = new CameraSettings();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // On a fresh install these keys are absent, so fullscreen defaults to off and first start
        // defaults to true.
        isFullScreen = mSharedPreferences.getBoolean(getString(R.string.key_display_fullscreen), false);
        isFirstStart = mSharedPreferences.getBoolean(getResources().getString(R.string.key_first_start), true);

        hideSystemUI(isFullScreen);
        setContentView(R.layout.activity_laser_level);

        // Created before any surface is built, because setLibGDXSurfaceView passes it to
        // LibGDXMain.
        mSensorController = new SensorController(this);
        
        // Looked up before the branch below because both paths add views to it.
        preview = findViewById(R.id.camera_preview);
        
        // With permission, the preview and the libGDX view are built now. Without it, only the
        // libGDX view is attached and the camera preview waits for the permission result.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initializePreview();
        } else {
            // The controller is created without setImageResolution or start, and getSettings has
            // not run, so mCameraSettings keeps its constructor values.
            mCameraController = new AndroidDeviceCameraController(this, mCameraSettings);
            setLibGDXSurfaceView();
            // The answer arrives in onRequestPermissionsResult, which builds the camera preview on
            // success and finishes the activity otherwise.
            PermissionsUtils.checkMultiplePermissions(this);
        }

        setUpNavigationView();

        // Status 2 skips the rater and ads. The same value hides the get-pro entry and switches
        // which listing the rate entry opens.
        if (Config.VERSION_PREMIUM_STATUS != 2) {
            try {
                // Caught so that a failure in the rating prompt does not stop onCreate before ad
                // setup.
                AppRater.startAppRater(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The first start goes straight to initAdsForNonEEA; every later start goes through
            // checkUserConsentSafe.
            if (isFirstStart) {
                initAdsForNonEEA();
            } else {
                checkUserConsentSafe();
            }
        }

    }

    /**
     * Order matters here. Settings are loaded before the controller is built, so mCameraSettings
     * holds the saved values. start() comes before setCameraView, which reads the controller's
     * mCamera field. The libGDX view is added last so it sits above the preview. The controller
     * made in onCreate's no-permission branch is replaced.
     */
    private void initializePreview() {
        getSettings();
        mCameraController = new AndroidDeviceCameraController(this, mCameraSettings);
        mCameraController.setImageResolution(isImageHD);
        mCameraController.start();

        setCameraView();

        // LibGDX Surface view to be shown on top of camera view
        setLibGDXSurfaceView();
    }

    /**
     * Also re-reads isFirstStart, so a value saved by the usage dialog is picked up on the next
     * rebuild.
     */
    private void getSettings() {
        isFirstStart = mSharedPreferences.getBoolean(getResources().getString(R.string.key_first_start), true);
        isImageHD = mSharedPreferences.getBoolean(getResources().getString(R.string.key_image_resolution), false);
        mCameraSettings.getSettingsFromSharedPrefs(this);
    }

    /**
     * Requests 8 bits for each channel, including alpha, which the transparent surface format
     * below needs for the camera to show through. It also asks for 4x multisampling and turns off
     * the backend's accelerometer and compass; LibGDXMain receives mSensorController instead.
     */
    private void setLibGDXSurfaceView() {
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.r = 8;
        cfg.g = 8;
        cfg.b = 8;
        cfg.a = 8;
        cfg.numSamples = 4;
        cfg.useAccelerometer = false;
        cfg.useCompass = false;

        // Create the libGDX View
        mLibGDXView = (SurfaceView) initializeForView(new LibGDXMain(this, mCameraController, mAdManager, mSensorController), cfg);

        // Places this surface above another surface view in the window, here the camera preview,
        // while it stays behind the window itself.
        mLibGDXView.setZOrderMediaOverlay(true);
        // Adds a view on every call, so a caller rebuilding the view must remove the old one
        // first, as onRequestPermissionsResult does.
        preview.addView(mLibGDXView);

        // Transparent surface to see the camera view behind it
        if(graphics.getView() instanceof SurfaceView) {
            SurfaceView glView = (SurfaceView) graphics.getView();
            glView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }

        //Keep the phone on during the proccess
        graphics.getView().setKeepScreenOn(true);
    }

    /**
     * Wraps the controller's camera in a new preview surface, registers that surface with the
     * controller, and registers this activity as its preview refresher. The casts rely on
     * mCameraController being an AndroidDeviceCameraController, which is the type both
     * construction sites create.
     */
    private void setCameraView() {
        mCameraPreview = new CameraSurfaceView(this, ((AndroidDeviceCameraController) mCameraController).mCamera);
        ((AndroidDeviceCameraController) mCameraController).setCameraPreviewSurface(mCameraPreview);

        mCameraController.setPreviewRefresher(this);

        // Full width, with height taken from the content, aligned to the bottom and centred
        // horizontally.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        mCameraPreview.setLayoutParams(layoutParams);
        preview.addView(mCameraPreview);
    }

    /**
     * Queues r on the inherited handler so that code holding this activity, such as LibGDXMain,
     * can hand work to the thread that owns that handler.
     */
    public void post(Runnable r) {
        handler.post(r);
    }

    /**
     * Hides the get-pro entry for premium status 2 and hides the compass entry when no magnetic
     * field sensor is present. On first start it opens the drawer, so closing the drawer brings up
     * the usage dialog.
     */
    private void setUpNavigationView() {
        mNavigationView = findViewById(R.id.navigation_view);
        if(Config.VERSION_PREMIUM_STATUS == 2){
        	mNavigationView.getMenu().findItem(R.id.get_pro_version).setVisible(false);
        }
        

        if (!SensorController.isMagneticFieldSensorAvailable(this)) {
            mNavigationView.getMenu().findItem(R.id.compass).setVisible(false);
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Shown on every drawer close until OK is pressed. It cannot be cancelled, so OK
                // is the only way out, and OK both clears the field and saves the flag.
                if (isFirstStart) {
                    new AlertDialog.Builder(ActivityMain.this)
                            .setView(R.layout.fragment_info_usage)
                            .setCancelable(false)
                            .setPositiveButton(R.string.location_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    isFirstStart = false;
                                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                                    editor.putBoolean(getString(R.string.key_first_start), false);
                                    // apply writes asynchronously; the field set above already
                                    // covers the current session.
                                    editor.apply();
                                }
                            }).show();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        if (isFirstStart) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }

        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Flips the checked state on each selection; the action below runs whatever that
                // state is.
                if (menuItem.isChecked()) menuItem.setChecked(false);
                else menuItem.setChecked(true);

                // Closing the drawers triggers onDrawerClosed, so on first start the usage dialog
                // appears alongside the launched screen.
                mDrawerLayout.closeDrawers();
                // A shared ACTION_VIEW intent, used only by the branches that open a store web
                // page.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Intent mIntent;
                switch (menuItem.getItemId()) {

                    case R.id.records:
                        mIntent = new Intent(ActivityMain.this, ActivityRecordList.class);
                        // The record list receives the mode under the key "data", so this key must
                        // match the one that activity reads.
                        mIntent.putExtra("data", Constants.MODE_LASER_LEVEL);
                        startActivity(mIntent);

                        return true;

                    case R.id.image:
                        mIntent = new Intent(ActivityMain.this, ActivityImageMeasurement.class);
                        startActivity(mIntent);

                        return true;

                    case R.id.protractor:
                        mIntent = new Intent(ActivityMain.this, ActivityProtractor.class);
                        startActivity(mIntent);

                        return true;

                    case R.id.compass:
                        mIntent = new Intent(ActivityMain.this, ActivityCompassAR.class);
                        startActivity(mIntent);

                        return true;
                    case R.id.ruler:
                        mIntent = new Intent(ActivityMain.this, ActivityRuler.class);
                        startActivity(mIntent);

                        return true;

                    case R.id.gallery:
                        mIntent = new Intent(ActivityMain.this, ActivityGallery.class);
                        startActivity(mIntent);

                        return true;

                    case R.id.charts:
                        mIntent = new Intent(ActivityMain.this, ActivityChartLine.class);
                        startActivity(mIntent);

                        return true;

                    case R.id.preferences:
                        mIntent = new Intent(ActivityMain.this, ActivityPreferences.class);
                        startActivity(mIntent);

                        return true;

                    case R.id.more_apps:
                        AppUtils.openPlayStoreForPublisher(ActivityMain.this,"https://play.google.com/store/apps/developer?id=ExamplePublisher");

                        return true;

                    // The store opened depends on Config.STORE_VERSION. For any other store value
                    // nothing opens, but the selection still counts as handled.
                    case R.id.get_pro_version:
                    	
                    	if(Config.STORE_VERSION == Constants.STORE_PLAY_STORE)
                    		AppUtils.openPlayStoreForApp(ActivityMain.this, "com.dravitor.corruptingpro");
                    	else if(Config.STORE_VERSION == Constants.STORE_AMAZON_APP_STORE)
                    	{
                    		 intent.setData(Uri.parse("https://www.amazon.com/gp/product/PRO_PRODUCT_ID"));
                    		 startActivity(intent);
                    	}
                       

                        return true;

                    case R.id.rate:

                    	// Premium status 2 opens the pro listing and any other status opens the
                    	// free listing, each on the store chosen by Config.STORE_VERSION.
                    	if(Config.VERSION_PREMIUM_STATUS == 2)
                    	{
                    		if(Config.STORE_VERSION == Constants.STORE_PLAY_STORE)
                    			AppUtils.openPlayStoreForApp(ActivityMain.this, "com.dravitor.corruptingpro");
                        	else if(Config.STORE_VERSION == Constants.STORE_AMAZON_APP_STORE)
                        	{
                        		 intent.setData(Uri.parse("https://www.amazon.com/gp/product/PRO_PRODUCT_ID"));
                        		 startActivity(intent);
                        	}
                            
                    	}
                    	else
                    	{
                    		if(Config.STORE_VERSION == Constants.STORE_PLAY_STORE)
                    			AppUtils.openPlayStoreForApp(ActivityMain.this, "com.dravitor.corrupting");
                        	else if(Config.STORE_VERSION == Constants.STORE_AMAZON_APP_STORE)
                        	{
                        		 intent.setData(Uri.parse("https://www.amazon.com/gp/product/FREE_PRODUCT_ID"));
                        		 startActivity(intent);
                        	}
                    	}

                        return true;

                    case R.id.contact:
                        // ACTION_SENDTO with a mailto URI limits the chooser to email apps. If no
                        // app handles it, the ActivityNotFoundException is caught and a toast is
                        // shown.
                        Intent intentEmail = new Intent(Intent.ACTION_SENDTO);
                        intentEmail.setType("text/plain");
                        intentEmail.setData(Uri.parse("mailto:" + getString(R.string.app_email_address)));
                        intentEmail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        intentEmail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(Intent.createChooser(intentEmail, getString(R.string.app_send_email)));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(ActivityMain.this, R.string.app_no_email_clients, Toast.LENGTH_SHORT).show();
                        }

                        return true;

                    case R.id.help:
                        mIntent = new Intent(ActivityMain.this, ActivityInfo.class);
                        startActivity(mIntent);

                        return true;

                    // Every branch, including this one, returns true, which tells the navigation
                    // view to show the item as selected.
                    default:
                        Toast.makeText(getApplicationContext(), R.string.nav_under_development, Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read fresh each time so that a change made in the preferences screen applies when this
        // activity comes back.
        isFullScreen = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_display_fullscreen), false);
        hideSystemUI(isFullScreen);

        refreshCameraView();

        // Paired with mSensorController.onPause, so sensor updates run only while the activity is
        // in the foreground.
        mSensorController.onResume(SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Rebuilds the preview only when camera permission is held and the preview was torn down. It
     * reuses the existing controller and libGDX view; the libGDX view must already be detached, as
     * onPause leaves it, because adding a view that still has a parent throws
     * IllegalStateException.
     */
    private void refreshCameraView() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // On the first resume after onCreate with permission, the preview already exists, so
        // nothing is rebuilt.
        if (mCameraPreview == null) {
            getSettings();
            mCameraController.setImageResolution(isImageHD);
            mCameraController.start();
            setCameraView();
            mLibGDXView.setZOrderMediaOverlay(true);
            preview.addView(mLibGDXView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

            // Teardown mirrors refreshCameraView: both views are removed and the preview set to
            // null so the next resume rebuilds them. Without permission, or after an earlier pause
            // (stopCameraPreview) already tore it down, mCameraPreview is null and is left alone.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && mCameraPreview != null) {
                // The camera is released before its preview surface is removed.
                mCameraController.releaseCamera();
                preview.removeView(mCameraPreview);
                preview.removeView(mLibGDXView);
                // Detaches the preview's own holder callback so the removed surface no longer
                // reports surface events to it.
                mCameraPreview.getHolder().removeCallback(mCameraPreview);
                mCameraPreview = null;
            }

        // Sensors are paused whether or not the camera was torn down.
        mSensorController.onPause();
    }

    /**
     * Runs the whole onPause, including super.onPause and the sensor pause, not just the camera
     * teardown; startCameraPreview likewise runs the whole onResume.
     */
    @Override
    public void stopCameraPreview() {
        onPause();
    }

    @Override
    public void startCameraPreview() {
        onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], @NonNull int[] grantResults) {

        switch (requestCode) {

            case 1:
            case PermissionsUtils.REQUEST_CODE_MULTIPLE_PERMISSIONS:

                // Only the first grant result decides. An empty or denied result finishes the
                // activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Set up preview
                    preview.removeView(mLibGDXView);
                    // The old libGDX view was removed just above because this call adds a new one
                    // on top of the new camera preview.
                    initializePreview();
                    refreshCameraView();
                } else {
                    finish();
                }
                return;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The state argument adds only navigation-bar hiding; the status bar is hidden and the layout
     * flags are set on every call from API 16 on. For example, with state false on API 19 the
     * flags are LAYOUT_STABLE, LAYOUT_FULLSCREEN, FULLSCREEN and IMMERSIVE_STICKY. Below API 16
     * nothing changes.
     */
    public void hideSystemUI(boolean state) {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Hide status bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            // Sticky immersive mode (API 19+)
                            | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0)
                            // Hide navigation bar only in full screen
                            | (state ? View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // System UI flags can be reset while the window lacks focus, so they are reapplied
        // whenever focus returns.
        if (hasFocus) {
            hideSystemUI(isFullScreen);
        }
    }

    @Override
    public void setUpAds(boolean personalized) {
        super.setUpAds(personalized);

        // The superclass may leave mAdManager null, and in that case no banner or interstitial
        // listener is attached.
        if (mAdManager == null) return;

        RelativeLayout layout = findViewById(R.id.layoutCamera);
        mAdManager.setUpAds(layout, RelativeLayout.ALIGN_PARENT_BOTTOM);
        mAdManager.addInterstitialAdListener(new CustomAdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next interstitial as soon as one closes, so another is ready for the
                // next showing.
                mAdManager.loadInterstitialAd();
            }
        });
    }

    @Override
    public void openPaidVersionLink() {
    	// Picks the store the same way as the drawer's get-pro entry; for any other store value
    	// nothing opens.
    	if(Config.STORE_VERSION == Constants.STORE_PLAY_STORE)
    		AppUtils.openPlayStoreForApp(ActivityMain.this, "com.dravitor.corruptingpro");
    	else if(Config.STORE_VERSION == Constants.STORE_AMAZON_APP_STORE)
    	{
    		 Intent intent = new Intent(Intent.ACTION_VIEW);
    		 intent.setData(Uri.parse("https://www.amazon.com/gp/product/PRO_PRODUCT_ID"));
    		 startActivity(intent);
    	}
    	
    }
}
