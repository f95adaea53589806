/*
 * Writes rows into each of five tables through DatabaseManager's inserts, reads them back through
 * the matching readers and compares the fields. It then deletes single rows and whole tables,
 * checking the boolean results and the counts left. A second image insert under the same name
 * replaces the row, while the ruler and protractor tables add a row on each insert and return them
 * in insertion order. setUp clears the singleton so the manager is created for this test's
 * application.
 */
package com.lanbevel.dbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanbevel.model.MeasurementLaser;
import com.lanbevel.model.MeasurementProtractor;
import com.lanbevel.model.MeasurementRuler;
import com.libs.gallery.model.ImageDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Every table DatabaseManager writes, through its own inserts, readers and deletes on the real
 * schema.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private DatabaseManager mDb;

    @Before
    public void setUp() {
        // The singleton outlives the test's application; start from a fresh one.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mDBManager", null);
        mDb = DatabaseManager.getDatabaseManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eachTableRoundTrips() {
        MeasurementLaser laser = new MeasurementLaser();
        laser.setTitle("Wall");
        laser.setAngle(12.5);
        laser.setAzimuth(135);
        laser.setPitch(-1.5);
        laser.setRoll(0.25);
        laser.setBearing("S45E");
        laser.setNote("n");
        laser.setDate(1000L);
        // The insert returns the new row id, positive here.
        long id = mDb.insertLaserAngle(laser);
        assertTrue(id > 0);
        // get(0) has to be this row, so the laser table is expected to hold nothing else at this
        // point.
        MeasurementLaser l = mDb.getAllLaserAngle().get(0);
        assertEquals(id, l.getId());
        assertEquals("Wall", l.getTitle());
        assertEquals(12.5, l.getAngle(), 0);
        assertEquals(135, l.getAzimuth(), 0);
        assertEquals(-1.5, l.getPitch(), 0);
        assertEquals(0.25, l.getRoll(), 0);
        assertEquals("S45E", l.getBearing());
        assertEquals("n", l.getNote());
        assertEquals(1000L, l.getDate());
        // deleteAllLaserAngle reports true when it removed the one row.
        assertTrue(mDb.deleteAllLaserAngle());
        assertTrue(mDb.getAllLaserAngle().isEmpty());

        ImageDetails image = new ImageDetails();
        image.setName("a.jpg");
        image.setDateLastModified(2000L);
        image.setAngle(1);
        image.setAzimuth(2);
        image.setPitch(3);
        image.setRoll(4);
        image.setBearing("N2E");
        image.setArtist("artist");
        image.setCopyright("copyright");
        image.setDescription("description");
        image.setComment("comment");
        long first = mDb.insertImageDetails(image);
        image.setComment("changed");
        // Saving the same image name again replaces its row.
        long second = mDb.insertImageDetails(image);
        // Replacement produces a new row id rather than keeping the first one, while the count
        // stays one.
        assertNotEquals(first, second);
        // With a null argument the list holds every row, here only the replacing one.
        assertEquals(1, mDb.getImageDetailsList(null).size());
        // Looked up by name, the row carries the second id and the changed comment.
        ImageDetails d = mDb.getImageDetails("a.jpg");
        assertEquals(second, d.getId());
        assertEquals(2000L, d.getDateLastModified());
        assertEquals(4, d.getRoll(), 0);
        assertEquals("N2E", d.getBearing());
        assertEquals("artist", d.getArtist());
        assertEquals("copyright", d.getCopyright());
        assertEquals("description", d.getDescription());
        assertEquals("changed", d.getComment());

        MeasurementRuler length = ruler("inch", 2.5f, 0, 0);
        long lengthId = mDb.insertRulerLength(length);
        mDb.insertRulerLength(ruler("cm", 7f, 0, 0));
        // get(0) is the first insert, so rows come back in insertion order.
        MeasurementRuler r = mDb.getAllRulerLength().get(0);
        assertEquals(lengthId, r.getId());
        assertEquals("inch", r.getUnit());
        assertEquals(2.5f, r.getLength(), 0);
        // Title "t" and date 3000 come from the ruler helper, not from its arguments.
        assertEquals("t", r.getTitle());
        assertEquals(3000L, r.getDate());
        assertTrue(mDb.deleteRowRulerLength(lengthId));
        // A second delete of the same id matches no row and returns false.
        assertFalse(mDb.deleteRowRulerLength(lengthId));
        assertEquals(1, mDb.getAllRulerLength().size());
        assertTrue(mDb.deleteAllRulerLength());
        assertTrue(mDb.getAllRulerLength().isEmpty());

        // The area is passed in (3 × 4 = 12) and stored as given.
        MeasurementRuler area = ruler("cm", 3f, 4f, 12f);
        long areaId = mDb.insertRulerArea(area);
        mDb.insertRulerArea(ruler("cm", 1f, 1f, 1f));
        r = mDb.getAllRulerArea().get(0);
        assertEquals(areaId, r.getId());
        assertEquals(3f, r.getLength(), 0);
        assertEquals(4f, r.getWidth(), 0);
        assertEquals(12f, r.getArea(), 0);
        assertEquals("note", r.getNote());
        assertTrue(mDb.deleteRowRulerArea(areaId));
        assertEquals(1, mDb.getAllRulerArea().size());
        assertTrue(mDb.deleteAllRulerArea());
        assertTrue(mDb.getAllRulerArea().isEmpty());

        MeasurementProtractor protractor = new MeasurementProtractor();
        protractor.setTitle("p");
        protractor.setUnit("\u00b0");
        protractor.setAngle(90.5f);
        protractor.setPitch(1.5f);
        protractor.setRoll(-2.5f);
        protractor.setNote("note");
        protractor.setDate(4000L);
        long protractorId = mDb.insertProtractorAngle(protractor);
        // Inserting the same object again adds a second row with its own id.
        mDb.insertProtractorAngle(protractor);
        List<MeasurementProtractor> angles = mDb.getAllProtractorAngle();
        assertEquals(2, angles.size());
        MeasurementProtractor p = angles.get(0);
        assertEquals(protractorId, p.getId());
        assertEquals("\u00b0", p.getUnit());
        assertEquals(90.5f, p.getAngle(), 0);
        assertEquals(1.5f, p.getPitch(), 0);
        assertEquals(-2.5f, p.getRoll(), 0);
        assertEquals(4000L, p.getDate());
        assertTrue(mDb.deleteRowProtractor(protractorId));
        assertEquals(1, mDb.getAllProtractorAngle().size());
        assertTrue(mDb.deleteAllProtractor());
        assertTrue(mDb.getAllProtractorAngle().isEmpty());
    }

    /**
     * Sets a fixed title "t", note "note" and date 3000, which the ruler checks above expect.
     */
    private static MeasurementRuler ruler(String unit, float length, float width, float area) {
        MeasurementRuler ruler = new MeasurementRuler();
        ruler.setTitle("t");
        ruler.setUnit(unit);
        ruler.setLength(length);
        ruler.setWidth(width);
        ruler.setArea(area);
        ruler.setNote("note");
        ruler.setDate(3000L);
        return ruler;
    }
}
