/*
 * Tests the record screens that sit on DatabaseManager: forms that save a measurement from their
 * intent extras, and a list activity that shows one kind of record per mode and deletes rows. Each
 * test gets a fresh manager in setUp and closes it in tearDown. Records are saved through a form
 * or inserted directly; the list is then opened with openList and read through rows and rowText.
 * Deletes go through a confirmation dialog that confirm accepts. The helpers are public and
 * static, so other test classes can call them.
 */
package com.lanbevel.record;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravitor.corrupting.R;
import com.lanbevel.dbmanager.DatabaseManager;
import com.lanbevel.model.MeasurementProtractor;
import com.lanbevel.model.MeasurementRuler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityRecordListTest {
    private Application app;
    private DatabaseManager db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resetDatabaseManager();
        // Created after the reset, so it is bound to this test's application.
        db = DatabaseManager.getDatabaseManager(app);
    }

    @After
    public void tearDown() {
        // Closed first, because once the static field is cleared this test's instance can only be
        // reached through db.
        db.closeDatabase();
        resetDatabaseManager();
    }

    /**
     * DatabaseManager is a process-wide singleton; each test gets one bound to its own application.
     */
    public static void resetDatabaseManager() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mDBManager", null);
    }

    /**
     * Opens the record list on one kind, as the drawer does with its "data" extra.
     */
    public static ActivityRecordList openList(int mode) {
        // Mode values as used below: 0 lists laser records, 1 protractor records and 2 ruler
        // records.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRecordList.class).putExtra("data", mode);
        return Robolectric.buildActivity(ActivityRecordList.class, intent).setup().get();
    }

    public static RecyclerView rows(Activity list) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rvRecords);
        // A RecyclerView creates view holders only for children it has laid out. Measuring and
        // laying it out on a 1000 by 2000 box makes the first rows reachable; otherwise
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    public static String rowText(Activity list, int position, int id) {
        // Each call lays the list out again, so text read after a deletion reflects the adapter's
        // current rows.
        RecyclerView.ViewHolder holder = rows(list).findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void measurementSavedByEachFormIsListedForItsKind() {
        // The protractor form reads Angle, Pitch and Roll from float extras.
        Intent intent = new Intent(app, ActivityRecordProtractor.class)
                .putExtra("Angle", 30.5f).putExtra("Pitch", 1.5f).putExtra("Roll", -2f);
        Activity form = Robolectric.buildActivity(ActivityRecordProtractor.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.etRecordNote)).setText("door frame");
        form.findViewById(R.id.btnRecordSave).performClick();
        assertEquals(app.getString(R.string.measurement_saved), ShadowToast.getTextOfLatestToast());
        // A successful save shows the saved toast and finishes the form.
        assertTrue(form.isFinishing());

        // The laser form gets the record button's Bundle, as the camera controller passes it on.
        Bundle bundle = new Bundle();
        bundle.putFloat("Pitch", 3f);
        bundle.putFloat("Roll", 90.5f);
        bundle.putFloat("Azimuth", 45f);
        bundle.putString("Bearing", "N45E");
        bundle.putFloat("Angle", 12.25f);
        // The bundle's values become the intent's extras.
        form = Robolectric.buildActivity(ActivityRecordLaser.class, new Intent(app, ActivityRecordLaser.class).putExtras(bundle)).setup().get();
        form.findViewById(R.id.btnRecordSave).performClick();
        assertTrue(form.isFinishing());

        // Mode 1 lists only the protractor record, although a laser record was saved too.
        Activity list = openList(1);
        assertEquals(1, rows(list).getAdapter().getItemCount());
        assertEquals("Protractor Measurement", rowText(list, 0, R.id.tvDisplayTitle));
        assertEquals("door frame", rowText(list, 0, R.id.tvDisplayNote));
        assertEquals("Angle: 30.5\u00B0", rowText(list, 0, R.id.tvDisplayAngle));
        assertEquals("Pitch: 1.5\u00B0", rowText(list, 0, R.id.tvDisplayPitch));
        // Whole values print without decimals: -2f shows as "Roll: -2°", while 30.5f keeps its
        // fraction.
        assertEquals("Roll: -2\u00B0", rowText(list, 0, R.id.tvDisplayRoll));

        list = openList(0);
        assertEquals(1, rows(list).getAdapter().getItemCount());
        assertEquals("Laser Level Measurement", rowText(list, 0, R.id.tvDisplayTitle));
        // A note left empty gets the default note, as the quick save stores.
        assertEquals("Note is not available", rowText(list, 0, R.id.tvDisplayNote));
        assertEquals("Angle: 12.25\u00B0", rowText(list, 0, R.id.tvDisplayAngle));
        assertEquals("Azimuth: 45\u00B0", rowText(list, 0, R.id.tvDisplayAzimuth));
        assertEquals("Roll: 90.5\u00B0", rowText(list, 0, R.id.tvDisplayRoll));
        assertEquals("Bearing N45E", rowText(list, 0, R.id.tvDisplayBearing));
    }

    @Test
    public void tappedRulerRowIsDeletedButLaserRowsOfferNoDelete() {
        // Two rows in insertion order; the assertions expect "first" at position 0.
        db.insertRulerLength(ruler("first", 3f));
        db.insertRulerLength(ruler("second", 5f));
        Activity list = openList(2);
        // Tapping a ruler row opens a confirmation dialog, which confirm accepts.
        rows(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        confirm();

        assertEquals(1, db.getAllRulerLength().size());
        assertEquals("second", db.getAllRulerLength().get(0).getTitle());
        // The adapter drops the row as well, not only the database.
        assertEquals(1, rows(list).getAdapter().getItemCount());
        assertEquals("second", rowText(list, 0, R.id.tvDisplayTitle));

        // DatabaseManager has no single-row delete for laser records, so a tap asks nothing.
        Bundle bundle = new Bundle();
        bundle.putString("Bearing", "-");
        Robolectric.buildActivity(ActivityRecordLaser.class, new Intent(app, ActivityRecordLaser.class).putExtras(bundle))
                .setup().get().findViewById(R.id.btnRecordSave).performClick();
        // Clears the dialogs recorded so far, including the ruler confirmation, so the null check
        // sees only what the laser row tap opened.
        ShadowDialog.reset();
        list = openList(0);
        rows(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // The tap left the laser record in place.
        assertEquals(1, db.getAllLaserAngle().size());
    }

    @Test
    public void deleteAllEmptiesOnlyTheKindShown() {
        for (float angle : new float[]{10f, 20f}) {
            MeasurementProtractor protractor = new MeasurementProtractor();
            protractor.setTitle("p");
            protractor.setNote("n");
            protractor.setUnit("\u00b0");
            protractor.setAngle(angle);
            db.insertProtractorAngle(protractor);
        }
        // A ruler record is added to show that delete-all on the protractor list leaves other
        // kinds alone.
        db.insertRulerLength(ruler("kept", 1f));
        Activity list = openList(1);
        assertEquals(2, rows(list).getAdapter().getItemCount());

        // Delete-all also asks for confirmation before anything is removed.
        list.findViewById(R.id.btnRecordsDeleteAll).performClick();
        confirm();

        assertEquals(0, db.getAllProtractorAngle().size());
        assertEquals(0, rows(list).getAdapter().getItemCount());
        assertEquals(1, db.getAllRulerLength().size());
    }

    /**
     * Presses the positive button of the dialog shown; its click reaches the listener through the
     * main looper.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MeasurementRuler ruler(String title, float length) {
        // Only title and length vary; note and unit are fixed.
        MeasurementRuler ruler = new MeasurementRuler();
        ruler.setTitle(title);
        ruler.setNote("n");
        ruler.setUnit("cm");
        ruler.setLength(length);
        return ruler;
    }
}
