/*
 * Starts the laser-level screen through LaserHost with Robolectric and feeds it rotation-vector
 * events. It taps the scene actors kept as static fields of AssetManager and checks what follows:
 * values fetched through host.shown by name, laser and gallery rows, calibration preferences,
 * toasts, camera parameters and preview state, and saved files. JpegCamera shadows
 * Camera.takePicture so a capture gets real JPEG bytes, and TreeProvider acts as a document
 * provider for saving into a picked tree. AssetManager, TreeProvider's fields and the
 * DatabaseManager singleton are static, so several tests compare counts against a starting value.
 */
package com.lanbevel.laserlevel;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.dravitor.corrupting.LaserHost;
import com.dravitor.corrupting.R;
import com.lanbevel.camera.CameraSurfaceView;
import com.lanbevel.camera.DeviceCameraControl;
import com.lanbevel.dbmanager.DatabaseManager;
import com.lanbevel.laserlevel.ui.AssetManager;
import com.lanbevel.model.MeasurementLaser;
import com.lanbevel.record.ActivityRecordLaser;
import com.libs.gallery.model.ImageDetails;
import com.libs.sensors.SensorController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenLaserLevelTest {

    /** Landscape, upright, turned 10 degrees about the camera axis. */
    private static final float[] TILT_10 = {0.5417f, -0.4545f, 0.4545f, 0.5417f};
    /** Landscape, level, camera pointing 5 degrees down. */
    private static final float[] PITCH_5 = {0.4777f, -0.4777f, 0.5213f, 0.5213f};
    /** Landscape, turned 6 degrees about the camera axis, camera pointing 3 degrees up. */
    private static final float[] TILT_6_PITCH_3 = {0.4854f, -0.5391f, 0.5115f, 0.4606f};

    /**
     * Sends one high-accuracy rotation-vector event, with timestamp 1, to every listener on the
     * shadowed sensor manager. It then runs two frames through the host before the caller reads
     * results.
     */
    private static void rotate(LaserHost host, float[] rotationVector) {
        SensorManager sm = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)).setValues(rotationVector)
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(1).build());
        host.frames(2);
    }

    private static Camera camera(LaserHost host) {
        // Casts the game's camera control to the Android controller and reads its mCamera, the
        // Camera the shadow tracks. The cast fails if another control type is in place.
        return ((com.lanbevel.camera.AndroidDeviceCameraController) host.game().deviceCameraControl).mCamera;
    }

    /** A rotation-vector event turns the laser lines and sets the angle, pitch and roll shown. */
    @Test
    public void rotationMovesLaserAngle() {
        LaserHost host = LaserHost.start(true);
        rotate(host, TILT_10);
        // A turn of 10 degrees about the camera axis shows as both the laser angle and the roll.
        assertEquals(10f, host.<Float>shown("angleLaserDisplay"), 0.05f);
        assertEquals(10f, host.<Float>shown("roll"), 0.05f);
        assertEquals(0f, host.<Float>shown("pitch"), 0.05f);
        // The line's rotation is brought into 0..360 first: -350 + 360 = 10 and 10 + 360 = 370
        // both give 10 after % 360.
        assertEquals(10f, (AssetManager.lineHorizontal1.getRotation() + 360) % 360, 0.05f);

        rotate(host, PITCH_5);
        assertEquals(0f, host.<Float>shown("angleLaserDisplay"), 0.05f);
        // Pointing 5 degrees down reads as pitch -5 and leaves the laser angle at 0.
        assertEquals(-5f, host.<Float>shown("pitch"), 0.05f);
    }

    /** With quick save the record button stores the measurement; calibrate and OK store the calibration. */
    @Test
    public void recordAndCalibrate() {
        LaserHost host = LaserHost.start(true);
        // Counted first, since the singleton may already hold rows.
        int before = DatabaseManager.getDatabaseManager(host.activity).getAllLaserAngle().size();
        rotate(host, TILT_10);
        // Each test that taps buttons taps buttonVisibility first.
        host.tap(AssetManager.buttonVisibility);
        host.tap(AssetManager.buttonRecord);

        List<MeasurementLaser> saved = DatabaseManager.getDatabaseManager(host.activity).getAllLaserAngle();
        assertEquals(before + 1, saved.size());
        MeasurementLaser last = saved.get(saved.size() - 1);
        assertEquals(10, last.getAngle(), 0.05);
        // Quick save titles the row with the measurement string resource.
        assertEquals(host.activity.getString(R.string.measurement_laser_measurement), last.getTitle());

        // Measure, Calibrate, Cal, then OK store a calibration taken in the current 10 degree
        // pose.
        host.tap(AssetManager.buttonMeasure);
        host.tap(AssetManager.buttonCalibrate);
        host.tap(AssetManager.buttonCal);
        host.tap(AssetManager.buttonCalOk);
        host.frames(2);

        // The stored roll is the 10 degrees shown before, and the shown angle drops to 0.
        assertEquals(10f, PreferenceManager.getDefaultSharedPreferences(host.activity)
                .getFloat(host.activity.getString(R.string.key_calibration_roll), 0), 0.05f);
        assertEquals(0f, host.<Float>shown("angleLaserDisplay"), 0.05f);
        // OK brings back the record button.
        assertTrue(AssetManager.buttonRecord.isVisible());
    }

    /** Every Cal press makes the current pose read 0, whatever calibration was stored before. */
    @Test
    public void calAgainInTheSamePoseKeepsItAtZero() {
        LaserHost host = LaserHost.start(true);
        rotate(host, TILT_6_PITCH_3);
        host.tap(AssetManager.buttonVisibility);
        host.tap(AssetManager.buttonMeasure);
        host.tap(AssetManager.buttonCalibrate);
        host.tap(AssetManager.buttonCal);
        host.frames(2);
        // A second Cal in the same pose.
        host.tap(AssetManager.buttonCal);
        host.frames(2);

        assertEquals(0f, host.<Float>shown("angleLaserDisplay"), 0.05f);
        assertEquals(0f, host.<Float>shown("pitch"), 0.05f);
        // Math.abs fixes only the size of the stored pitch, 3, not its sign.
        assertEquals(3f, Math.abs(PreferenceManager.getDefaultSharedPreferences(host.activity)
                .getFloat(host.activity.getString(R.string.key_calibration_pitch), 0)), 0.05f);
    }

    /** With sounds off in the settings no button clicks, the laser and calibration ones included. */
    @Test
    public void soundsOffSilencesEveryButton() {
        // Written and committed before start, so it is in place when the screen is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.key_laser_level_sounds), false).commit();
        LaserHost host = LaserHost.start(true);
        AtomicInteger plays = new AtomicInteger();
        // Replaced after start, so the count covers only the taps below. play returns long, so
        // methods returning long get 0 and every other method gets null.
        AssetManager.soundButton = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[]{Sound.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("play")) plays.incrementAndGet();
                    return method.getReturnType() == long.class ? 0L : null;
                });

        // The taps include the laser, measure, calibrate, cal, reset and OK buttons, and none may
        // reach play.
        host.tap(AssetManager.buttonVisibility);
        host.tap(AssetManager.buttonMeasure);
        host.tap(AssetManager.buttonLaser);
        host.tap(AssetManager.buttonMeasure);
        host.tap(AssetManager.buttonCalibrate);
        host.tap(AssetManager.buttonCal);
        host.tap(AssetManager.buttonCalReset);
        host.tap(AssetManager.buttonCalOk);
        assertTrue(AssetManager.buttonRecord.isVisible());
        assertEquals(0, plays.get());
    }

    /** Quadrant bearings are measured from north or south towards east or west. */
    @Test
    public void bearingIsMeasuredFromNorthOrSouth() {
        SensorController sensors = new SensorController(RuntimeEnvironment.getApplication());
        assertEquals("N30E", sensors.getBearing(30));
        // 160 is 20 short of 180, giving S20E. 190 is 10 past 180, giving S10W. 330 is 30 short of
        // 360, giving N30W.
        assertEquals("S20E", sensors.getBearing(160));
        assertEquals("S10W", sensors.getBearing(190));
        assertEquals("N30W", sensors.getBearing(330));
        // 270 sits between S and N and reads N90W, and 359 reads N1W.
        assertEquals("N90W", sensors.getBearing(270));
        assertEquals("N1W", sensors.getBearing(359));
    }

    /** The test's camera delivers a real JPEG, where Robolectric's hands over an empty array. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        private Camera mReal;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // A black 64 × 48 RGB image encoded by ImageIO gives valid JPEG bytes.
                ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
                jpeg.onPictureTaken(out.toByteArray(), mReal);
            } catch (java.io.IOException e) {
                // An encoding failure fails the test.
                throw new AssertionError(e);
            }
        }
    }

    /** Capture saves a JPEG with the overlay merged in, and its row in the gallery table; the photo's pixmap is freed. */
    @Test
    @Config(shadows = JpegCamera.class)
    public void captureSavesPhotoAndGalleryRow() {
        // Granted before start, so capture goes straight to the camera instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LaserHost host = LaserHost.start(true);
        DeviceCameraControl control = host.shown("deviceCameraControl");
        // A one-slot array so the lambda can store the Pixmap it sees.
        Pixmap[] photo = new Pixmap[1];
        // Replaces the screen's deviceCameraControl with a proxy that records the Pixmap passed to
        // saveAsJpeg and forwards every call unchanged to the original control.
        ReflectionHelpers.setField(host.game().getScreen(), "deviceCameraControl", Proxy.newProxyInstance(DeviceCameraControl.class.getClassLoader(),
                new Class<?>[]{DeviceCameraControl.class}, (proxy, method, args) -> {
                    if (method.getName().equals("saveAsJpeg")) photo[0] = (Pixmap) args[0];
                    return method.invoke(control, args);
                }));
        rotate(host, TILT_10);
        host.tap(AssetManager.buttonVisibility);
        host.tap(AssetManager.buttonCapture);

        // DatabaseManager is a process-wide singleton, so rows of earlier tests may be there.
        DatabaseManager db = DatabaseManager.getDatabaseManager(host.activity);
        int before = db.getImageDetailsList(null).size();
        // Saving finishes over later frames, so frames run one at a time, up to 900, until the
        // gallery table grows.
        for (int i = 0; i < 900 && db.getImageDetailsList(null).size() == before; i++) {
            host.frames(1);
        }
        File[] saved = new File(android.os.Environment.getExternalStorageDirectory(), "SampleStudio/Smart Laser Level").listFiles();
        // Only this file is in the folder.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        ImageDetails row = null;
        // The new row is found by the saved file's name.
        for (ImageDetails details : db.getImageDetailsList(null)) if (saved[0].getName().equals(details.getName())) row = details;
        // The row keeps the values shown at capture, as the record takes them.
        assertEquals(10, row.getAngle(), 0.05);
        assertEquals(10, row.getRoll(), 0.05);
        // Azimuth and bearing are compared with what the screen shows now. The shown azimuth is an
        // Integer, so 0.5 allows for rounding.
        assertEquals(host.<Integer>shown("azimuth"), row.getAzimuth(), 0.5);
        assertEquals(host.<String>shown("bearing"), row.getBearing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getName()));
        assertTrue(AssetManager.buttonCapture.isVisible());
        // After saving, the recorded Pixmap reports itself disposed.
        assertTrue(photo[0].isDisposed());
    }

    /** A document tree the user picked, as its provider sees it: one folder, a file for the new document. */
    public static class TreeProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance, so the test sets file and
         * reads mimeType through the class.
         */
        static String mimeType;
        static File file;

        @Override public boolean onCreate() { return true; }
        /**
         * Answers any call as a document create would: it records the requested MIME type and
         * returns a document URI named "photo" under the tree given in EXTRA_URI.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            mimeType = extras.getString(DocumentsContract.Document.COLUMN_MIME_TYPE);
            Bundle out = new Bundle();
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(extras.getParcelable(DocumentsContract.EXTRA_URI), "photo"));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            // One row in which the flags column holds FLAG_DIR_SUPPORTS_CREATE and every other
            // column holds the directory MIME type, so the tree root reads as a folder that allows
            // new documents.
            for (int i = 0; i < row.length; i++) row[i] = projection[i].equals(DocumentsContract.Document.COLUMN_FLAGS)
                    ? DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE : DocumentsContract.Document.MIME_TYPE_DIR;
            cursor.addRow(row);
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every document opens the one temp file in the requested mode.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
        /**
         * The remaining operations do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Saving into a picked document tree (option 3) creates the document as a JPEG image and fills it. */
    @Test
    @Config(shadows = JpegCamera.class)
    public void captureIntoPickedDocumentTree() throws java.io.IOException {
        // Authority test.documents matches the provider registered next.
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.documents", "root");
        Robolectric.setupContentProvider(TreeProvider.class, "test.documents");
        TreeProvider.file = File.createTempFile("photo", ".jpg");
        // A persisted read and write grant on the tree, taken before start.
        RuntimeEnvironment.getApplication().getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Option "3" points saving at the tree URI.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.key_image_save_option), "3")
                .putString(RuntimeEnvironment.getApplication().getString(R.string.key_image_save_uri), tree.toString()).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LaserHost host = LaserHost.start(true);
        host.tap(AssetManager.buttonVisibility);
        host.tap(AssetManager.buttonCapture);
        // Waits up to 300 frames for the first toast.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) host.frames(1);

        // The document was created as image/jpeg and written to.
        assertEquals("image/jpeg", TreeProvider.mimeType);
        assertTrue(TreeProvider.file.length() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(host.activity.getString(R.string.export_image_save_success)));
    }

    /** A photo that cannot be saved, its folder not being makeable, is reported as not saved. */
    @Test
    @Config(shadows = JpegCamera.class)
    public void captureThatCannotBeSavedIsReported() throws java.io.IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain file takes the SampleStudio name at the storage root, so no folder can be made
        // there.
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "SampleStudio").createNewFile());
        LaserHost host = LaserHost.start(true);
        host.tap(AssetManager.buttonVisibility);
        host.tap(AssetManager.buttonCapture);
        String failed = host.activity.getString(R.string.export_image_save_failed);
        // Runs frames, up to 300, until the failure toast shows.
        for (int i = 0; i < 300 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) host.frames(1);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    /** Flash cycles off, torch, auto; freeze stops and restarts the preview; switch opens the front camera. */
    @Test
    public void flashFreezeAndSwitch() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera with id 1 is registered before start, so switching has one to open.
        ShadowCamera.addCameraInfo(1, front);
        LaserHost host = LaserHost.start(true);
        Camera back = camera(host);
        Camera.Parameters parameters = back.getParameters();
        // With off, torch and auto supported, each flash tap moves to the next mode: off to torch,
        // then auto, then back to off.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_AUTO);
        back.setParameters(parameters);

        host.tap(AssetManager.buttonVisibility);
        host.tap(AssetManager.buttonFLash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());
        // The button's style follows the torch being on.
        assertSame(AssetManager.ibsFlashOn, AssetManager.buttonFLash.getStyle());
        host.tap(AssetManager.buttonFLash);
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, back.getParameters().getFlashMode());
        host.tap(AssetManager.buttonFLash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());

        assertTrue(shadowOf(back).isPreviewing());
        // Freeze stops the preview, and a second tap starts it again.
        host.tap(AssetManager.buttonFreeze);
        assertFalse(shadowOf(back).isPreviewing());
        host.tap(AssetManager.buttonFreeze);
        assertTrue(shadowOf(back).isPreviewing());

        // The switch tap runs through host.withGlThread.
        host.withGlThread(() -> host.tap(AssetManager.buttonSwitchCam));
        // The back camera is released and camera 1 is opened. A CameraSurfaceView becomes the
        // preview's first child, and the controller holds a different Camera.
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ViewGroup preview = host.activity.findViewById(R.id.camera_preview);
        assertTrue(preview.getChildAt(0) instanceof CameraSurfaceView);
        assertNotSame(back, camera(host));
    }

    /** Without quick save, record opens the laser record form with the values shown, and stores nothing. */
    @Test
    public void recordWithoutQuickSaveOpensForm() {
        // Quick save is turned off before start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.key_laser_save_quick), false).commit();
        LaserHost host = LaserHost.start(true);
        int before = DatabaseManager.getDatabaseManager(host.activity).getAllLaserAngle().size();
        rotate(host, TILT_10);
        host.tap(AssetManager.buttonVisibility);
        host.tap(AssetManager.buttonRecord);

        // The form is started with the extras "Angle", "Roll" and "Bearing" taken from what is
        // shown.
        Intent form = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(ActivityRecordLaser.class.getName(), form.getComponent().getClassName());
        assertEquals(10f, form.getFloatExtra("Angle", 0), 0.05f);
        assertEquals(10f, form.getFloatExtra("Roll", 0), 0.05f);
        assertEquals(host.<String>shown("bearing"), form.getStringExtra("Bearing"));
        // Nothing is stored.
        assertEquals(before, DatabaseManager.getDatabaseManager(host.activity).getAllLaserAngle().size());
    }

    /** Capture without the write permission asks for it (request code 3) and takes no picture. */
    @Test
    public void captureWithoutWritePermissionAsksForIt() {
        LaserHost host = LaserHost.start(true);
        host.tap(AssetManager.buttonVisibility);
        host.tap(AssetManager.buttonCapture);

        // The request uses code 3 and asks for external-storage write first.
        assertEquals(3, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
        // The screen stays in preview mode.
        assertEquals(ScreenLaserLevel.Mode.preview, host.shown("mode"));
    }

    /** A camera without torch keeps the flash off with a toast; without a front camera, switch keeps the back one. */
    @Test
    public void cameraWithoutTorchOrFrontCamera() {
        LaserHost host = LaserHost.start(true);
        Camera back = camera(host);
        Camera.Parameters parameters = back.getParameters();
        // Only off is supported, so there is no torch.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
        back.setParameters(parameters);

        host.tap(AssetManager.buttonVisibility);
        host.tap(AssetManager.buttonFLash);
        assertEquals(host.activity.getString(R.string.cam_ctrl_flash_not_supported), ShadowToast.getTextOfLatestToast());
        // The style stays on ibsFlashOff.
        assertSame(AssetManager.ibsFlashOff, AssetManager.buttonFLash.getStyle());

        // No front camera is registered here, so the same back camera stays open.
        host.withGlThread(() -> host.tap(AssetManager.buttonSwitchCam));
        assertSame(back, camera(host));
        assertFalse(shadowOf(back).isReleased());
    }

    /**
     * Drag-angle mode: a leftward drag that wavers across 180 degrees keeps the vertex on the
     * finger; a circle dragged on the right half of the screen is placed left of the finger.
     * Reset drops the circles and leaves the atlas texture they share alive.
     */
    @Test
    public void dragAngleCirclesFollowTheFinger() {
        LaserHost host = LaserHost.start(true);
        host.tap(AssetManager.buttonVisibility);
        host.tap(AssetManager.buttonMeasure);
        host.tap(AssetManager.buttonAngleDrag);
        host.touch(MotionEvent.ACTION_DOWN, new Vector2(330, 170));
        // x moves 4 px per step from 326 to 170. y is 169 for the first 25 moves and 171 after, so
        // the direction runs just one side of straight left and then the other.
        for (int i = 1; i <= 40; i++) host.touch(MotionEvent.ACTION_MOVE, new Vector2(330 - 4 * i, i <= 25 ? 169 : 171));
        host.touch(MotionEvent.ACTION_UP, new Vector2(170, 171));
        Array<Actor> actors = host.<ActorCustomAngle>shown("actorAngle").getStage().getActors();
        // Actors 2 and 3 must end at the same x.
        assertEquals(actors.get(3).getX(), actors.get(2).getX(), 0.01f);

        host.touch(MotionEvent.ACTION_DOWN, new Vector2(330, 170));
        // A rightward drag from 340 to 460 in steps of 10.
        for (int x = 340; x <= 460; x += 10) host.touch(MotionEvent.ACTION_MOVE, new Vector2(x, 170));
        // The last finger position, in stage coordinates.
        float fingerX = actors.first().getStage().screenToStageCoordinates(new Vector2(460, 170)).x;
        // Actor 1's centre lies 100 stage units left of the finger, within 3.
        assertEquals(fingerX - 100, actors.get(1).getX() + actors.get(1).getWidth() / 2, 3f);

        host.touch(MotionEvent.ACTION_UP, new Vector2(460, 170));
        host.tap(AssetManager.buttonReset);
        // A deleted texture would have handle 0, so a nonzero handle shows the shared atlas
        // texture still lives.
        assertTrue(AssetManager.atlas.getTextures().first().getTextureObjectHandle() != 0);
    }

    /** Two fingers at gap: one MotionEvent through the GL view, then a frame. */
    private static void fingers(LaserHost host, int action, float gap) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 is at 235 - gap / 2 and pointer 1 at 235 + gap / 2, so gap 100 puts them
            // at 185 and 285.
            coords[i].x = 235 + (i == 0 ? -gap : gap) / 2;
            coords[i].y = 160;
        }
        // ACTION_DOWN carries only the first pointer; every other action carries both.
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        long now = android.os.SystemClock.uptimeMillis();
        ((com.badlogic.gdx.backends.android.AndroidGraphics) host.activity.getGraphics()).getView().dispatchTouchEvent(
                MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // One frame so the screen handles the event.
        host.frames(1);
    }

    /** Pinching zooms the camera one step per drag frame, kept within 0..max; the ratio follows. */
    @Test
    public void pinchZoomsWithinRange() {
        LaserHost host = LaserHost.start(true);
        Camera back = camera(host);
        Camera.Parameters parameters = back.getParameters();
        // Set by string key: zoom supported, max zoom 2, and ratios 100, 150 and 200 for steps 0
        // to 2.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 2);
        parameters.set("zoom-ratios", "100,150,200");
        parameters.set("zoom", 0);
        back.setParameters(parameters);

        fingers(host, MotionEvent.ACTION_DOWN, 100);
        // Second finger down, with pointer index 1 placed in the action's index bits.
        fingers(host, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
        // Widening from 100 to 120 in one frame zooms one step, 0 to 1, whose ratio 150 reads as
        // 1.5.
        fingers(host, MotionEvent.ACTION_MOVE, 120);
        assertEquals(1, back.getParameters().getZoom());
        assertEquals(1.5f, host.game().deviceCameraControl.getZoomRatio(), 0.001f);
        // Four more widening frames, 140 to 200, stop at the maximum 2 instead of 5.
        for (int gap = 140; gap <= 200; gap += 20) fingers(host, MotionEvent.ACTION_MOVE, gap);
        assertEquals(2, back.getParameters().getZoom());
        // Eight narrowing frames, 180 down to 40, stop at 0 rather than going below it, and ratio
        // 100 reads as 1.
        for (int gap = 180; gap >= 40; gap -= 20) fingers(host, MotionEvent.ACTION_MOVE, gap);
        assertEquals(0, back.getParameters().getZoom());
        assertEquals(1f, host.game().deviceCameraControl.getZoomRatio(), 0.001f);
    }
}
