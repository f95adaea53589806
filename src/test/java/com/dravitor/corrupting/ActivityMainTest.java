package com.dravitor.corrupting;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;

import com.lanbevel.laserlevel.ScreenLaserLevel;
import com.lanbevel.laserlevel.ui.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /** Issue 2: the start runs the libGDX listener's create(), which makes the laser screen current. */
    @Test
    public void startShowsTheLaserScreen() {
        LaserHost host = LaserHost.start(true);
        host.frames(5);

        assertNotNull(AssetManager.atlas);
        assertTrue(host.game().getScreen() instanceof ScreenLaserLevel);
    }

    /** Job 1: the first start opens the drawer; closing it shows the usage dialog, whose OK ends the first start. */
    @Test
    public void firstStartShowsDrawerThenUsage() {
        LaserHost host = LaserHost.start(true);
        DrawerLayout drawer = host.activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        drawer.closeDrawer(GravityCompat.START, false);
        AlertDialog usage = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(usage.isShowing());
        usage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.activity)
                .getBoolean(host.activity.getString(R.string.key_first_start), true));
    }

    /** Job 6: without the camera permission it is requested; a denial closes the app. */
    @Test
    public void cameraDenialFinishes() {
        LaserHost host = LaserHost.start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertFalse(host.activity.isFinishing());

        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(host.activity.isFinishing());
    }
}
