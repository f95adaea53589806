/*
 * Robolectric tests of the main laser-level activity, each started through LaserHost with the
 * camera permission granted or not. They cover the libGDX screen shown at start, the full-screen
 * setting, the first-start drawer and usage dialog, the camera permission answer, a pause during a
 * preview restart, and the drawer items' intents. The default preferences and the Robolectric
 * shadows are the shared state the tests set up and read back.
 */
package com.dravitor.corrupting;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;
import com.dravitor.corrupting.host.Launcher;
import com.lanbevel.camera.AndroidDeviceCameraController;
import com.lanbevel.camera.CameraSurfaceView;

import com.lanbevel.charts.ActivityChartLine;
import com.lanbevel.laserlevel.ScreenLaserLevel;
import com.lanbevel.preferences.ActivityPreferences;
import com.lanbevel.record.ActivityRecordList;
import com.lanbevel.tools.compass.ActivityCompassAR;
import com.lanbevel.tools.imagemeasurement.ActivityImageMeasurement;
import com.lanbevel.tools.protractor.ActivityProtractor;
import com.lanbevel.tools.ruler.ActivityRuler;
import com.libs.gallery.ActivityGallery;
import com.telmeza.ActivityInfo;
import com.lanbevel.laserlevel.ui.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /** The start runs the libGDX listener's create(), which makes the laser screen current, in laser mode. */
    @Test
    public void startShowsTheLaserScreen() {
        // start already draws one frame. Five more run the render loop before the screen's state
        // is read.
        LaserHost host = LaserHost.start(true);
        host.frames(5);

        // These AssetManager fields are static, so they hold what the current laser screen loaded.
        assertNotNull(AssetManager.atlas);
        assertTrue(host.game().getScreen() instanceof ScreenLaserLevel);
        // Checks that the laser button is the one selected in the measurement button group.
        assertSame(AssetManager.buttonLaser, AssetManager.buttonGroupMeasurement.getChecked());
    }

    /**
     * Full screen switched on in the settings stays in force once the screen has resumed. libGDX's
     * immersive mode, on by default, sets the bar's flags as well, so the screen's setting is read.
     */
    @Test
    public void fullScreenSettingStaysInForceOnResume() {
        // Written and committed before start, so the activity reads it during setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.key_display_fullscreen), true).commit();
        LaserHost host = LaserHost.start(true);
        // Reads the activity's private record of the mode by reflection rather than the window
        // flags.
        assertTrue(ReflectionHelpers.<Boolean>getField(host.activity, "isFullScreen"));
    }

    /** The first start opens the drawer; closing it shows the usage dialog, whose OK ends the first start. */
    @Test
    public void firstStartShowsDrawerThenUsage() {
        // No first-start flag is stored yet, so this start counts as the first one.
        LaserHost host = LaserHost.start(true);
        DrawerLayout drawer = host.activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Closes without animation, so the drawer is already closed and the dialog is already up
        // when they are checked.
        drawer.closeDrawer(GravityCompat.START, false);
        AlertDialog usage = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(usage.isShowing());
        usage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Reads with a default of true, so only a stored false passes: a missing key would fail.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.activity)
                .getBoolean(host.activity.getString(R.string.key_first_start), true));
    }

    /** Without the camera permission it is requested; a denial closes the app. */
    @Test
    public void cameraDenialFinishes() {
        // Without the grant, the activity asks for the permission during setup.
        LaserHost host = LaserHost.start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        // 0 is PermissionsUtils.REQUEST_CODE_MULTIPLE_PERMISSIONS, and the camera must sit at
        // index 0 of the request.
        assertEquals(0, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Nothing closes before the permission is answered.
        assertFalse(host.activity.isFinishing());

        // Answers both requested permissions with a denial; the camera's result at index 0 is what
        // ends the activity.
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(host.activity.isFinishing());
    }

    /** A grant builds the preview with the camera open and one libGDX view over it, showing the laser screen. */
    @Test
    public void cameraGrantBuildsOnePreview() {
        LaserHost host = LaserHost.start(false);
        // Granted in the shadow application before the result is delivered, so any permission
        // check the handler makes sees the camera as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Draws one frame through Launcher directly, using a GL from Launcher.surface for this
        // activity.
        Launcher.frames(host.activity, Launcher.surface(host.activity), 1);

        ViewGroup preview = host.activity.findViewById(R.id.camera_preview);
        // Counts every libGDX GL view in the preview container: exactly one proves the grant did
        // not add a second one.
        int glViews = 0;
        for (int i = 0; i < preview.getChildCount(); i++) glViews += preview.getChildAt(i) instanceof GLSurfaceView20 ? 1 : 0;
        assertEquals(1, glViews);
        // The camera view is at index 0, under the GL view placed after it.
        assertTrue(preview.getChildAt(0) instanceof CameraSurfaceView);
        // Reads the controller's camera by reflection; a value that is not null means the camera
        // was opened.
        assertNotNull(ReflectionHelpers.<AndroidDeviceCameraController>getField(host.game(), "deviceCameraControl").mCamera);
        assertTrue(host.game().getScreen() instanceof ScreenLaserLevel);
    }

    /** A pause between the controller's stopCameraPreview and startCameraPreview finds the preview gone and leaves it; start rebuilds it. */
    @Test
    public void pauseWhileCameraPreviewStopped() {
        LaserHost host = LaserHost.start(true);
        // onPause pauses libGDX and waits for the GL thread, so these UI-thread calls run while
        // withGlThread draws frames on a second thread.
        host.withGlThread(() -> {
            host.activity.stopCameraPreview();
            host.activity.onPause();
            host.activity.startCameraPreview();
        });
        ViewGroup preview = host.activity.findViewById(R.id.camera_preview);
        // The camera view plus one GL view: start rebuilt the preview once, without a duplicate.
        assertEquals(2, preview.getChildCount());
        assertTrue(preview.getChildAt(0) instanceof CameraSurfaceView);
        assertNotNull(ReflectionHelpers.<AndroidDeviceCameraController>getField(host.game(), "deviceCameraControl").mCamera);
    }

    /**
     * Runs the menu action as a tap on the drawer item would, and returns the next started intent,
     * or null when nothing was started.
     */
    private static Intent select(LaserHost host, int itemId) {
        ((NavigationView) host.activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(host.activity).getNextStartedActivity();
    }

    /** Each drawer tool item starts its screen; records opens the laser list. */
    @Test
    public void drawerToolItemsStartTheirScreens() {
        LaserHost host = LaserHost.start(true);
        // items and screens are parallel arrays: items[i] should start screens[i].
        int[] items = {R.id.records, R.id.image, R.id.protractor, R.id.compass, R.id.ruler, R.id.gallery,
                R.id.charts, R.id.preferences, R.id.help};
        Class<?>[] screens = {ActivityRecordList.class, ActivityImageMeasurement.class, ActivityProtractor.class,
                ActivityCompassAR.class, ActivityRuler.class, ActivityGallery.class, ActivityChartLine.class,
                ActivityPreferences.class, ActivityInfo.class};
        for (int i = 0; i < items.length; i++) {
            Intent started = select(host, items[i]);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only the records item (index 0) is checked for the extra; the default of -1 tells a
            // missing extra apart from the 0 expected.
            if (i == 0) assertEquals(0, started.getIntExtra("data", -1));
        }
    }

    /** More apps, pro version and rate open store pages; contact opens a mail chooser, or a toast without a mail app. */
    @Test
    public void drawerLinks() {
        LaserHost host = LaserHost.start(true);
        // The store items are compared by the exact data string of the intent each one starts.
        assertEquals("https://play.google.com/store/apps/developer?id=ExamplePublisher", select(host, R.id.more_apps).getDataString());
        assertEquals("market://details?id=com.dravitor.corruptingpro", select(host, R.id.get_pro_version).getDataString());
        assertEquals("market://details?id=com.dravitor.corrupting", select(host, R.id.rate).getDataString());

        // Contact starts a chooser; the mail intent it wraps is read back from EXTRA_INTENT.
        Intent mail = select(host, R.id.contact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + host.activity.getString(R.string.app_email_address), mail.getDataString());
        assertEquals(host.activity.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With this on, Robolectric throws ActivityNotFoundException for an intent that no
        // activity resolves, so contact starts nothing and falls back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(null, select(host, R.id.contact));
        assertEquals(host.activity.getString(R.string.app_no_email_clients), ShadowToast.getTextOfLatestToast());
    }
}
