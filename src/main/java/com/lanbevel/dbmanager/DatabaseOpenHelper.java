/*
 * Builds the SQLite schema from TableStatements: a new database gets all five tables in onCreate,
 * while a version 1 database gets the ruler length, ruler area and protractor tables in onUpgrade.
 * getHelper shares one instance built on the application context.
 */
package com.lanbevel.dbmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	private static DatabaseOpenHelper mDatabaseOpenHelper;
	private static final String DATABASE_NAME = "craft.sqlite3";
	/**
	 * Raising this makes the platform call onUpgrade on existing databases.
	 */
	private static final int DATABASE_VERSION = 2;
	private Context context;
	

	public DatabaseOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;

	}

	public static synchronized DatabaseOpenHelper getHelper(Context context) {
		if (mDatabaseOpenHelper == null)
			mDatabaseOpenHelper = new DatabaseOpenHelper(
					context.getApplicationContext());
		return mDatabaseOpenHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TableStatements.CREATE_TABLE_RECORD_SMART_LASER_LEVEL);
		db.execSQL(TableStatements.CREATE_TABLE_GALLERY_SMART_LASER_LEVEL);
		db.execSQL(TableStatements.CREATE_TABLE_RULER_LENGTH);
		db.execSQL(TableStatements.CREATE_TABLE_RULER_AREA);
		db.execSQL(TableStatements.CREATE_TABLE_PROTRACTOR);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from 1 to 2 changes anything; any other version pair leaves the schema as
		// it is.
		if(oldVersion == 1 && newVersion == 2){
			db.execSQL(TableStatements.CREATE_TABLE_RULER_LENGTH);
			db.execSQL(TableStatements.CREATE_TABLE_RULER_AREA);
			db.execSQL(TableStatements.CREATE_TABLE_PROTRACTOR);
		}
		
	}
}
