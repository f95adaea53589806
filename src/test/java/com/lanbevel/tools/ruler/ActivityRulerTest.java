/*
 * Runs the ruler activity in a landscape 800 x 480 dp configuration, resetting the shared database
 * manager before and after each test. Expected values come from the display metrics as pixels per
 * millimetre and are rounded to two decimals with round2, the same precision the saved records are
 * compared at. touch() builds multi-finger events, and drawFrame() draws the whole window, because
 * the ruler works out a measurement only while drawing. Each saving test clicks the save button,
 * reads the stored record back from the database and opens the record list to compare the row text
 * shown for it.
 */
package com.lanbevel.tools.ruler;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.dravitor.corrupting.R;
import com.lanbevel.dbmanager.DatabaseManager;
import com.lanbevel.model.MeasurementRuler;
import com.lanbevel.record.ActivityRecordListTest;
import com.lanbevel.tools.ruler.rulerview.DragCircleView;
import com.lanbevel.tools.ruler.rulerview.RulerView;
import com.libs.utils.ConversionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ActivityRulerTest {
    /**
     * Set by startRuler(); each test that needs the screen calls it after writing its preferences.
     */
    private Activity activity;
    private RulerView ruler;
    private SharedPreferences prefs;
    /**
     * Pixels per millimetre as RulerView takes them from the display metrics.
     */
    private float pxPerMm, pxPerMmVertical;

    @Before
    public void setUp() {
        ActivityRecordListTest.resetDatabaseManager();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // 25.4 mm per inch, so a density of 160 dpi gives about 6.3 px per mm.
        pxPerMm = metrics.xdpi / 25.4f;
        pxPerMmVertical = metrics.ydpi / 25.4f;
    }

    @After
    public void tearDown() {
        ActivityRecordListTest.resetDatabaseManager();
    }

    private void startRuler() {
        // The looper is idled after setup so that posted work runs before the ruler is looked up.
        activity = Robolectric.buildActivity(ActivityRuler.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ruler = (RulerView) activity.findViewById(R.id.rulerView);
    }

    /**
     * Sends one touch event to the ruler; each {x, y} pair is one finger.
     */
    private void touch(int action, float... xy) {
        // Any odd trailing coordinate is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids run from 0 to count - 1, matching each pointer's index.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The arguments after the coordinates are meta state 0, button state 0, x and y precision
        // 1, and device id, edge flags, source and flags all 0.
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric draws nothing by itself; the device would draw the window after each touch, and
     * RulerView works out a length only while drawing.
     */
    private void drawFrame() {
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the window size; createBitmap throws if the decor view has not been
        // laid out to a non-zero size.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static float round2(float value) {
        // Rounds to two decimals: 3.14159 becomes 314.159, rounds to 314 and gives back 3.14.
        return (float) Math.round(value * 100) / 100;
    }

    private void click(int id) {
        // Idling after the click lets any work the click posted run before the assertions.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void movedPointerLengthIsSavedAndListed() {
        startRuler();
        // The expected length runs from a point one third across the ruler to the moved right
        // pointer. yTop scales 200 of a 720-pixel height to the actual height.
        float xLeft = ruler.getWidth() / 3f;
        float xRight = ruler.getWidth() * 2 / 3f;
        float yTop = 200 * ruler.getHeight() / 720f;
        // The pointers' touch areas are set by the first event the ruler gets.
        touch(MotionEvent.ACTION_DOWN, 10, ruler.getHeight() / 2f);
        // After the setup tap, the right pointer is pressed and dragged 126 px to the right.
        touch(MotionEvent.ACTION_UP, 10, ruler.getHeight() / 2f);
        touch(MotionEvent.ACTION_DOWN, xRight, yTop);
        touch(MotionEvent.ACTION_MOVE, xRight + 126, yTop);
        touch(MotionEvent.ACTION_UP, xRight + 126, yTop);
        drawFrame();

        click(R.id.btnRulerSave);
        assertEquals(activity.getString(R.string.measurement_saved), ShadowToast.getTextOfLatestToast());
        MeasurementRuler saved = DatabaseManager.getDatabaseManager(activity).getAllRulerLength().get(0);
        // The length is stored in centimetres: pixels divided by pixels per millimetre, divided by
        // 10, rounded to two decimals.
        assertEquals(round2((xRight + 126 - xLeft) / pxPerMm / 10), saved.getLength(), 0.0001f);
        assertEquals("cm", saved.getUnit());

        Activity list = ActivityRecordListTest.openList(2);
        // The first row of the record list must show the formatter's text for the saved length in
        // cm.
        assertEquals("Length: " + ConversionUtils.getFormattedRulerString("cm", true, saved.getLength(), new int[3]),
                ActivityRecordListTest.rowText(list, 0, R.id.tvDisplayLength));
    }

    @Test
    public void draggedAreaIsSavedInTheImperialUnitAndListed() {
        // Imperial units are chosen before the activity starts.
        prefs.edit().putString(RuntimeEnvironment.getApplication().getString(R.string.key_unit_system), "imperial").commit();
        startRuler();
        click(R.id.btnRulerArea);
        assertEquals(RulerView.STATE_RULER_AREA, ruler.state);
        assertFalse(activity.findViewById(R.id.btnRulerArea).isEnabled());
        // Two fingers span the rectangle: 320 px wide, 160 px high.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger's down event carries pointer index 1, shifted into the action's index
        // bits; the fingers span 420 - 100 = 320 px across and 260 - 100 = 160 px down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 420, 260);
        touch(MotionEvent.ACTION_MOVE, 100, 100, 420, 260);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 420, 260);
        touch(MotionEvent.ACTION_UP, 100, 100);
        drawFrame();

        click(R.id.btnRulerSave);
        MeasurementRuler saved = DatabaseManager.getDatabaseManager(activity).getAllRulerArea().get(0);
        // Inches are pixels divided by pixels per millimetre, then by 25.4. The length uses the
        // horizontal density and the width the vertical one, and the area is the product of the
        // rounded sides, rounded again.
        float length = round2(320 / pxPerMm / 25.4f);
        float width = round2(160 / pxPerMmVertical / 25.4f);
        assertEquals("inch", saved.getUnit());
        assertEquals(length, saved.getLength(), 0.0001f);
        assertEquals(width, saved.getWidth(), 0.0001f);
        assertEquals(round2(length * width), saved.getArea(), 0.0001f);
        // Saving an area adds no length record.
        assertEquals(0, DatabaseManager.getDatabaseManager(activity).getAllRulerLength().size());

        // The list's selector switches from the drawer's kind to ruler areas.
        Activity list = ActivityRecordListTest.openList(0);
        ((Spinner) list.findViewById(R.id.spinnerRecordKind)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The area row joins "Area: ", the stored value and "inch2".
        assertEquals("Area: " + saved.getArea() + "inch2", ActivityRecordListTest.rowText(list, 0, R.id.tvDisplayArea));
    }

    @Test
    public void dragCircleFollowsADragInItsParent() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The circle starts at (100, 100) in a 400 x 400 parent; measure and layout give the
        // parent a size so it can dispatch touches to the circle.
        DragCircleView circle = new DragCircleView(RuntimeEnvironment.getApplication(), 100, 100);
        parent.addView(circle);
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 400);
        long now = SystemClock.uptimeMillis();
        float[][] drag = {{100, 100}, {150, 220}, {160, 230}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            parent.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, actions[i], drag[i][0], drag[i][1], 0));
            // After every event, the down included, the circle's centre equals the touch point.
            assertEquals(drag[i][0], circle.circleX, 0f);
            assertEquals(drag[i][1], circle.circleY, 0f);
        }
    }

    @Test
    public void calibrationConfirmStoresTheFactorWhileCancelAndResetDoNot() {
        // The stored calibration factor for one horizontal millimetre, kept as a string.
        String key = RuntimeEnvironment.getApplication().getString(R.string.key_ruler_coefficient_1mm_horizontal);
        startRuler();
        click(R.id.btnRulerCalibrate);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutRulerCalibration).getVisibility());
        // A first jump of 100 px adds 0.01, each slow 4 px step 0.001.
        touch(MotionEvent.ACTION_MOVE, 100, 300);
        touch(MotionEvent.ACTION_MOVE, 104, 300);
        touch(MotionEvent.ACTION_MOVE, 108, 300);
        click(R.id.btnRulerConfirm);
        assertEquals(1.012f, Float.parseFloat(prefs.getString(key, null)), 0.00001f);
        assertEquals(RulerView.STATE_RULER_LENGTH, ruler.state);
        // Confirm also returns to the length mode and hides the calibration controls.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutRulerCalibration).getVisibility());

        // Cancel stores nothing and goes back to the mode calibration started from.
        click(R.id.btnRulerArea);
        click(R.id.btnRulerCalibrate);
        // The inch scale is recorded before the drag so that cancel can be checked against it.
        float inchScale = ReflectionHelpers.getField(ruler, "pxPerFractionInch");
        touch(MotionEvent.ACTION_MOVE, 50, 300);
        click(R.id.btnRulerCancel);
        assertEquals(1.012f, Float.parseFloat(prefs.getString(key, null)), 0.00001f);
        assertEquals(RulerView.STATE_RULER_AREA, ruler.state);
        // Cancel restores the inch scale too, and the factor: a confirm without a drag keeps it.
        assertEquals(inchScale, ReflectionHelpers.<Float>getField(ruler, "pxPerFractionInch"), 0.00001f);
        click(R.id.btnRulerCalibrate);
        // Confirming straight after reopening calibration, with no drag, stores the same 1.012.
        click(R.id.btnRulerConfirm);
        assertEquals(1.012f, Float.parseFloat(prefs.getString(key, null)), 0.00001f);

        // Reset puts the factor back to 1 without storing it; a confirm then stores it.
        click(R.id.btnRulerCalibrate);
        click(R.id.btnRulerReset);
        // Reset keeps the ruler in calibration mode.
        assertEquals(RulerView.STATE_RULER_CALIBRATE, ruler.state);
        // The inch scale goes back with it, 1/16 inch of the uncalibrated mm scale.
        assertEquals(pxPerMm * 25.4f / 16, ReflectionHelpers.<Float>getField(ruler, "pxPerFractionInch"), 0.00001f);
        assertEquals(1.012f, Float.parseFloat(prefs.getString(key, null)), 0.00001f);
        click(R.id.btnRulerConfirm);
        // Confirm then stores the reset factor, written as "1.0".
        assertEquals("1.0", prefs.getString(key, null));
    }
}
