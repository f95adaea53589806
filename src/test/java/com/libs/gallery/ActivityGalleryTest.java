/*
 * Drives the photo gallery from seeded database rows and JPEG files in the default save folder,
 * then checks the pager, the details text and touch handling. savePhoto stores a row, and
 * optionally a small image, before the activity is built, so the activity finds them when it
 * starts. Touch tests feed synthetic MotionEvents through the pager's dispatchTouchEvent, so the
 * pager and the TouchImageView on the shown page decide between paging and panning. The main
 * looper is idled so that posted work and scrolling settle before the assertions run.
 */
package com.libs.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dravitor.corrupting.R;
import com.lanbevel.dbmanager.DatabaseManager;
import com.lanbevel.record.ActivityRecordListTest;
import com.libs.gallery.model.ImageDetails;
import com.libs.gallery.view.TouchImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityGalleryTest {
    private DatabaseManager db;

    @Before
    public void setUp() {
        // Reset both before and after each test, so no test runs with the database manager state
        // another test left behind.
        ActivityRecordListTest.resetDatabaseManager();
        db = DatabaseManager.getDatabaseManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ActivityRecordListTest.resetDatabaseManager();
    }

    /**
     * Stores a gallery row as the camera controller does, and its photo in the default save folder
     * when withFile is set.
     */
    private void savePhoto(String name, double angle, boolean withFile) throws Exception {
        if (withFile) {
            // Must be the folder the gallery reads from, or the row counts as having no file, as
            // the no-file test shows.
            File dir = new File(Environment.getExternalStorageDirectory(), "SampleStudio/Smart Laser Level");
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            // A 4x3 bitmap is enough to produce a decodable JPEG.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        ImageDetails details = new ImageDetails();
        details.setName(name);
        details.setAngle(angle);
        details.setBearing("N10E");
        // The row carries the name, angle and bearing that the details text is checked against.
        db.insertImageDetails(details);
    }

    private static String details(Activity gallery) {
        return ((TextView) gallery.findViewById(R.id.tvGalleryDetails)).getText().toString();
    }

    @Test
    public void twoSavedPhotosArePagedWithTheirOwnDetails() throws Exception {
        savePhoto("IMG_1.jpg", 12.5, true);
        savePhoto("IMG_2.jpg", 47.25, true);
        Activity gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        // Runs posted main-thread work so pages and details are in place before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.vpGallery);
        assertEquals(2, pager.getAdapter().getCount());
        // Passing the text as the message shows the actual details when the check fails.
        assertTrue(details(gallery), details(gallery).startsWith("IMG_1.jpg\nAngle: 12.5\u00B0"));

        // A swipe to the left: the unzoomed image lets the pager take it.
        swipeLeft(pager, SystemClock.uptimeMillis());

        // The pager settled on the second page, and the details text followed it.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(details(gallery), details(gallery).startsWith("IMG_2.jpg\nAngle: 47.25\u00B0"));
        assertTrue(details(gallery), details(gallery).contains("Bearing N10E"));
    }

    @Test
    public void withNoPhotoFileTheGalleryOpensWithNoPages() throws Exception {
        // A row whose file is not in the save folder is not a page.
        savePhoto("IMG_gone.jpg", 5, false);
        Activity gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        assertEquals(0, ((ViewPager) gallery.findViewById(R.id.vpGallery)).getAdapter().getCount());
        assertEquals(gallery.getString(R.string.gallery_no_images), details(gallery));
    }

    @Test
    public void pinchZoomedPhotoPansInsteadOfPaging() throws Exception {
        savePhoto("IMG_1.jpg", 1, true);
        savePhoto("IMG_2.jpg", 2, true);
        Activity gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.vpGallery);
        // Only the page laid out at left 0 is on screen; the pager also keeps a neighbouring page
        // as a child.
        TouchImageView image = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0) {
                image = (TouchImageView) pager.getChildAt(i).findViewById(R.id.iv);
            }
        }
        // Gives the view real content to scale, so the pinch has something to zoom.
        image.setImageBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;

        // Two fingers spread apart from the middle.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, x - 10, y));
        // The second finger goes down; pointer index 1 is encoded in the action's high bits.
        pager.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 10, y, x + 10, y));
        for (int i = 1; i <= 10; i++) {
            // Each move spreads the fingers 50 px further, from 20 px apart to 520 px apart after
            // ten moves.
            pager.dispatchTouchEvent(event(t + i * 10, MotionEvent.ACTION_MOVE, x - 10 - i * 25, y, x + 10 + i * 25, y));
        }
        pager.dispatchTouchEvent(event(t + 110, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 260, y, x + 260, y));
        pager.dispatchTouchEvent(event(t + 110, MotionEvent.ACTION_UP, x - 260, y));
        assertEquals(0, pager.getCurrentItem());
        // After the pinch the image can still scroll right, so it is zoomed wider than the view.
        assertTrue(image.canScrollHorizontally(1));

        // The same swipe that pages an unzoomed photo now moves the zoomed one.
        swipeLeft(pager, t + 200);
        assertEquals(0, pager.getCurrentItem());
        // The pager stays on page 0 and the image can now scroll back left, so the drag panned the
        // image instead of paging.
        assertTrue(image.canScrollHorizontally(-1));
    }

    @Test
    public void animatedImageIsShownLikeAPhoto() throws Exception {
        savePhoto("IMG_1.jpg", 1, true);
        // A one-frame GIF in place of the JPEG: Glide hands it over as an animated drawable
        byte[] gif = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                0, 0, 0, '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};
        // Overwrites the JPEG written by savePhoto under the same name, so the row still finds its
        // file.
        FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "SampleStudio/Smart Laser Level/IMG_1.jpg"));
        out.write(gif);
        out.close();
        Activity gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.vpGallery);
        TouchImageView image = (TouchImageView) pager.getChildAt(0).findViewById(R.id.iv);
        // Glide decodes off the main thread, so this polls up to 250 times, 20 ms apart (about
        // five seconds), idling the looper so the result is delivered.
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(image.getDrawable() instanceof Animatable);
    }

    /**
     * One finger dragged from 90% to 10% of the pager's width.
     */
    private static void swipeLeft(ViewPager pager, long t) {
        // Moves in eight steps of 10% of the width, 10 ms apart, and lifts at 10%. The final idle
        // lets the pager finish settling.
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.9f, y));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(event(t + i * 10, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.9f - i * 0.1f), y));
        }
        pager.dispatchTouchEvent(event(t + 90, MotionEvent.ACTION_UP, pager.getWidth() * 0.1f, y));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A touch event with one finger per {x, y} pair.
     */
    private static MotionEvent event(long time, int action, float... xy) {
        // Integer division ignores an odd trailing value. Pointer ids follow the pair order: 0, 1
        // and so on.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both set to time. Meta state, buttons, device id, edge
        // flags, source and flags are 0, and precision is 1.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
