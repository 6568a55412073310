/*
 * Defines the category table, which keys a category by text id with an integer radius, and the
 * statements to create and drop it.
 */
package com.samsung.msci.aceh.database;

import android.database.sqlite.SQLiteDatabase;

public final class CategoryTable {

    public static final String TBL_CATEGORY = "tbl_category";

    public static final String COL_ID = "id";
    public static final String COL_RADIUS ="radius";

    public static final int COLNUM_ID = 0;
    public static final int COLNUM_RADIUS = 1;
    public static final int COLNUM_NAME = 2;

    /**
     * id is the primary key; radius is the only other column and may be null.
     */
    private static final String CREATE_TBL_CATEGORY = "create table " + TBL_CATEGORY +
            "(" + COL_ID + " text primary key, " + COL_RADIUS + " integer);";


    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TBL_CATEGORY);
    }

    public static void onUpgrade(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + TBL_CATEGORY);
    }
}
