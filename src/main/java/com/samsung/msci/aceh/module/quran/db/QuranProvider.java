package com.samsung.msci.aceh.module.quran.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class QuranProvider extends ContentProvider {
	
	QuranDatabaseHelper dbHelper;
	/**
	 * Reassigned on every call to the database the helper returns at that moment.
	 */
	private SQLiteDatabase DBIslamicServices;
	
	public static final String PROVIDER_NAME = "com.samsung.msci.aceh.provider";
	
	public static final Uri QURANBOOKMARK_URI = Uri.parse("content://"+PROVIDER_NAME+"/quran");
	
	private static final int URIMATCH_QURANBOOKMARK = 1;
	private static final int URIMATCH_QURANBOOKMARK_ID = 2;
	
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		URI_MATCHER.addURI(PROVIDER_NAME, "quran", URIMATCH_QURANBOOKMARK);
		// # matches digits only, so quran/7 is an id URI but quran/abc matches nothing.
		URI_MATCHER.addURI(PROVIDER_NAME, "quran/#", URIMATCH_QURANBOOKMARK_ID);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The id form removes that one bookmark. The returned count is the number of rows removed.
		int count = 0;
		// Any other URI, matched or not, uses the caller's selection, and a null selection removes
		// every row.
		if (URI_MATCHER.match(uri) == URIMATCH_QURANBOOKMARK_ID) {
			selection = QuranDatabaseHelper.QURANBOOKMARK_ID + "=?";
			selectionArgs = new String[]{uri.getLastPathSegment()};
		}
		DBIslamicServices = dbHelper.getWritableDatabase();
		count = DBIslamicServices.delete(QuranDatabaseHelper.QURANBOOKMARK_TABLE, selection, selectionArgs);
		// Observers are told only when at least one row was removed.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int urimatch = URI_MATCHER.match(uri);
		
		switch (urimatch) {			
		// Only the list URI inserts; any other URI falls through to null.
		case URIMATCH_QURANBOOKMARK:
			DBIslamicServices = dbHelper.getWritableDatabase();
			long inserted = DBIslamicServices.insert(QuranDatabaseHelper.QURANBOOKMARK_TABLE, "", values);
			
			// insert returns -1 on failure, so only a real row id builds the new URI; row 12 gives
			// .../quran/12, which is also the URI announced.
			if( inserted > 0) {
				Uri newUri = ContentUris.withAppendedId(QURANBOOKMARK_URI, inserted);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
		}
		
		return null;
	}

	@Override
	public boolean onCreate() {
		dbHelper = QuranDatabaseHelper.getInstance(getContext());
		// getInstance always returns an object, so this reports true.
		return (dbHelper == null ) ? false :true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		int urimatch = URI_MATCHER.match(uri);
		
		// Id URIs are not queried and give null; to read one bookmark, pass an _id selection on
		// the list URI.
		if(urimatch != URIMATCH_QURANBOOKMARK){
			return null;
		}
		
		SQLiteQueryBuilder sqliteBuilder = new SQLiteQueryBuilder();
		DBIslamicServices = dbHelper.getReadableDatabase();
		
		sqliteBuilder.setTables(QuranDatabaseHelper.QURANBOOKMARK_TABLE);		
		
		// No grouping or having is applied; projection, selection and sort order come straight
		// from the caller.
		cursor = sqliteBuilder.query(DBIslamicServices, projection, selection, selectionArgs, null, null, sortOrder);

		if( cursor != null ) {
			// Registers the cursor for changes announced on the requested URI.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		 
		return cursor;
	}		

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// The URI is not matched, so the caller's selection alone decides which bookmarks change,
		// and no change is announced afterward.
		int count = 0;
		DBIslamicServices = dbHelper.getWritableDatabase();
		if(values == null)
			return 0;
		count = DBIslamicServices.update(QuranDatabaseHelper.QURANBOOKMARK_TABLE, values, selection, selectionArgs);
		
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
	
	public QuranDatabaseHelper getDbHelper(){
		return dbHelper;
	}

}
