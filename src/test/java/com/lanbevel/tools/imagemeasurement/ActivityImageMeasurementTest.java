/*
 * Drives the image measurement screen under Robolectric, one activity per test built with setup().
 * Tests that depend on settings write them to the default shared preferences before the activity
 * starts. pickImage then writes a small PNG, answers the menu's pick intent with its file URI and
 * waits for the picture to load. drawAngle sends two press-drag-release gestures, and the tests
 * inspect the AngleView found as the frame's last child, the files the save menu item writes,
 * toasts and dialogs. FolderProvider is registered only in the custom-folder test and serves a
 * document tree that records the MIME type of each document created in it.
 */
package com.lanbevel.tools.imagemeasurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravitor.corrupting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ActivityImageMeasurementTest {

    /**
     * Re-fetched before every test; used to resolve string resources, reach the default
     * preferences and locate the cache directory.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The key is a string resource id resolved to its text; commit() writes synchronously, so the
     * value is stored before start() builds the activity.
     */
    private void setPref(int key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), value).commit();
    }

    private ActivityImageMeasurement start() {
        // setup() runs the activity through create, start, resume and making it visible, so its
        // views and options menu exist when it is returned.
        return Robolectric.buildActivity(ActivityImageMeasurement.class).setup().get();
    }

    /** Picks a PNG written by the test in the image picker the menu opens and waits for Glide. */
    private ImageView pickImage(ActivityImageMeasurement activity) throws Exception {
        // The 64 x 48 bitmap goes into the cache directory so that Uri.fromFile gives a file URI
        // the activity can load.
        File png = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).clickMenuItem(R.id.menu_option_select_image);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        ImageView image = activity.findViewById(R.id.tivImageMeasurement);
        // Loading finishes asynchronously, so the loop sleeps 10 ms and idles the main looper up
        // to 500 times, about five seconds. The view is returned even if no drawable arrived, and
        // the caller's assertions fail in that case.
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return image;
    }

    private static void touch(ImageView image, int action, float x, float y) {
        // Each event has one pointer, down time and event time 0, and meta state 0.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Lays out an angle: press and drag the first arm, then drag the vertex up by 80 px. */
    private AngleView drawAngle(ActivityImageMeasurement activity, ImageView image) {
        // The first gesture presses at (100, 300) and drags to (200, 300), placing the first arm.
        // The second presses at that end and drags it up 80 px to (200, 220).
        touch(image, MotionEvent.ACTION_DOWN, 100, 300);
        touch(image, MotionEvent.ACTION_MOVE, 200, 300);
        touch(image, MotionEvent.ACTION_UP, 200, 300);
        touch(image, MotionEvent.ACTION_DOWN, 200, 300);
        touch(image, MotionEvent.ACTION_MOVE, 200, 220);
        touch(image, MotionEvent.ACTION_UP, 200, 220);
        // The angle view is taken as the last child, on top of the ImageView; the reset test shows
        // there are two children once an angle is drawn.
        FrameLayout frame = activity.findViewById(R.id.frame_image_measurement);
        return (AngleView) frame.getChildAt(frame.getChildCount() - 1);
    }

    @Test
    public void choosingAnImageLoadsItIntoTheView() throws Exception {
        ActivityImageMeasurement activity = start();
        ImageView image = pickImage(activity);

        assertNotNull(image.getDrawable());
        // Glide scales the 64 x 48 picture to fit the view's width
        assertEquals(image.getWidth(), image.getDrawable().getIntrinsicWidth());
        // The height keeps the 4:3 ratio: a view 320 px wide expects 320 * 48 / 64 = 240.
        assertEquals(image.getWidth() * 48 / 64, image.getDrawable().getIntrinsicHeight());
        assertEquals(app.getString(R.string.laser_level_hint_draw_angle), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchingPlacesTheAnglePointsAndTheAngleIsDrawn() throws Exception {
        ActivityImageMeasurement activity = start();
        AngleView angle = drawAngle(activity, pickImage(activity));

        // The two gestures leave three actors, and the angle counts as added.
        assertEquals(3, angle.actors.size());
        assertTrue(angle.isAngleAdded);
        // Draws once on a throwaway 10 x 10 bitmap before angleMeasure is read.
        angle.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // Arms from the vertex, drawn 3 radii right of the touch at (290, 220), to (100, 300) and (200, 300)
        double expected = Math.toDegrees(Math.atan2(80, -190) - Math.atan2(80, -90));
        // atan2(80, -190) is about 157.17 degrees and atan2(80, -90) about 138.37 degrees, so the
        // expected value, rounded to one decimal, is 18.8.
        assertEquals(Math.round(expected * 10) / 10.0, angle.angleMeasure, 0.001);
    }

    @Test
    public void firstArmDraggedLeftAcrossTheHalfTurnStaysStraight() throws Exception {
        ActivityImageMeasurement activity = start();
        ImageView image = pickImage(activity);
        // Pressing at (300, 300) and dragging to (200, 301) points the first arm left, one pixel
        // below the horizontal.
        touch(image, MotionEvent.ACTION_DOWN, 300, 300);
        touch(image, MotionEvent.ACTION_MOVE, 200, 301);
        FrameLayout frame = activity.findViewById(R.id.frame_image_measurement);
        AngleView angle = (AngleView) frame.getChildAt(frame.getChildCount() - 1);
        // The arm's direction (about 179 degrees) is taken on frame 10 and compared after frame 20.
        for (int i = 0; i < 21; i++) {
            // Each draw goes to a new bitmap; 21 calls run the view past frame 20.
            angle.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        }
        // A jitter of a pixel turns the direction to about -179 degrees: 1 degree away, not 358.
        touch(image, MotionEvent.ACTION_MOVE, 100, 299);
        touch(image, MotionEvent.ACTION_MOVE, 50, 300);
        // The last move, to (50, 300), must be followed: actor 1 ends at x = 50 and is not flipped
        // or held back.
        assertEquals(50f, angle.actors.get(1).x, 0f);
    }

    @Test
    public void saveWritesThePictureWithThePrefixAndFormatIntoTheChosenFolder() throws Exception {
        // With option "2" the picture is expected under the public Pictures directory, named with
        // the given prefix and extension.
        setPref(R.string.key_image_prefix, "ANGLE_");
        setPref(R.string.key_image_format, "png");
        setPref(R.string.key_image_save_option, "2");
        ActivityImageMeasurement activity = start();
        drawAngle(activity, pickImage(activity));

        shadowOf(activity).clickMenuItem(R.id.menu_option_save_image);

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SampleStudio/Smart Laser Level");
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // The name is the prefix, a group of four digits, then five groups of two digits, all
        // joined by underscores, and the .png extension.
        assertTrue(saved[0].getName().matches("ANGLE_\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.png"));
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void resetRemovesTheAngle() throws Exception {
        ActivityImageMeasurement activity = start();
        drawAngle(activity, pickImage(activity));
        FrameLayout frame = activity.findViewById(R.id.frame_image_measurement);
        // Before reset the frame holds the ImageView and the angle view; afterwards only the
        // ImageView remains.
        assertEquals(2, frame.getChildCount());

        shadowOf(activity).clickMenuItem(R.id.menu_option_reset);

        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof ImageView);
    }

    @Test
    public void betaNoticeShowsOnlyOnce() {
        start();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());

        start();
        // A second activity shows no new dialog, so the notice stays shown once across activity
        // instances.
        assertEquals(notice, ShadowDialog.getLatestDialog());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void customFolderWithoutAGrantSavesToTheDefaultFolderAndForgetsTheOption() throws Exception {
        setPref(R.string.key_image_save_option, "3");
        // No persisted permission is taken for this tree, unlike in the provider test below.
        setPref(R.string.key_image_save_uri, "content://com.android.externalstorage.documents/tree/primary%3APics");
        ActivityImageMeasurement activity = start();
        drawAngle(activity, pickImage(activity));

        shadowOf(activity).clickMenuItem(R.id.menu_option_save_image);

        File dir = new File(Environment.getExternalStorageDirectory(), "SampleStudio/Smart Laser Level");
        // The fallback writes a .jpg whose name starts with PIC into a folder under the external
        // storage root, and it resets the save option to "0".
        assertTrue(dir.list()[0].matches("PIC.*\\.jpg"));
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.key_image_save_option), null));
    }

    /** A folder the user picked in the document picker; it notes the type each new file gets. */
    public static class FolderProvider extends ContentProvider {
        /**
         * Static, so the test can read the value after the activity's resolver call; call() writes
         * it.
         */
        static String createdType;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Returns a single row for every query, whatever the URI or selection: the root
            // directory "Pics", which supports creating children. MatrixCursor keeps only the
            // columns in the requested projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, "Pics").add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR)
                    .add(Document.COLUMN_FLAGS, Document.FLAG_DIR_SUPPORTS_CREATE);
            return cursor;
        }

        @Override public Bundle call(String method, String arg, Bundle extras) {
            // Does not check the method name. It records the requested MIME type and answers with
            // a document URI built from the tree URI and display name taken from the extras.
            createdType = extras.getString(Document.COLUMN_MIME_TYPE);
            Bundle out = new Bundle();
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(
                    (Uri) extras.getParcelable(DocumentsContract.EXTRA_URI), extras.getString(Document.COLUMN_DISPLAY_NAME)));
            return out;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Maps each document to a file in the cache directory named after the URI's last path
            // segment, so the saved bytes land in a real file.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Test
    public void customFolderWithAGrantGetsAJpegPicture() throws Exception {
        // Registers the provider under the authority "pics"; the persisted read and write grant on
        // the tree lets the save go to this folder.
        Robolectric.buildContentProvider(FolderProvider.class).create("pics");
        Uri tree = Uri.parse("content://pics/tree/Pics");
        app.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        setPref(R.string.key_image_save_option, "3");
        setPref(R.string.key_image_save_uri, tree.toString());
        ActivityImageMeasurement activity = start();
        drawAngle(activity, pickImage(activity));

        shadowOf(activity).clickMenuItem(R.id.menu_option_save_image);

        // The custom folder gets a JPEG, and the toast begins with the success message.
        assertEquals("image/jpeg", FolderProvider.createdType);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.export_image_save_success)));
    }

    @Test
    public void savingBeforeAnImageIsChosenWritesNothing() {
        ActivityImageMeasurement activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_option_save_image);
        // Saving without a picture must not even create the default folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SampleStudio/Smart Laser Level").exists());
    }
}
