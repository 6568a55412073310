/*
 * Keeps reading bookmarks in one SQLite table ("quranbookmarks") and exposes that table to other
 * components as a content provider. onCreate obtains the shared database helper, and each of
 * insert, query, update and delete then opens a database from that helper on every call. The URI
 * matcher separates the collection path (code 1) from a single-row path (code 2). Insert and
 * delete notify the content resolver after a change, and query registers its cursor on the
 * requested URI so it hears later notifications.
 */
package com.samsung.msci.aceh.features.quran.data.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.samsung.msci.aceh.R;

import com.samsung.msci.aceh.module.quran.db.QuranDatabaseHelper;

public class QuranProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.samsung.msci.aceh.provider/quran");
    /**
     * Any URI that fits neither pattern matches as NO_MATCH; insert and query then return null.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Reassigned by every operation from the helper, so it only holds whichever database the last
     * call opened.
     */
    private SQLiteDatabase database;
    QuranDatabaseHelper dbHelper;

    static {
        // "#" matches digits only, so ".../quran/42" gives code 2, while ".../quran/abc" matches
        // neither pattern.
        URI_MATCHER.addURI("com.samsung.msci.aceh.provider", "quran", 1);
        URI_MATCHER.addURI("com.samsung.msci.aceh.provider", "quran/#", 2);
    }

    public QuranDatabaseHelper getDbHelper() {
        return dbHelper;
    }

    @Override
    public String getType(Uri uri) {

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // For a single-row URI, the caller's selection is replaced, so quran/42 deletes only
        // _id=42 and any extra filter is dropped. Other URIs, unmatched ones included, use the
        // caller's selection as given, so a null selection deletes every row. Observers are
        // notified only when at least one row was removed.
        database = getDbHelper().getWritableDatabase();
        if (URI_MATCHER.match(uri) == 2) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        int count = database.delete("quranbookmarks", selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (URI_MATCHER.match(uri) == 1) {
            long newQuranId = 0;
            try {
                database = getDbHelper().getWritableDatabase();
                newQuranId = database.insert("quranbookmarks", "", values);

                if (newQuranId > 0) {
                    Uri insertUri = ContentUris.withAppendedId(CONTENT_URI, newQuranId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
            } catch (SQLiteFullException ex) {
                // A full-storage error is rethrown without logging, while any other exception is
                // logged first and then rethrown to the caller.
                throw ex;
            } catch (Exception ex) {
                Log.e("QuranProvider", "insert error: " + ex.getMessage());
                throw ex;
            }
            return null;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        dbHelper = QuranDatabaseHelper.getInstance(getContext());

        // The provider reports a successful start only when the helper singleton was obtained.
        return dbHelper != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Only the collection URI is served, so a row URI such as quran/42 returns null here.
        // Callers filter by passing a selection instead.
        if (URI_MATCHER.match(uri) == 1) {
            SQLiteQueryBuilder sqLiteQueryBuilder = null;

            Cursor c;
            try {
                sqLiteQueryBuilder = new SQLiteQueryBuilder();
                database = getDbHelper().getReadableDatabase();

                sqLiteQueryBuilder.setTables("quranbookmarks");
                c = sqLiteQueryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
                // notify the listeners of cursor when there is a change
                if (c != null)
                    c.setNotificationUri(getContext().getContentResolver(), uri);
            } catch (SQLiteFullException ex) {
                Toast.makeText(getContext(), R.string.toast_no_space, Toast.LENGTH_SHORT).show();
                return null;
            }
            return c;
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            database = getDbHelper().getWritableDatabase();
            // The URI is not matched here, so the caller's selection alone decides which rows
            // change. Null values return 0, but only after the database has been opened.
            return values == null ? 0 : database.update("quranbookmarks", values, selection, selectionArgs);
        } catch (SQLiteFullException ex) {
            Toast.makeText(getContext(), R.string.toast_no_space, Toast.LENGTH_SHORT).show();
            return 0;
        }
    }

}
