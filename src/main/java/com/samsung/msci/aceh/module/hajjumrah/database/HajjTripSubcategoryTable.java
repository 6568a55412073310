/*
 * Defines the SQLite schema for trip subcategories and the two statements that build it. onCreate
 * runs one CREATE TABLE built from the column constants, and onUpgrade drops the table and calls
 * onCreate, so the caller must pass an open, writable database.
 */
package com.samsung.msci.aceh.module.hajjumrah.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table of trip subcategories.
 */
public class HajjTripSubcategoryTable {

    public static final String TBL_NAME = "tbl_hajj_trip_subcategory";


    public static final String COL_ID = "id";
    public static final String COL_CAT_ID = "cat_id";
    public static final String COL_TITLE = "cat_title";
    public static final String COL_DESC = "cat_desc";
    /**
     * The alias constants are not columns of the created table; only the names in DB_COLUMNS exist
     * in it.
     */
    public static final String COL_TITLE_ALIAS = "subtripname";
	public static final String COL_DESC_ALIAS = "subtripdesc";
	public static final String COL_ID_ALIAS = "subtripid";
	public static final String COL_IMAGEURL_ALIAS = "subtripimage";
    public static final String COL_IMAGE_URL = "cat_image_url";
    public static final String COL_ORDER = "cat_order";
    public static final String COL_ORDER_ALIAS = "subtriporder";

    public static final String[] DB_COLUMNS =
            new String[]{COL_ID,  COL_CAT_ID, COL_TITLE, COL_DESC, COL_IMAGE_URL, COL_ORDER};


    /**
     * Every column except the autoincrement id and the nullable order needs a value on insert.
     */
    private static final String CREATE_TABLE = "create table " + TBL_NAME
            + "(" + COL_ID + "  integer primary key autoincrement, "
            +  COL_CAT_ID + "  integer not null, "
            + COL_TITLE + " text not null, "
            + COL_DESC + " text not null, "
            + COL_IMAGE_URL + " text not null, "
            + COL_ORDER + " integer"
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        // Both version numbers are ignored: any upgrade deletes all stored subcategory rows and
        // then recreates the table empty.
        database.execSQL("drop table if exists " + TBL_NAME);
        onCreate(database);
    }
}
