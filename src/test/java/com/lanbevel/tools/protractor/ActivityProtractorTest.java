/*
 * Exercises the protractor activity under Robolectric, with one back-facing camera registered in
 * the camera shadow. setUp clears two static singletons so that each test builds them for its own
 * application, and start() writes the first-start and quick-save flags before the activity is
 * built. Tests send touches to the ProtractorView or set its pitch and roll fields directly, click
 * the floating action buttons, and read private fields of the view and of the camera manager
 * through ReflectionHelpers. Robolectric does not create the preview surface, so the camera tests
 * call surfaceCreated on the fake holder's callbacks themselves.
 */
package com.lanbevel.tools.protractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dravitor.corrupting.R;
import com.github.clans.fab.FloatingActionButton;
import com.lanbevel.dbmanager.DatabaseManager;
import com.lanbevel.model.MeasurementProtractor;
import com.lanbevel.record.ActivityRecordProtractor;
import com.lanbevel.tools.protractor.camera.CameraManager;
import com.lanbevel.tools.protractor.view.ProtractorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The protractor screen started as the drawer starts it, with Robolectric's camera shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityProtractorTest {

    @Before
    public void setUp() {
        // Both singletons would otherwise keep the previous test's application.
        ReflectionHelpers.setStaticField(CameraManager.class, "cameraManager", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mDBManager", null);
        // Registers one back-facing camera at id 0, so the activity has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    private ActivityProtractor start(boolean firstStart, boolean quickSave) {
        // These two preferences are read by literal name, not through resource keys; commit()
        // stores them before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("protractor_first_start", firstStart)
                .putBoolean("protractor_save_quick", quickSave).commit();
        return Robolectric.buildActivity(ActivityProtractor.class).setup().get();
    }

    @Test
    public void firstStartDialogShowsOnce() {
        // No flags are preset here, so this is a first start and the dialog appears.
        ActivityController<ActivityProtractor> controller = Robolectric.buildActivity(ActivityProtractor.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // Pausing and resuming the same activity and building a second one must not show the
        // dialog again, and the stored flag ends up false.
        controller.pause().resume();
        Robolectric.buildActivity(ActivityProtractor.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(controller.get())
                .getBoolean("protractor_first_start", true));
    }

    @Test
    public void dragOnTheProtractorChangesTheShownAngle() {
        // start(false, true) skips the first-start dialog and turns on quick save.
        ProtractorView view = (ProtractorView) start(false, true).findViewById(R.id.protractorView);
        // Touch mode starts with the arms at 60 and 120 degrees.
        assertEquals(60f, view.angleDisplay, 0f);
        float x = ReflectionHelpers.getField(view, "pivotProtractorX");
        float y = ReflectionHelpers.getField(view, "pivotProtractorY");
        // r is half the view's radius field. The press point (x + r * 0.5, y - r * 0.866) lies at
        // 60 degrees from the pivot, since cos 60 = 0.5 and sin 60 is about 0.866, which puts it
        // on the right arm.
        float r = ReflectionHelpers.<Float>getField(view, "radius") / 2;
        long t = SystemClock.uptimeMillis();
        // Take the right arm halfway along it, then drag it straight up.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                x + r * 0.5f, y - r * 0.866f, 0));
        // Dragging to the top edge straight above the pivot moves that arm to 90 degrees, so
        // against the left arm at 120 the display becomes 120 - 90 = 30.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, 0, 0));
        assertEquals(30f, view.angleDisplay, 0.01f);
    }

    @Test
    public void arcIsCenteredOnThePivotInAWideView() {
        // Both layouts are at least twice as wide as tall: 1200 x 400 for the upward protractor
        // and 1000 x 400 for the downward one.
        ProtractorView view = (ProtractorView) start(false, true).findViewById(R.id.protractorView);
        // At least twice as wide as tall: the radius follows the height.
        for (boolean downward : new boolean[]{false, true}) {
            view.isDownwardProtractor = downward;
            view.layout(0, 0, downward ? 1000 : 1200, 400);
            RectF arc = ReflectionHelpers.getField(view, "rectProtractorFrame");
            // The arc's bounding rectangle must be horizontally centred on the pivot in both
            // orientations.
            assertEquals(ReflectionHelpers.<Float>getField(view, "pivotProtractorX"), arc.centerX(), 0.01f);
        }
    }

    @Test
    public void quickSaveStoresTheMeasurement() {
        ActivityProtractor activity = start(false, true);
        ProtractorView view = (ProtractorView) activity.findViewById(R.id.protractorView);
        // Pitch and roll are set directly; no sensor values are delivered during the test.
        view.pitch = 12.5f;
        view.roll = -3.5f;
        // With quick save on, the click stores one record with the displayed angle of 60, the
        // given pitch and roll, and the default title, then shows the saved toast.
        activity.findViewById(R.id.fabSave).performClick();

        assertEquals(activity.getString(R.string.measurement_saved), ShadowToast.getTextOfLatestToast());
        List<MeasurementProtractor> saved = DatabaseManager.getDatabaseManager(activity).getAllProtractorAngle();
        assertEquals(1, saved.size());
        assertEquals(60f, saved.get(0).getAngle(), 0f);
        assertEquals(12.5f, saved.get(0).getPitch(), 0f);
        assertEquals(-3.5f, saved.get(0).getRoll(), 0f);
        assertEquals(activity.getString(R.string.measurement_protractor_measurement), saved.get(0).getTitle());
    }

    @Test
    public void saveWithoutQuickSaveOpensTheRecordForm() {
        ActivityProtractor activity = start(false, false);
        ProtractorView view = (ProtractorView) activity.findViewById(R.id.protractorView);
        view.pitch = 12.5f;
        view.roll = -3.5f;
        activity.findViewById(R.id.fabSave).performClick();

        // Without quick save, the click starts the record form, passing Angle, Pitch and Roll as
        // float extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityRecordProtractor.class.getName(), intent.getComponent().getClassName());
        assertEquals(60f, intent.getFloatExtra("Angle", 0f), 0f);
        assertEquals(12.5f, intent.getFloatExtra("Pitch", 0f), 0f);
        assertEquals(-3.5f, intent.getFloatExtra("Roll", 0f), 0f);
    }

    /** The device creates the preview surface; returns the camera then opened. */
    private Camera createSurface(ActivityProtractor activity) {
        // Calls surfaceCreated on every callback registered with the fake holder, then returns the
        // camera manager's private mCamera field.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return ReflectionHelpers.getField(CameraManager.get(), "mCamera");
    }

    @Test
    public void cameraToggleClosesAndReopensTheCamera() {
        ActivityProtractor activity = start(false, true);
        Camera first = createSurface(activity);
        assertTrue(shadowOf(first).isPreviewing());

        FloatingActionButton fab = (FloatingActionButton) activity.findViewById(R.id.fabOpenCamera);
        // The first click releases the camera and clears the field, and the label changes to the
        // turn-on text; the second click opens a new camera that is previewing.
        fab.performClick();
        assertTrue(shadowOf(first).isReleased());
        assertNull(ReflectionHelpers.getField(CameraManager.get(), "mCamera"));
        assertEquals(activity.getString(R.string.protractor_camera_on), fab.getLabelText());

        fab.performClick();
        Camera second = ReflectionHelpers.getField(CameraManager.get(), "mCamera");
        assertTrue(shadowOf(second).isPreviewing());
        assertEquals(activity.getString(R.string.protractor_camera_off), fab.getLabelText());
    }

    @Test
    public void pauseReleasesTheCameraResumeReopensItAndDestroyIsSafe() {
        ActivityController<ActivityProtractor> controller = Robolectric.buildActivity(ActivityProtractor.class).setup();
        // The preferences are fresh, so the first-start dialog appears and is dismissed before the
        // surface is created.
        ShadowDialog.getLatestDialog().dismiss();
        Camera first = createSurface(controller.get());

        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        controller.resume();
        // Resuming opens a new camera object, read again from the manager.
        Camera second = ReflectionHelpers.getField(CameraManager.get(), "mCamera");
        assertTrue(shadowOf(second).isPreviewing());

        // Running the full teardown must release the second camera without throwing.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(second).isReleased());
    }

    @Test
    public void modeSwitchesToPlumbAndBack() {
        ActivityProtractor activity = start(false, true);
        ProtractorView view = (ProtractorView) activity.findViewById(R.id.protractorView);
        View rotate = activity.findViewById(R.id.fabRotate);

        // Each click on the mode button switches between plumb and touch. In plumb mode the rotate
        // button is hidden and disabled, and each switch shows a toast naming the new mode.
        activity.findViewById(R.id.fabMode).performClick();
        assertEquals(ProtractorView.MODE_PLUMB, view.mode);
        assertEquals(View.INVISIBLE, rotate.getVisibility());
        assertFalse(rotate.isEnabled());
        assertEquals(activity.getString(R.string.protractor_mode_plumb), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.fabMode).performClick();
        assertEquals(ProtractorView.MODE_TOUCH, view.mode);
        assertEquals(View.VISIBLE, rotate.getVisibility());
        assertTrue(rotate.isEnabled());
        assertEquals(activity.getString(R.string.protractor_mode_touch), ShadowToast.getTextOfLatestToast());
    }
}
