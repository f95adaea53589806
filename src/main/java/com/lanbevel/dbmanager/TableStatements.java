/*
 * Defines the SQLite schema of five tables, as CREATE TABLE IF NOT EXISTS strings: laser level
 * records, the laser gallery, ruler lengths, ruler areas and protractor readings. It also holds
 * the shared column-name constants and one projection array per table. Because of IF NOT EXISTS,
 * running a statement against a database that already has the table changes nothing, so editing a
 * statement here does not alter a table that already exists.
 */
package com.lanbevel.dbmanager;

/**
 * Table schema of craft.sqlite3: the CREATE statements run by DatabaseOpenHelper, the column names
 * and the projections the readers of DatabaseManager query. Every id is an auto-generated INTEGER
 * PRIMARY KEY, so the inserts never pass one.
 */
public class TableStatements {

	/**
	 * Android's CursorAdapter expects the row id column to be named _id.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_NOTE = "note";
	/**
	 * INTEGER holding milliseconds; the camera controller stores System.currentTimeMillis() here
	 * for gallery rows.
	 */
	public static final String COLUMN_DATE = "date";
	/**
	 * The angle, azimuth, pitch and roll readings are REAL in every table that has them.
	 */
	public static final String COLUMN_ANGLE = "angle";
	public static final String COLUMN_AZIMUTH = "azimuth";
	public static final String COLUMN_PITCH = "pitch";
	public static final String COLUMN_ROLL = "roll";
	/**
	 * TEXT, unlike the numeric readings; the camera controller fills it from a String in the
	 * measurement bundle.
	 */
	public static final String COLUMN_BEARING = "bearing";

	/**
	 * The gallery name is the image's file name or Uri, unique, so saving the details of the same
	 * image again replaces its row.
	 */
	public static final String COLUMN_GALLERY_NAME = "name";
	public static final String COLUMN_GALLERY_ARTIST = "artist";
	public static final String COLUMN_GALLERY_COPYRIGHT = "copyright";
	public static final String COLUMN_GALLERY_DESCRIPTION = "description";
	public static final String COLUMN_GALLERY_COMMENT = "comment";

	/**
	 * DatabaseManager uses these three names as literals ("unit", "length", "width", "area").
	 */
	private static final String COLUMN_UNIT = "unit";
	private static final String COLUMN_LENGTH = "length";
	private static final String COLUMN_WIDTH = "width";
	private static final String COLUMN_AREA = "area";

	/**
	 * No column besides _id is unique, so saving the same reading twice adds two rows.
	 */
	public static final String CREATE_TABLE_RECORD_SMART_LASER_LEVEL = "CREATE TABLE IF NOT EXISTS table_record_smart_laser_level ("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_TITLE + " TEXT, "
			+ COLUMN_ANGLE + " REAL, "
			+ COLUMN_AZIMUTH + " REAL, "
			+ COLUMN_PITCH + " REAL, "
			+ COLUMN_ROLL + " REAL, "
			+ COLUMN_BEARING + " TEXT, "
			+ COLUMN_NOTE + " TEXT, "
			+ COLUMN_DATE + " INTEGER)";

	public static final String CREATE_TABLE_GALLERY_SMART_LASER_LEVEL = "CREATE TABLE IF NOT EXISTS table_smart_tools_laser_gallery ("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_GALLERY_NAME + " TEXT UNIQUE, "
			+ COLUMN_DATE + " INTEGER, "
			+ COLUMN_ANGLE + " REAL, "
			+ COLUMN_AZIMUTH + " REAL, "
			+ COLUMN_PITCH + " REAL, "
			+ COLUMN_ROLL + " REAL, "
			+ COLUMN_BEARING + " TEXT, "
			+ COLUMN_GALLERY_ARTIST + " TEXT, "
			+ COLUMN_GALLERY_COPYRIGHT + " TEXT, "
			+ COLUMN_GALLERY_DESCRIPTION + " TEXT, "
			+ COLUMN_GALLERY_COMMENT + " TEXT)";

	/**
	 * Length is REAL and its unit is a separate TEXT column, so the number is stored without
	 * conversion.
	 */
	public static final String CREATE_TABLE_RULER_LENGTH = "CREATE TABLE IF NOT EXISTS table_ruler_length ("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_TITLE + " TEXT, "
			+ COLUMN_UNIT + " TEXT, "
			+ COLUMN_LENGTH + " REAL, "
			+ COLUMN_NOTE + " TEXT, "
			+ COLUMN_DATE + " INTEGER)";

	/**
	 * The area is stored beside its length and width rather than being computed when read.
	 */
	public static final String CREATE_TABLE_RULER_AREA = "CREATE TABLE IF NOT EXISTS table_ruler_area ("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_TITLE + " TEXT, "
			+ COLUMN_UNIT + " TEXT, "
			+ COLUMN_LENGTH + " REAL, "
			+ COLUMN_WIDTH + " REAL, "
			+ COLUMN_AREA + " REAL, "
			+ COLUMN_NOTE + " TEXT, "
			+ COLUMN_DATE + " INTEGER)";

	/**
	 * The unit column sits beside angle, pitch and roll; unlike the laser tables, this one has no
	 * azimuth or bearing.
	 */
	public static final String CREATE_TABLE_PROTRACTOR = "CREATE TABLE IF NOT EXISTS table_protractor ("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_TITLE + " TEXT, "
			+ COLUMN_UNIT + " TEXT, "
			+ COLUMN_ANGLE + " REAL, "
			+ COLUMN_PITCH + " REAL, "
			+ COLUMN_ROLL + " REAL, "
			+ COLUMN_NOTE + " TEXT, "
			+ COLUMN_DATE + " INTEGER)";

	/**
	 * Each projection lists every column its reader in DatabaseManager reads.
	 */
	public static final String[] SELECTED_COLUMNS_RECORD_SMART_LASER_LEVEL = { COLUMN_ID,
			COLUMN_TITLE, COLUMN_ANGLE, COLUMN_AZIMUTH, COLUMN_PITCH, COLUMN_ROLL,
			COLUMN_BEARING, COLUMN_NOTE, COLUMN_DATE };

	/**
	 * A cursor's column indexes follow this order; for example, index 1 is name and index 8 is
	 * artist.
	 */
	public static final String[] SELECTED_COLUMNS_GALLERY_SMART_LASER_LEVEL = { COLUMN_ID,
			COLUMN_GALLERY_NAME, COLUMN_DATE, COLUMN_ANGLE, COLUMN_AZIMUTH, COLUMN_PITCH,
			COLUMN_ROLL, COLUMN_BEARING, COLUMN_GALLERY_ARTIST, COLUMN_GALLERY_COPYRIGHT,
			COLUMN_GALLERY_DESCRIPTION, COLUMN_GALLERY_COMMENT };

	/**
	 * Six columns, in the same order as the ruler length CREATE statement.
	 */
	public static final String[] SELECTED_COLUMNS_RULER_LENGTH = { COLUMN_ID, COLUMN_TITLE,
			COLUMN_UNIT, COLUMN_LENGTH, COLUMN_NOTE, COLUMN_DATE };

	/**
	 * Eight columns, with the area after length and width.
	 */
	public static final String[] SELECTED_COLUMNS_RULER_AREA = { COLUMN_ID, COLUMN_TITLE,
			COLUMN_UNIT, COLUMN_LENGTH, COLUMN_WIDTH, COLUMN_AREA, COLUMN_NOTE, COLUMN_DATE };

	/**
	 * Eight columns, with the unit before angle, pitch and roll.
	 */
	public static final String[] SELECTED_COLUMNS_PROTRACTOR = { COLUMN_ID, COLUMN_TITLE,
			COLUMN_UNIT, COLUMN_ANGLE, COLUMN_PITCH, COLUMN_ROLL, COLUMN_NOTE, COLUMN_DATE };
}
