/*
 * Creates and upgrades the SQLite file holding Quran bookmarks: one table with sura id, verse,
 * note, timestamp and a removed flag, at schema version 4. Android calls onCreate for a new file
 * and onUpgrade with the stored version. patchDbTrack then either rebuilds the table while copying
 * rows, for versions up to 3, or drops it and recreates it.
 */
package com.samsung.msci.aceh.module.quran.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QuranDatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "quran.db";
	/**
	 * Raising this number makes Android run onUpgrade on existing installs with their stored
	 * version.
	 */
	private static final int DB_VERSION = 4;
	
	public static final String QURANBOOKMARK_TABLE = "quranbookmarks";
	
	public static final String QURANBOOKMARK_ID = "_id";
	public static final String QURANBOOKMARK_SURA_ID = "quranbookmark_sura_id";
	public static final String QURANBOOKMARK_VERSE = "quranbookmark_verse";
	public static final String QURANBOOKMARK_NOTE = "quranbookmark_note";
	public static final String QURANBOOKMARK_TIMESTAMP = "quranbookmark_timestamp";
	
	// soft delete
	public static final String QURANBOOKMARK_COL_REMOVED = "removed";
	
	private QuranDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		
	}

	/**
	 * Returns a fresh helper on each call rather than a shared one.
	 */
	public static QuranDatabaseHelper getInstance(Context context) {
		return new QuranDatabaseHelper(context);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id autoincrements; sura id and verse are required text; note may be null; timestamp and
		// removed default to 0.
		String sql = "CREATE TABLE " + QURANBOOKMARK_TABLE + " (" + 
				QURANBOOKMARK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + 
				QURANBOOKMARK_SURA_ID + " TEXT NOT NULL, " +
				QURANBOOKMARK_VERSE + " TEXT NOT NULL, " +
				QURANBOOKMARK_NOTE + " TEXT , " +
				QURANBOOKMARK_TIMESTAMP + " INTEGER DEFAULT 0 , "+
				QURANBOOKMARK_COL_REMOVED + " INTEGER DEFAULT 0 ) ";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		patchDbTrack(db, oldVersion); 
		
	}
	
	protected void patchDbTrack(SQLiteDatabase db, int oldVersion) {
	
		// versions 1 to 3 keep their bookmarks
		if(oldVersion <= 3){			
			// The bookmarks are kept by rename, recreate, copy, then drop. The copy sets note to
			// null, timestamp to the migration time in milliseconds and removed to 0.
			db.execSQL("ALTER TABLE "+ QURANBOOKMARK_TABLE +" RENAME TO "+ QURANBOOKMARK_TABLE + "_old");
			// Must stay identical to the schema in onCreate so that upgraded and new installs end
			// up with the same table.
			String sql = "CREATE TABLE " + QURANBOOKMARK_TABLE + " (" + 
					QURANBOOKMARK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + 
					QURANBOOKMARK_SURA_ID + " TEXT NOT NULL, " +
					QURANBOOKMARK_VERSE + " TEXT NOT NULL, " +
					QURANBOOKMARK_NOTE + " TEXT , " +
					QURANBOOKMARK_TIMESTAMP + " INTEGER DEFAULT 0 , "+
					QURANBOOKMARK_COL_REMOVED + " INTEGER DEFAULT 0 ) ";
			db.execSQL(sql);
			
			String subQuery = "(_id," + QURANBOOKMARK_SURA_ID + "," + QURANBOOKMARK_VERSE + ","+
						QURANBOOKMARK_NOTE+","+ QURANBOOKMARK_TIMESTAMP + "," + QURANBOOKMARK_COL_REMOVED + ")";
			// Only _id, sura id and verse are read from the old table, and the _id values are
			// kept, so bookmark ids stay the same across the upgrade. strftime('%s','now') is
			// whole seconds since the epoch, so 5 seconds becomes 5000.
			db.execSQL("INSERT INTO "+ QURANBOOKMARK_TABLE + " " + subQuery +
					" SELECT _id, " + QURANBOOKMARK_SURA_ID +", " + QURANBOOKMARK_VERSE  + ","+
					" null, CAST(strftime('%s','now') AS INTEGER) * 1000, 0 from "+ QURANBOOKMARK_TABLE+"_old" );
			
			db.execSQL("DROP TABLE IF EXISTS "+ QURANBOOKMARK_TABLE+"_old");
			
		}		
	
		// Any other old version drops the table and recreates it.
		if (oldVersion > 3) {
            // This branch discards every stored bookmark.
            db.execSQL("DROP TABLE IF EXISTS " + QURANBOOKMARK_TABLE);
            onCreate(db);
		}
	
	}
	
	
}
