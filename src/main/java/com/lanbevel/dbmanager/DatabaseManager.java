package com.lanbevel.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.libs.gallery.model.ImageDetails;
import com.lanbevel.model.MeasurementLaser;
import com.lanbevel.model.MeasurementProtractor;
import com.lanbevel.model.MeasurementRuler;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton wrapper around one SQLiteOpenHelper, holding one shared SQLiteDatabase. Every public
 * query and insert method reopens the database itself when it is null or closed, so callers need
 * not call openDatabase first.
 */
public class DatabaseManager {

	private static SQLiteOpenHelper mDatabaseHelper;
	private static DatabaseManager mDBManager;
	private SQLiteDatabase mDatabase;

	private DatabaseManager() {

	}

	/**
	 * The helper is kept only on the first call. Any later call returns the existing manager and
	 * ignores the helper passed in, whichever overload created it.
	 */
	public static synchronized DatabaseManager getDatabaseManager(
			SQLiteOpenHelper helper) {
		if (mDBManager == null) {
			mDBManager = new DatabaseManager();
			mDatabaseHelper = helper;
		}
		return mDBManager;
	}

	/**
	 * Wraps the application context rather than the given one, so the static helper does not hold
	 * on to an Activity.
	 */
	public static synchronized DatabaseManager getDatabaseManager(Context mContext) {
		if (mDBManager == null) {
			mDBManager = new DatabaseManager();
			mDatabaseHelper = new DatabaseOpenHelper(
					mContext.getApplicationContext());
		}
		return mDBManager;
	}

	/**
	 * this methode is used to get writable data base instances
	 * 
	 * @return {@link SQLiteDatabase}
	 */
	public synchronized SQLiteDatabase openDatabase() {
		// A database closed by closeDatabase is reopened here, so close and reopen can alternate
		// freely.
		if (mDatabase == null || !mDatabase.isOpen()) {
			try {
				mDatabase = mDatabaseHelper.getWritableDatabase();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return mDatabase;
	}

	/**
	 * Closes the database connection if it is open
	 */
	public synchronized void closeDatabase() {
		// Closing affects every user of the singleton, because they all share this one connection.
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
	}

	/**
	 * Insert single row in to table_record_smart_laser_level table and returns id of the row emitted
	 * 
	 * @param measurement
	 *            : MeasurementLaser object consisting various values
	 * @return long: id of the row emitted
	 */
	public long insertLaserAngle(MeasurementLaser measurement) {
		try {
			// Unlike openDatabase, this check is not synchronized. Two threads may both see a
			// closed database, but the reopen inside openDatabase is still serialized.
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDatabase();
			}
			ContentValues values = new ContentValues();
			values.put(TableStatements.COLUMN_TITLE, measurement.getTitle());
			values.put(TableStatements.COLUMN_ANGLE, measurement.getAngle());
			values.put(TableStatements.COLUMN_AZIMUTH,
					measurement.getAzimuth());
			values.put(TableStatements.COLUMN_PITCH, measurement.getPitch());
			values.put(TableStatements.COLUMN_ROLL, measurement.getRoll());
			values.put(TableStatements.COLUMN_BEARING, measurement.getBearing());
			values.put(TableStatements.COLUMN_NOTE, measurement.getNote());
			values.put(TableStatements.COLUMN_DATE, measurement.getDate());
			// CONFLICT_REPLACE deletes any row that clashes with a unique constraint and inserts
			// this one in its place. The id returned is the new row's id, or -1 when the insert
			// fails.
			long id = mDatabase.insertWithOnConflict(
					"table_record_smart_laser_level", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			// The id is written back even when it is -1, so the caller's object then carries -1 as
			// its id.
			measurement.setId(id);
			return id;
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// -1 matches the insert failure value from SQLiteDatabase, so callers can test for a
		// single failure value.
		return -1;
	}

	/**
	 * this method is used to read all rows of table_smart_tools_laser_gallery
	 * 
	 * @return List<{@link ImageDetails}
	 */
	public List<ImageDetails> getImageDetailsList(String name) {
		List<ImageDetails> details = new ArrayList<ImageDetails>();
		try {
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDatabase();
			}
			Cursor cursor = mDatabase.query(
					"table_smart_tools_laser_gallery",
					TableStatements.SELECTED_COLUMNS_GALLERY_SMART_LASER_LEVEL, null, null, null, null,
					null, null);
			// The null and count checks inside the loop cannot change the result, because
			// moveToNext already returned true on a non-empty cursor.
			while (cursor.moveToNext()) {
				if (cursor != null && cursor.getCount() > 0) {
					ImageDetails measurement = new ImageDetails();
					// getColumnIndex returns -1 when SELECTED_COLUMNS_GALLERY_SMART_LASER_LEVEL
					// lacks that column. The getter then throws, and only the rows read so far are
					// returned.
					measurement
							.setId(cursor.getLong(cursor
									.getColumnIndex(TableStatements.COLUMN_ID)));
					measurement
							.setName(cursor.getString(cursor
									.getColumnIndex(TableStatements.COLUMN_GALLERY_NAME)));
					measurement
							.setDateLastModified(cursor.getLong(cursor
									.getColumnIndex(TableStatements.COLUMN_DATE)));
					measurement
					.setAngle(cursor.getDouble(cursor
							.getColumnIndex(TableStatements.COLUMN_ANGLE)));
					measurement
					.setAzimuth(cursor.getDouble(cursor
							.getColumnIndex(TableStatements.COLUMN_AZIMUTH)));
					measurement
					.setPitch(cursor.getDouble(cursor
							.getColumnIndex(TableStatements.COLUMN_PITCH)));
					measurement
					.setRoll(cursor.getDouble(cursor
							.getColumnIndex(TableStatements.COLUMN_ROLL)));
					measurement
					.setBearing(cursor.getString(cursor
							.getColumnIndex(TableStatements.COLUMN_BEARING)));
					measurement
					.setArtist(cursor.getString(cursor
							.getColumnIndex(TableStatements.COLUMN_GALLERY_ARTIST)));
					measurement
					.setCopyright(cursor.getString(cursor
							.getColumnIndex(TableStatements.COLUMN_GALLERY_COPYRIGHT)));
					measurement
					.setDescription(cursor.getString(cursor
							.getColumnIndex(TableStatements.COLUMN_GALLERY_DESCRIPTION)));
					measurement
					.setComment(cursor.getString(cursor
							.getColumnIndex(TableStatements.COLUMN_GALLERY_COMMENT)));
					details.add(measurement);
				}
			}
			// If an exception is thrown before this line, the cursor is not closed.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Never null: an empty list means no rows or a failed read.
		return details;
	}
	
	/**
	 * this method is used to read the row of table_smart_tools_laser_gallery
	 * with the given name
	 * 
	 * @return {@link ImageDetails}
	 */
	public ImageDetails getImageDetails(String name) {
		ImageDetails measurement = new ImageDetails();
		try {
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDatabase();
			}
			String WHERE_CLAUSE = TableStatements.COLUMN_GALLERY_NAME + " = ?";
			// Passing the name as a bound argument avoids quoting issues. A null name would make
			// the query throw, and the empty object would be returned.
			String[] WHERE_ARGS = { name };
			Cursor cursor = mDatabase.query(
					"table_smart_tools_laser_gallery",
					TableStatements.SELECTED_COLUMNS_GALLERY_SMART_LASER_LEVEL, WHERE_CLAUSE, WHERE_ARGS, 
					null, null, null, null);

			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			
				measurement
						.setId(cursor.getLong(cursor
								.getColumnIndex(TableStatements.COLUMN_ID)));
				measurement
						.setName(cursor.getString(cursor
								.getColumnIndex(TableStatements.COLUMN_GALLERY_NAME)));
				measurement
						.setDateLastModified(cursor.getLong(cursor
								.getColumnIndex(TableStatements.COLUMN_DATE)));
				measurement
				.setAngle(cursor.getDouble(cursor
						.getColumnIndex(TableStatements.COLUMN_ANGLE)));
				measurement
				.setAzimuth(cursor.getDouble(cursor
						.getColumnIndex(TableStatements.COLUMN_AZIMUTH)));
				measurement
				.setPitch(cursor.getDouble(cursor
						.getColumnIndex(TableStatements.COLUMN_PITCH)));
				measurement
				.setRoll(cursor.getDouble(cursor
						.getColumnIndex(TableStatements.COLUMN_ROLL)));
				measurement
				.setBearing(cursor.getString(cursor
						.getColumnIndex(TableStatements.COLUMN_BEARING)));
				measurement
				.setArtist(cursor.getString(cursor
						.getColumnIndex(TableStatements.COLUMN_GALLERY_ARTIST)));
				measurement
				.setCopyright(cursor.getString(cursor
						.getColumnIndex(TableStatements.COLUMN_GALLERY_COPYRIGHT)));
				measurement
				.setDescription(cursor.getString(cursor
						.getColumnIndex(TableStatements.COLUMN_GALLERY_DESCRIPTION)));
				measurement
				.setComment(cursor.getString(cursor
						.getColumnIndex(TableStatements.COLUMN_GALLERY_COMMENT)));
			}
			// Unlike the list readers, this closes the cursor without a null check, since a null
			// cursor would already have failed inside the catch.
			cursor.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return measurement;
	}


	/**
	 * this method is used to insert single row into table_smart_tools_laser_gallery
	 * table and returns id of the row emitted
	 * 
	 * @param details
	 *            : details object that consists angle, azimuth, pitch and roll
	 * @return long: id of the row emitted
	 */
	public long insertImageDetails(ImageDetails details) {
		try {
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDatabase();
			}
			ContentValues values = new ContentValues();
			values.put(TableStatements.COLUMN_GALLERY_NAME, details.getName());
			// The same COLUMN_DATE column holds the last-modified time here, while the readers
			// read it with getLong.
			values.put(TableStatements.COLUMN_DATE, details.getDateLastModified());
			values.put(TableStatements.COLUMN_ANGLE, details.getAngle());
			values.put(TableStatements.COLUMN_AZIMUTH, details.getAzimuth());
			values.put(TableStatements.COLUMN_PITCH, details.getPitch());
			values.put(TableStatements.COLUMN_ROLL, details.getRoll());
			values.put(TableStatements.COLUMN_BEARING, details.getBearing());
			values.put(TableStatements.COLUMN_GALLERY_ARTIST, details.getArtist());
			values.put(TableStatements.COLUMN_GALLERY_COPYRIGHT, details.getCopyright());
			values.put(TableStatements.COLUMN_GALLERY_COMMENT, details.getComment());
			values.put(TableStatements.COLUMN_GALLERY_DESCRIPTION, details.getDescription());
			// If the gallery table has a unique name column, saving an existing name replaces that
			// row and gives it a new id.
			long id = mDatabase.insertWithOnConflict(
					"table_smart_tools_laser_gallery", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			details.setId(id);
			return id;
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return -1;
	}


	/**
	 * this method is used to return list of
	 * MeasurementLaser objects stored in table_record_smart_laser_level table
	 * @return List<{@link MeasurementLaser}
	 */
	public List<MeasurementLaser> getAllLaserAngle() {
		List<MeasurementLaser> measurements = new ArrayList<MeasurementLaser>();
		try {
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDatabase();
			}
			Cursor cursor = mDatabase.query(
					"table_record_smart_laser_level",
					TableStatements.SELECTED_COLUMNS_RECORD_SMART_LASER_LEVEL, null, null, null, null,
					null, null);

			// Checking getCount before the loop only skips work on an empty table. moveToNext from
			// the initial position -1 visits every row.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					MeasurementLaser measurement = new MeasurementLaser();
					measurement
							.setId(cursor.getLong(cursor
									.getColumnIndex(TableStatements.COLUMN_ID)));
					
					measurement.setTitle(cursor
									.getString(cursor
											.getColumnIndex(TableStatements.COLUMN_TITLE)));
					measurement.setAngle(cursor.getDouble(cursor
									.getColumnIndex(TableStatements.COLUMN_ANGLE)));
					
					measurement.setAzimuth(cursor.getDouble(cursor
									.getColumnIndex(TableStatements.COLUMN_AZIMUTH)));
															
					measurement.setPitch(cursor.getDouble(cursor
									.getColumnIndex(TableStatements.COLUMN_PITCH)));
					
					measurement.setRoll(cursor.getDouble(cursor
									.getColumnIndex(TableStatements.COLUMN_ROLL)));
					
					// Bearing is stored and read as a string, whereas angle, azimuth, pitch and
					// roll are read as doubles.
					measurement
					.setBearing(cursor
							.getString(cursor
									.getColumnIndex(TableStatements.COLUMN_BEARING)));

					measurement
							.setNote(cursor.getString(cursor
									.getColumnIndex(TableStatements.COLUMN_NOTE)));
					measurement
							.setDate(cursor.getLong(cursor
									.getColumnIndex(TableStatements.COLUMN_DATE)));
					measurements.add(measurement);
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return measurements;
	}

	/**
	 * this method is used to delete all rows in table_record_smart_laser_level table
	 * and returns true if operation is success else false
	 * @return boolean;
	 */
	public boolean deleteAllLaserAngle() {
		try {
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDatabase();
			}
			final int count = mDatabase.delete(
					"table_record_smart_laser_level", null, null);
			// Returns false both on an empty table and on an error, so false does not mean the
			// delete failed.
			return (count > 0);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Insert single row in to table_ruler_length table and returns id of the row emitted
	 * 
	 * @param measurement
	 *            : MeasurementRuler object consisting various values
	 * @return long: id of the row emitted
	 */
	public long insertRulerLength(MeasurementRuler measurement) {
		try {
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDatabase();
			}
			ContentValues values = new ContentValues();
			values.put(TableStatements.COLUMN_TITLE, measurement.getTitle());
			// The literal column names "unit", "length", "width" and "area" must match the CREATE
			// statements in TableStatements. A typo only fails when the code runs.
			values.put("unit", measurement.getUnit());
			values.put("length", measurement.getLength());
			values.put(TableStatements.COLUMN_NOTE, measurement.getNote());
			values.put(TableStatements.COLUMN_DATE, measurement.getDate());
			long id = mDatabase.insertWithOnConflict(
					"table_ruler_length", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			// Unlike the other inserts, this does not store the new id on the measurement object.
			return id;
		
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return -1;
	}


	/**
	 * this method is used to return list of
	 * MeasurementRuler objects stored in table_ruler_length table
	 * @return List<{@link MeasurementRuler}
	 */
	public List<MeasurementRuler> getAllRulerLength() {
		List<MeasurementRuler> measurements = new ArrayList<MeasurementRuler>();
		try {
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDatabase();
			}
			Cursor cursor = mDatabase.query(
					"table_ruler_length",
					TableStatements.SELECTED_COLUMNS_RULER_LENGTH, null, null, null, null,
					null, null);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					MeasurementRuler measurement = new MeasurementRuler();
					measurement
							.setId(cursor.getLong(cursor
									.getColumnIndex(TableStatements.COLUMN_ID)));
					
					measurement.setTitle(cursor
									.getString(cursor
											.getColumnIndex(TableStatements.COLUMN_TITLE)));
					measurement.setUnit(cursor
							.getString(cursor
									.getColumnIndex("unit")));
					// Length is read back with getFloat, so any precision beyond float is lost on
					// the way out.
					measurement.setLength(cursor.getFloat(cursor
									.getColumnIndex("length")));
															
					
					measurement.setNote(cursor.getString(cursor
											.getColumnIndex(TableStatements.COLUMN_NOTE)));
					
					measurement.setDate(cursor.getLong(cursor
											.getColumnIndex(TableStatements.COLUMN_DATE)));
						
					
					measurements.add(measurement);
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return measurements;
	}

	/**
	 * this method is used to delete the row with the given id in table_ruler_length table
	 * and returns true if operation is success else false
	 * @return boolean;
	 */
	public boolean deleteRowRulerLength(long id) {
		try {
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDatabase();
			}
			final int count = mDatabase.delete("table_ruler_length", TableStatements.COLUMN_ID + " = ?",
					new String[] { String.valueOf(id) });
			// True only when exactly one row is removed. An unknown id gives 0 and therefore
			// false.
			return (count == 1);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * this method is used to delete all rows in table_ruler_length table
	 * and returns true if operation is success else false
	 * @return boolean;
	 */
	public boolean deleteAllRulerLength() {
		try {
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDatabase();
			}
			final int count = mDatabase.delete(
					"table_ruler_length", null, null);
			return (count > 0);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	//ruler area
	
	/**
	 * Insert single row in to table_ruler_area table and returns id of the row emitted
	 * 
	 * @param measurement
	 *            : MeasurementRuler object consisting various values
	 * @return long: id of the row emitted
	 */
	public long insertRulerArea(MeasurementRuler measurement) {
		try {
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDatabase();
			}
			ContentValues values = new ContentValues();
			values.put(TableStatements.COLUMN_TITLE, measurement.getTitle());
			values.put("unit", measurement.getUnit());
			values.put("length", measurement.getLength());
			values.put("width", measurement.getWidth());
			// Area is stored as given and is not computed from length and width here.
			values.put("area", measurement.getArea());
			values.put(TableStatements.COLUMN_NOTE, measurement.getNote());
			values.put(TableStatements.COLUMN_DATE, measurement.getDate());
			long id = mDatabase.insertWithOnConflict(
					"table_ruler_area", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			measurement.setId(id);
			return id;
		
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return -1;
	}


	/**
	 * this method is used to return list of
	 * MeasurementRuler objects stored in table_ruler_area table
	 * @return List<{@link MeasurementRuler}
	 */
	public List<MeasurementRuler> getAllRulerArea() {
		List<MeasurementRuler> measurements = new ArrayList<MeasurementRuler>();
		try {
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDatabase();
			}
			Cursor cursor = mDatabase.query(
					"table_ruler_area",
					TableStatements.SELECTED_COLUMNS_RULER_AREA, null, null, null, null,
					null, null);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					MeasurementRuler measurement = new MeasurementRuler();
					measurement
							.setId(cursor.getLong(cursor
									.getColumnIndex(TableStatements.COLUMN_ID)));
					
					measurement.setTitle(cursor
									.getString(cursor
											.getColumnIndex(TableStatements.COLUMN_TITLE)));
					measurement.setUnit(cursor
							.getString(cursor
									.getColumnIndex("unit")));
					measurement.setLength(cursor.getFloat(cursor
							.getColumnIndex("length")));
					measurement.setWidth(cursor.getFloat(cursor
							.getColumnIndex("width")));
					measurement.setArea(cursor.getFloat(cursor
							.getColumnIndex("area")));
					
					measurement
							.setNote(cursor.getString(cursor
									.getColumnIndex(TableStatements.COLUMN_NOTE)));
					measurement
							.setDate(cursor.getLong(cursor
									.getColumnIndex(TableStatements.COLUMN_DATE)));
					measurements.add(measurement);
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return measurements;
	}

	/**
	 * this method is used to delete the row with the given id in table_ruler_area table
	 * and returns true if operation is success else false
	 * @return boolean;
	 */
	public boolean deleteRowRulerArea(long id) {
		try {
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDatabase();
			}
			final int count = mDatabase.delete("table_ruler_area", TableStatements.COLUMN_ID + " = ?",
					new String[] { String.valueOf(id) });
			return (count == 1);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * this method is used to delete all rows in table_ruler_area table
	 * and returns true if operation is success else false
	 * @return boolean;
	 */
	public boolean deleteAllRulerArea() {
		try {
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDatabase();
			}
			final int count = mDatabase.delete(
					"table_ruler_area", null, null);
			return (count > 0);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Insert single row in to table_protractor table and returns id of the row emitted
	 * 
	 * @param measurement
	 *            : MeasurementProtractor object consisting various values
	 * @return long: id of the row emitted
	 */
	public long insertProtractorAngle(MeasurementProtractor measurement) {
		try {
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDatabase();
			}
			ContentValues values = new ContentValues();
			values.put(TableStatements.COLUMN_TITLE, measurement.getTitle());
			values.put("unit", measurement.getUnit());
			values.put(TableStatements.COLUMN_ANGLE, measurement.getAngle());
			values.put(TableStatements.COLUMN_PITCH, measurement.getPitch());
			values.put(TableStatements.COLUMN_ROLL, measurement.getRoll());
			values.put(TableStatements.COLUMN_NOTE, measurement.getNote());
			values.put(TableStatements.COLUMN_DATE, measurement.getDate());
			long id = mDatabase.insertWithOnConflict(
					"table_protractor", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			measurement.setId(id);
			return id;
		
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return -1;
	}


	/**
	 * this method is used to return list of
	 * MeasurementProtractor objects stored in table_protractor table,
	 * or null if reading fails
	 * @return List<{@link MeasurementProtractor}
	 */
	public List<MeasurementProtractor> getAllProtractorAngle() {
		try {
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDatabase();
			}
			List<MeasurementProtractor> measurements = new ArrayList<MeasurementProtractor>();
			Cursor cursor = mDatabase.query(
					"table_protractor",
					TableStatements.SELECTED_COLUMNS_PROTRACTOR, null, null, null, null,
					null, null);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					MeasurementProtractor measurement = new MeasurementProtractor();
					measurement
							.setId(cursor.getLong(cursor
									.getColumnIndex(TableStatements.COLUMN_ID)));
					
					measurement.setTitle(cursor
									.getString(cursor
											.getColumnIndex(TableStatements.COLUMN_TITLE)));
					measurement.setUnit(cursor
							.getString(cursor
									.getColumnIndex("unit")));
					// Angle, pitch and roll are read as float here, while the laser and gallery
					// readers use getDouble.
					measurement.setAngle(cursor.getFloat(cursor
									.getColumnIndex(TableStatements.COLUMN_ANGLE)));
					
					measurement.setPitch(cursor.getFloat(cursor
									.getColumnIndex(TableStatements.COLUMN_PITCH)));
					
					measurement.setRoll(cursor.getFloat(cursor
									.getColumnIndex(TableStatements.COLUMN_ROLL)));
																		
					measurement
							.setNote(cursor.getString(cursor
									.getColumnIndex(TableStatements.COLUMN_NOTE)));
					
					measurement
							.setDate(cursor.getLong(cursor
									.getColumnIndex(TableStatements.COLUMN_DATE)));
					measurements.add(measurement);
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return measurements;
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * this method is used to delete the row with the given id in Protractor table
	 * and returns true if operation is success else false
	 * @return boolean;
	 */
	public boolean deleteRowProtractor(long id) {
		try {
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDatabase();
			}
			final int count = mDatabase.delete("table_protractor", TableStatements.COLUMN_ID + " = ?",
					new String[] { String.valueOf(id) });
			return (count == 1);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * this method is used to delete all rows in Protractor table
	 * and returns true if operation is success else false
	 * @return boolean;
	 */
	public boolean deleteAllProtractor() {
		try {
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDatabase();
			}
			final int count = mDatabase.delete(
					"table_protractor", null, null);
			return (count > 0);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return false;
	}
}
