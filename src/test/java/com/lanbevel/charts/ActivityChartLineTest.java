/*
 * Drives the chart activity with Robolectric the way a user would. Each test writes rows into the
 * database and sets preferences, then builds the activity with setup(). It picks a chart type from
 * the chooser that the list menu opens and reads back, by reflection, the data sets the line chart
 * holds. Other tests tap a point and check the toast, or press save and check the permission
 * request, the JPEG written and the toast. setUp clears the DatabaseManager singleton so each test
 * gets a manager bound to its own application, shared by every helper.
 */
package com.lanbevel.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.dravitor.corrupting.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.lanbevel.dbmanager.DatabaseManager;
import com.lanbevel.model.MeasurementLaser;
import com.lanbevel.model.MeasurementProtractor;
import com.lanbevel.model.MeasurementRuler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityChartLineTest {

    private Application app;
    private DatabaseManager db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The manager is a process-wide singleton; give each test one bound to its own database.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mDBManager", null);
        db = DatabaseManager.getDatabaseManager(app);
        db.openDatabase();
    }

    private void setPref(int key, String value) {
        // The key is a string resource id turned into its text. commit() writes synchronously, so
        // the value is stored before the activity is built later in the same test.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), value).commit();
    }

    /**
     * The area flag chooses the table, insertRulerArea or insertRulerLength. The area is always
     * length times width, so 5.08 by 2.54 stores 12.9032.
     */
    private void addRuler(boolean area, float length, float width, String unit) {
        MeasurementRuler m = new MeasurementRuler();
        m.setLength(length);
        m.setWidth(width);
        m.setArea(length * width);
        m.setUnit(unit);
        if (area) db.insertRulerArea(m); else db.insertRulerLength(m);
    }

    /** Picks a chart type in the chooser the list menu opens, as the user does. */
    private void choose(ActivityChartLine activity, int type) {
        shadowOf(activity).clickMenuItem(R.id.menu_option_list);
        // Runs the main looper's pending work so the chooser opened by the menu click exists
        // before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The type is the list position. The checks below use 0 for laser, 1 for protractor, 2 for
        // ruler length and 3 for ruler area.
        shadowOf(chooser).clickOnItem(type);
        // A single-choice list stays open until the user closes it
        chooser.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<LineDataSet> shownSets(ActivityChartLine activity) {
        LineChart chart = activity.findViewById(R.id.chart_view);
        // mData is the LineData last given to the chart, and its data sets come in the order the
        // activity added them.
        return ((LineData) ReflectionHelpers.getField(chart, "mData")).getDataSets();
    }

    private static void assertPoints(LineDataSet set, float... ys) {
        // There is one entry per row, and entry i must sit at x = i + 1, so x is the row's 1-based
        // position. y must match within 0.001.
        assertEquals(ys.length, set.getEntries().size());
        for (int i = 0; i < ys.length; i++) {
            Entry e = set.getEntries().get(i);
            assertEquals(i + 1, e.getX(), 0f);
            assertEquals(ys[i], e.getY(), 0.001f);
        }
    }

    @Test
    public void eachChartShowsOnePointPerRowWithTheStoredValues() {
        // The imperial system makes ruler rows show in inch below.
        setPref(R.string.key_unit_system, "imperial");
        // Two rows each: with i = 1 and 2 the laser rows get angle 10 and 20, azimuth 100 and 200,
        // pitch -5 and -10, and roll 3 and 6.
        for (int i = 1; i <= 2; i++) {
            MeasurementLaser l = new MeasurementLaser();
            l.setAngle(10 * i);
            l.setAzimuth(100 * i);
            l.setPitch(-5 * i);
            l.setRoll(3 * i);
            db.insertLaserAngle(l);
            MeasurementProtractor p = new MeasurementProtractor();
            p.setAngle(45 * i);
            p.setPitch(1.5f * i);
            p.setRoll(-2 * i);
            p.setUnit("°");
            db.insertProtractorAngle(p);
        }
        addRuler(false, 25.4f, 0, "cm");
        addRuler(false, 3f, 0, "inch");
        addRuler(true, 5.08f, 2.54f, "cm");

        ActivityChartLine activity = Robolectric.buildActivity(ActivityChartLine.class).setup().get();

        choose(activity, 0);
        List<LineDataSet> sets = shownSets(activity);
        // Laser sets come as azimuth, pitch, roll and angle.
        assertEquals(4, sets.size());
        assertPoints(sets.get(0), 100, 200);
        assertPoints(sets.get(1), -5, -10);
        assertPoints(sets.get(2), 3, 6);
        assertPoints(sets.get(3), 10, 20);
        assertEquals("Laser Level(°)", activity.getTitle().toString());

        choose(activity, 1);
        sets = shownSets(activity);
        // Protractor sets come as pitch, roll and angle.
        assertEquals(3, sets.size());
        assertPoints(sets.get(0), 1.5f, 3f);
        assertPoints(sets.get(1), -2, -4);
        assertPoints(sets.get(2), 45, 90);

        // Ruler rows are shown in the unit system's unit: cm rows are converted to inch
        choose(activity, 2);
        // 25.4 cm / 2.54 = 10 inch, and the 3 inch row stays 3.
        assertPoints(shownSets(activity).get(0), 10f, 3f);
        assertEquals("Length(inch)", activity.getTitle().toString());

        choose(activity, 3);
        sets = shownSets(activity);
        // Length 5.08 cm and width 2.54 cm become 2 and 1 inch. The area, 12.9032 square cm
        // divided by 6.4516, gives 2 square inch.
        assertPoints(sets.get(0), 2f);
        assertPoints(sets.get(1), 1f);
        // Areas are stored in square units, so they convert by the square of 2.54
        assertPoints(sets.get(2), 2f);
    }

    @Test
    public void tapOnAPointReportsThatRowsValue() {
        addRuler(false, 10f, 0, "cm");
        addRuler(false, 20f, 0, "cm");
        addRuler(false, 30.25f, 0, "cm");
        ActivityChartLine activity = Robolectric.buildActivity(ActivityChartLine.class).setup().get();
        choose(activity, 2);
        // Moves the main looper's clock three seconds ahead, running work delayed up to then,
        // before the chart is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The last row has the largest value: its point is the one nearest the top right corner
        LineChart chart = activity.findViewById(R.id.chart_view);
        // The top right pixel of the chart view.
        float x = chart.getWidth() - 1, y = 1;
        // A DOWN and an UP at one spot, 50 ms apart, make a tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));

        // No unit system is written in this test, so the third row is named #3 and reported in its
        // stored cm.
        assertEquals("Measurement #3, Y: 30.25cm", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAsksForStorageThenWritesTheChartAsJpeg() {
        addRuler(false, 10f, 0, "cm");
        ActivityChartLine activity = Robolectric.buildActivity(ActivityChartLine.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.menu_option_save);
        // Save first asks for storage, with request code 3, instead of writing.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calls the callback directly, as the system would after the user allowed the request.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        File[] saved = new File(Environment.getExternalStorageDirectory(), "SampleStudio/Smart Laser Level/Charts").listFiles();
        assertEquals(1, saved.length);
        // The name is Charts_ followed by six underscore-separated groups for year, month, day,
        // hour, minute and second, then .jpg.
        assertTrue(saved[0].getName().matches("Charts_\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.jpg"));
        assertTrue(saved[0].length() > 0);
        assertEquals(app.getString(R.string.export_image_save_success) + " " + saved[0].getAbsolutePath(),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void metricChartsConvertInchRowsAndAnEmptyTableShowsNoLines() {
        // Without a unit system written, the chart shows cm: 2 inch × 2.54 = 5.08.
        addRuler(false, 2f, 0, "inch");
        ActivityChartLine activity = Robolectric.buildActivity(ActivityChartLine.class).setup().get();
        choose(activity, 2);
        assertPoints(shownSets(activity).get(0), 5.08f);
        assertEquals("Length(cm)", activity.getTitle().toString());

        choose(activity, 0);
        // The laser table is empty here, so the chart holds no data sets at all.
        assertTrue(shownSets(activity).isEmpty());
    }

    @Test
    public void customFolderWithoutAGrantFallsBackToTheDefaultFolder() {
        // Option "1" with a document-tree URI for which no persisted permission was taken.
        setPref(R.string.key_file_path_save_option, "1");
        setPref(R.string.key_file_save_uri, "content://com.android.externalstorage.documents/tree/primary%3AChartsOut");
        // Granted up front, so the save below writes at once without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityChartLine activity = Robolectric.buildActivity(ActivityChartLine.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.menu_option_save);

        // Exactly one file lands in the default charts folder under external storage.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "SampleStudio/Smart Laser Level/Charts").list().length);
    }
}
