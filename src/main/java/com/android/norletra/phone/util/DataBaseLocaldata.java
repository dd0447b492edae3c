/*
 * Opens one SQLite database holding a single play-history table as soon as the object is built,
 * and keeps one writable handle in mDb. The nested helper creates the table the first time the
 * database file is made. After that, each public method runs straight against mDb, taking the
 * table name and any where clause or SQL from the caller. Calls made after close() reach a closed
 * handle unless open() is run again.
 */
package com.android.norletra.phone.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseLocaldata {

	private static final String DATABASE_NAME = "gikoo_database.db";
	private static final int DATABASE_VERSION = 1;
	public static final String PLAYHISTORY_TABLE = "playhistory_table";

	public static final String FLV_ID = "flv_id";
	public static final String COLLECT_JSON = "collect_json";
	/**
	 * Declares flv_id, title and collect_json as text and playedtime as an integer, with no key or
	 * constraint, so duplicate rows can be inserted.
	 */
	public static final String CREATE_PLAYHISTORY_TABLE = "create table "
			+ PLAYHISTORY_TABLE + " (" + FLV_ID + " varchar , "
			+ "title" + " varchar , " + "playedtime" + " INTEGER , "
			+ COLLECT_JSON + " varchar " + ");";

	private SQLiteDatabase mDb = null;
	private DatabaseHelper helper = null;
	private Context context = null;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not yet exist, so editing the table definition
			// does not change an already created database while the version stays 1.
			db.execSQL(CREATE_PLAYHISTORY_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	public DataBaseLocaldata(Context context) {
		this.context = context;
		open();
	}

	public void open() throws SQLException {
		helper = new DatabaseHelper(context);
		// Creates the file and calls onCreate on first use; it throws if the database cannot be
		// opened for writing.
		mDb = helper.getWritableDatabase();
		helper.onOpen(mDb);
	}

	public void close() {
		mDb.close();
	}

	public long putCollectData(ContentValues cv, String strtable) {
		// Returns the new row id, or -1 when the insert fails.
		return mDb.insert(strtable, null, cv);
	}

	public Cursor getCollectData(String strtable) {
		return mDb.query(strtable, null, null, null, null, null, null);

	}

	public int deleteSearchData(String strtable, String strid) {
		// strid is the whole where clause with no bound arguments, e.g. "flv_id='42'"; a null
		// clause deletes every row. Returns the number of rows deleted.
		return mDb.delete(strtable, strid, null);
	}

	public Cursor getSqlData(String sql) {
		return mDb.rawQuery(sql, null);
	}

	public int updateCollectData(ContentValues cv, String strtable,
			String where, String[] content) {
		// Each ? in where is filled in order from content; returns the number of rows changed.
		return mDb.update(strtable, cv, where, content);
	}

}
