/*
 * Serves the hajj SQLite tables through a content provider: a static UriMatcher turns each URI
 * path into a code, and delete, insert and query switch on that code to pick a table or a
 * hand-written join. One writable database is opened in onCreate and shared by every call until
 * shutdown closes it. Writes call notifyChange on the URI they touched, and each returned cursor
 * registers its request URI, so an observer of a table or join is told to re-query after a write
 * to that URI. update and getType throw, and bulkInsert writes nothing.
 */
package com.samsung.msci.aceh.module.hajjumrah.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

public class HajjGeneralProvider extends ContentProvider{

    /**
     * -1 equals UriMatcher.NO_MATCH, so the INVALID_URI case in delete and query catches paths
     * that were never registered; insert compares row ids against the same -1 because
     * SQLiteDatabase.insert returns -1 on failure.
     */
    public static final int INVALID_URI = -1;
    /**
     * Codes returned by sUriMatcher for the registered paths and used as switch labels in delete,
     * insert and query.
     */
    public static final int HAJJ_CATEGORY_QUERY = 1;
    public static final int HAJJ_SUBCATEGORY_QUERY = 2;
    public static final int HAJJ_MAPPING_QUERY = 3;
    public static final int HAJJ_INIT_QUERY = 4;
    public static final int HAJJ_JOIN_QUERY = 5;
    public static final int HAJJ_TRIP_QUERY = 6;
    public static final int HAJJ_SUBTRIP_QUERY = 7;
    public static final int HAJJ_TRIPMAPPING_QUERY = 8;
    public static final int HAJJ_TRIPJOIN_QUERY = 9;

    private SQLiteOpenHelper mHelper;
    /**
     * Opened once in onCreate and reused by every method until shutdown closes it.
     */
    private SQLiteDatabase localSQLiteDatabase;
    public static final String LOG_TAG = "HajjGeneralProvider";
    /**
     * Code 0 is attached to the matcher's root node; a URI whose authority and path were not added
     * below matches as -1.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(0);

    public static final String JOIN_TABLE = "join_table";
    public static final String TRIPJOIN_TABLE = "trip_join_table";

    static {
        // Each registration pairs the provider authority with one path segment; the paths must
        // equal those appended in HajjDatabaseHelper's URIs, and the two join paths name no real
        // table.
        sUriMatcher.addURI(HajjDatabaseHelper.AUTHORITY,
                HajjCategoryTable.TBL_NAME, HAJJ_CATEGORY_QUERY);
        sUriMatcher.addURI(HajjDatabaseHelper.AUTHORITY,
                HajjSubcategoryTable.TBL_NAME, HAJJ_SUBCATEGORY_QUERY);
        sUriMatcher.addURI(HajjDatabaseHelper.AUTHORITY,
                HajjCardMappingTable.TBL_NAME, HAJJ_MAPPING_QUERY);
        sUriMatcher.addURI(HajjDatabaseHelper.AUTHORITY,
                JOIN_TABLE, HAJJ_JOIN_QUERY);
        sUriMatcher.addURI(HajjDatabaseHelper.AUTHORITY,
                HajjTripCategoryTable.TBL_NAME, HAJJ_TRIP_QUERY);
        sUriMatcher.addURI(HajjDatabaseHelper.AUTHORITY,
                "tbl_hajj_trip_subcategory", HAJJ_SUBTRIP_QUERY);
        sUriMatcher.addURI(HajjDatabaseHelper.AUTHORITY,
                HajjTripMappingTable.TBL_NAME, HAJJ_TRIPMAPPING_QUERY);
        sUriMatcher.addURI(HajjDatabaseHelper.AUTHORITY,
                TRIPJOIN_TABLE, HAJJ_TRIPJOIN_QUERY);
    }

    @Override
    public boolean onCreate() {
        // Opening the writable database here creates or upgrades the schema when the provider
        // starts, before any client call arrives.
        mHelper = new HajjDatabaseHelper(getContext());
        localSQLiteDatabase = mHelper.getWritableDatabase();
        return true;
    }

    @Override
    public void shutdown() {
        // Closes the handle shared by all methods; any later call on this provider would hit a
        // closed database.
        localSQLiteDatabase.close();
        super.shutdown();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int deleteRows;

        // Only the category and trip codes delete; other registered codes return -1 without
        // touching the database, and an unregistered URI throws.
        switch (sUriMatcher.match(uri)) {

            case HAJJ_CATEGORY_QUERY:
                // The three deletes run in one transaction: setTransactionSuccessful is reached
                // only when all three return, and endTransaction in finally commits in that case
                // or rolls all of them back if any threw.
                localSQLiteDatabase.beginTransaction();
                try {
                // Only the category table's count is returned; rows removed from the other two
                // tables are not counted.
                deleteRows = localSQLiteDatabase.delete(HajjCategoryTable.TBL_NAME, selection,
                        selectionArgs);
                // With a null selection all rows of all three tables are removed; a non-null
                // selection is run unchanged against each table, so every column it names must
                // exist in each of them, else SQLite raises an error and the whole transaction
                // rolls back.
                localSQLiteDatabase.delete(HajjSubcategoryTable.TBL_NAME, selection, selectionArgs);
                localSQLiteDatabase.delete(HajjCardMappingTable.TBL_NAME, selection, selectionArgs);
                localSQLiteDatabase.setTransactionSuccessful();
                } finally {
                localSQLiteDatabase.endTransaction();
                }
                // Notification comes after endTransaction, so observers re-query only once the
                // commit is done, and it is skipped when a delete threw.
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case HAJJ_TRIP_QUERY:
                // Mirrors the category case for the trip tables, with the same transaction, shared
                // selection and single returned count.
                localSQLiteDatabase.beginTransaction();
                try {
                deleteRows = localSQLiteDatabase.delete(HajjTripCategoryTable.TBL_NAME, selection,
                        selectionArgs);
                localSQLiteDatabase.delete("tbl_hajj_trip_subcategory", selection, selectionArgs);
                localSQLiteDatabase.delete(HajjTripMappingTable.TBL_NAME, selection, selectionArgs);
                localSQLiteDatabase.setTransactionSuccessful();
                } finally {
                localSQLiteDatabase.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case INVALID_URI:
                // NO_MATCH lands here, so a URI outside the registered paths is rejected instead
                // of being reported as zero rows.
                throw new IllegalArgumentException("Bulk insert -- Invalid URI:" + uri);
            default:
                // -1 rather than 0 marks a URI that matched a registered path but has no delete
                // handling.
                deleteRows = INVALID_URI;
                break;
        }
        return deleteRows;
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Log.d(LOG_TAG, "Masuk Insert");

        long lastrowid;
        Uri resulturi;

        // Each registered table code inserts into its table and returns the request URI with the
        // new row id appended, e.g. row 5 in the category table gives .../tbl_hajj_category/5;
        // join codes fall to default and return null without writing.
        switch (sUriMatcher.match(uri)) {
            case HAJJ_CATEGORY_QUERY:
                // The second argument is the null-column hack: with empty values SQLite inserts
                // NULL into cat_group, which is declared not null, so the insert returns -1 and
                // the else branch throws.
                lastrowid = localSQLiteDatabase.insert(HajjCategoryTable.TBL_NAME, HajjCategoryTable.COL_GROUP, values);
                // SQLiteDatabase.insert reports a failed insert as -1, which is why the row id is
                // compared with INVALID_URI.
                if (INVALID_URI != lastrowid) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    resulturi = Uri.withAppendedPath(uri, Long.toString(lastrowid));
                } else {
                    throw new SQLiteException("Insert : Invalid URI" + uri);
                }
                return resulturi;

            case HAJJ_SUBCATEGORY_QUERY:
                lastrowid = localSQLiteDatabase.insert(HajjSubcategoryTable.TBL_NAME, HajjSubcategoryTable.COL_CAT_ID, values);
                if (INVALID_URI != lastrowid) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    // The join query's cursor watches the join_table URI, not the subcategory URI,
                    // so a new subcategory also notifies the join path; buildUpon().path replaces
                    // the whole path, turning .../tbl_hajj_subcategory into .../join_table.
                    getContext().getContentResolver().notifyChange(uri.buildUpon().path(JOIN_TABLE).build(), null);
                    resulturi = Uri.withAppendedPath(uri, Long.toString(lastrowid));
                } else {
                    throw new SQLiteException("Insert : Invalid URI" + uri);
                }
                return resulturi;

            case HAJJ_MAPPING_QUERY:
                // card_id is the null-column hack here; it is not null in the schema, so an empty
                // value set fails the insert and throws.
                lastrowid = localSQLiteDatabase.insert(HajjCardMappingTable.TBL_NAME, HajjCardMappingTable.COL_CARD_ID, values);
                if (INVALID_URI != lastrowid) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    resulturi = Uri.withAppendedPath(uri, Long.toString(lastrowid));
                } else {
                    throw new SQLiteException("Insert : Invalid URI" + uri);
                }
                return resulturi;

            case HAJJ_TRIP_QUERY:
                // Empty values insert NULL into id, which autoincrement fills in, but cat_title is
                // not null, so such a row is still rejected and the method throws.
                lastrowid = localSQLiteDatabase.insert(HajjTripCategoryTable.TBL_NAME, HajjTripCategoryTable.COL_ID, values);
                if (INVALID_URI != lastrowid) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    resulturi = Uri.withAppendedPath(uri, Long.toString(lastrowid));
                } else {
                    throw new SQLiteException("Insert : Invalid URI" + uri);
                }
                return resulturi;

            case HAJJ_SUBTRIP_QUERY:
                lastrowid = localSQLiteDatabase.insert("tbl_hajj_trip_subcategory", "id", values);
                if (INVALID_URI != lastrowid) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    // Mirrors the subcategory case: the trip join cursor watches trip_join_table,
                    // so that path is notified as well.
                    getContext().getContentResolver().notifyChange(uri.buildUpon().path(TRIPJOIN_TABLE).build(), null);
                    resulturi = Uri.withAppendedPath(uri, Long.toString(lastrowid));
                } else {
                    throw new SQLiteException("Insert : Invalid URI" + uri);
                }
                return resulturi;

            case HAJJ_TRIPMAPPING_QUERY:
                lastrowid = localSQLiteDatabase.insert(HajjTripMappingTable.TBL_NAME, HajjTripMappingTable.COL_CARD_ID, values);
                if (INVALID_URI != lastrowid) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    resulturi = Uri.withAppendedPath(uri, Long.toString(lastrowid));
                } else {
                    throw new SQLiteException("Insert : Invalid URI" + uri);
                }
                return resulturi;

            // Unregistered URIs also land here because this switch has no INVALID_URI case, so
            // insert returns null for an unknown path instead of throwing.
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Cursor cursor;
        String rawquery;

        Log.d(LOG_TAG, "Masuk ke dalam query");

        // Plain table codes pass projection, selection, arguments and sort order to
        // SQLiteDatabase.query; the join codes build raw SQL with a fixed column list and fixed
        // ordering, ignoring projection and sortOrder.
        switch (sUriMatcher.match(uri)) {
            case HAJJ_CATEGORY_QUERY:
                cursor = localSQLiteDatabase.query(HajjCategoryTable.TBL_NAME, projection,
                        selection, selectionArgs, null, null, sortOrder);
                // Registering the request URI lets notifyChange from insert or delete on the same
                // URI tell this cursor's observers to re-query.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;

            case HAJJ_SUBCATEGORY_QUERY:
                cursor = localSQLiteDatabase.query(HajjSubcategoryTable.TBL_NAME, projection,
                        selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;

            case HAJJ_MAPPING_QUERY:
                cursor = localSQLiteDatabase.query(HajjCardMappingTable.TBL_NAME, projection,
                        selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;

            case HAJJ_JOIN_QUERY:

                // Column aliases come from the table classes because both tables have id,
                // cat_title and cat_order columns; readers fetch categoryid, categoryname, subid
                // and the rest by these aliased names, and the inner join leaves out categories
                // that have no subcategory.
                rawquery =  "SELECT tc."
                        + HajjCategoryTable.COL_ID + " AS " + HajjCategoryTable.COL_ID_ALIAS + " , "
                        + "tc." + HajjCategoryTable.COL_TITLE + " AS " + HajjCategoryTable.COL_NAME_ALIAS + " , "
                        + "tc." + HajjCategoryTable.COL_GROUP + " AS " + HajjCategoryTable.COL_GROUP_ALIAS + " , "
                        + "tc." + HajjCategoryTable.COL_ORDER + " AS " + HajjCategoryTable.COL_ORDER_ALIAS + " , "
                        + "tc." + HajjCategoryTable.COL_ICON + " AS " + HajjCategoryTable.COL_ICON_ALIAS + " , "
                        + "tsc." + HajjSubcategoryTable.COL_ID + " AS " + HajjSubcategoryTable.COL_ID_ALIAS + " , "
                        + "tsc." + HajjSubcategoryTable.COL_TITLE + " AS " + HajjSubcategoryTable.COL_NAME_ALIAS + " , "
                        + "tsc." + HajjSubcategoryTable.COL_ORDER + " AS " + HajjSubcategoryTable.COL_ORDER_ALIAS + " "
                        +
                        "FROM " + HajjCategoryTable.TBL_NAME + " AS tc "
                        +
                        "INNER JOIN " + HajjSubcategoryTable.TBL_NAME + " AS tsc "
                        +
                        "ON tc." + HajjCategoryTable.COL_ID + " = tsc." + HajjSubcategoryTable.COL_CAT_ID + " ";

                // selection is appended as raw SQL after the ON clause, so a column name present
                // in both tables must carry its tc. or tsc. prefix or SQLite rejects it as
                // ambiguous; its ? placeholders are bound from selectionArgs by rawQuery.
                if (selection != null)
                    rawquery = rawquery + "WHERE " + selection;

                // Rows come back grouped by category id and, within a category, by subcategory
                // order; e.g. category 1 with suborders 2 and 1 yields its order-1 row before its
                // order-2 row, then category 2 follows.
                rawquery = rawquery + " ORDER BY tc." + HajjCategoryTable.COL_ID
                        + " , tsc." + HajjSubcategoryTable.COL_ORDER;

                Log.d(LOG_TAG, "sql query hajj join query : " + rawquery);

                // selectionArgs are bound in order to the ? placeholders left in selection.
                cursor = localSQLiteDatabase.rawQuery(rawquery, selectionArgs);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;

            case HAJJ_TRIPJOIN_QUERY:

                // Same shape as the category join for the trip tables; the subcategory side uses
                // literal column names and the aliases subtripid, subtripname, subtripdesc,
                // subtripimage and subtriporder, so those strings must track the trip subcategory
                // schema.
                String rawtrip =  "SELECT tc."
                        + HajjTripCategoryTable.COL_ID + " AS " + HajjTripCategoryTable.COL_ID_ALIAS + ","
                        + "tc." + HajjTripCategoryTable.COL_TITLE + " AS " + HajjTripCategoryTable.COL_TITLE_ALIAS + ","
                        + "tc." + HajjTripCategoryTable.COL_ICON + " AS " + HajjTripCategoryTable.COL_ICON_ALIAS + ","
                        + "tc." + HajjTripCategoryTable.COL_ORDER + " AS " + HajjTripCategoryTable.COL_ORDER_ALIAS + ","
                        + "tsc.id AS subtripid,"
                        + "tsc.cat_title AS subtripname,"
                        + "tsc.cat_desc AS subtripdesc,"
                        + "tsc.cat_image_url AS subtripimage,"
                        + "tsc.cat_order AS subtriporder "
                        +
                        "FROM " + HajjTripCategoryTable.TBL_NAME + " AS tc "
                        +
                        "INNER JOIN tbl_hajj_trip_subcategory AS tsc "
                        +
                        "ON tc." + HajjTripCategoryTable.COL_ID + " = tsc.cat_id ";

                if (selection != null)
                    rawtrip = rawtrip + "WHERE " + selection;

                // Trips ascend by id and, within each trip, subtrips ascend by cat_order.
                rawtrip = rawtrip + " ORDER BY tc." + HajjTripCategoryTable.COL_ID
                        + " ASC, tsc.cat_order ASC";

                Log.d(LOG_TAG, "sql query hajj join query : " + rawtrip);

                cursor = localSQLiteDatabase.rawQuery(rawtrip, selectionArgs);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;

            case INVALID_URI:
                // Unregistered URIs are rejected here rather than answered with an empty cursor.
                throw new IllegalArgumentException("Query -- Invalid URI " + uri);

            default:
                // Registered codes without a case in this switch return null.
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Always throws, so rows change only by deleting and inserting again.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Returns -1 without writing anything, so callers inserting many rows must call insert
        // once per row.
        return -1;
    }
}
