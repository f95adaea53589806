/*
 * The start (README: mvn -q compile exec:java): stands in for the phone that would run the app.
 * Robolectric is the host. The launcher does the phone's part and no more: it grants the camera
 * permission, registers a back camera and the sensors with Robolectric's own shadows, starts the
 * launcher activity ActivityMain, calls the libGDX renderer callbacks that a device's GL thread
 * would call (with the GL stand-in HostGL20 set) and prints what the screen shows.
 */
package com.dravitor.corrupting.host;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.dravitor.corrupting.ActivityMain;
import com.dravitor.corrupting.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

public class Launcher {

    /** One frame of a 30 frames per second GL thread. */
    public static final Duration FRAME = Duration.ofMillis(33);

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The phone's hardware and the user's camera grant. */
    public static void phone(Application application, boolean grantCamera) {
        if (grantCamera) shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GRAVITY,
                Sensor.TYPE_ROTATION_VECTOR}) {
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
        }
    }

    /**
     * What a device's GL thread does once its surface exists: onSurfaceCreated, then the GL
     * stand-in in place of the driver, then onSurfaceChanged with the display size (it runs the
     * listener's create() and resize()). Returns the GL10 to hand to onDrawFrame.
     */
    public static GL10 surface(ActivityMain activity) {
        AndroidGraphics graphics = (AndroidGraphics) activity.getGraphics();
        GL10 gl = HostGL20.gl10();
        graphics.onSurfaceCreated(gl, null);
        graphics.setGL20(HostGL20.gl20());
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        graphics.onSurfaceChanged(gl, Math.max(size.x, size.y), Math.min(size.x, size.y));
        return gl;
    }

    /** Draws frames as a GL thread would, 33 ms apart; the UI thread runs what is posted meanwhile. */
    public static void frames(ActivityMain activity, GL10 gl, int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            ((AndroidGraphics) activity.getGraphics()).onDrawFrame(gl);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w640dp-h360dp-land-xhdpi")
    public static class Start {

        @Test
        public void start() {
            phone(RuntimeEnvironment.getApplication(), true);
            ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
            GL10 gl = surface(activity);
            frames(activity, gl, 60);

            System.out.println("ActivityMain is running under Robolectric.");
            System.out.println("Navigation drawer (" + (((android.support.v4.widget.DrawerLayout)
                    activity.findViewById(R.id.drawer_layout)).isDrawerOpen(android.view.Gravity.START) ? "open" : "closed") + "):");
            android.view.Menu menu = ((android.support.design.widget.NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) System.out.println("  - " + item.getTitle());
            }
            System.out.println("Main screen views:");
            printViews(activity.findViewById(R.id.drawer_layout), "  ");
            Object screen = ((com.badlogic.gdx.Game) activity.getApplicationListener()).getScreen();
            System.out.println("libGDX: " + activity.getGraphics().getFrameId() + " frames rendered, "
                    + activity.getGraphics().getWidth() + "x" + activity.getGraphics().getHeight()
                    + ", current screen " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        }

        private static void printViews(View view, String indent) {
            String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
            System.out.println(indent + view.getClass().getSimpleName() + id);
            if (view instanceof ViewGroup && !(view instanceof android.support.design.widget.NavigationView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
