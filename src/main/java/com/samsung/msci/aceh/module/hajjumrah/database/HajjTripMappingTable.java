/*
 * Holds the schema for a table placing cards within trip subcategories by card position and day,
 * with a label for each day; onCreate builds it and onUpgrade drops and recreates it, losing its
 * rows.
 */
package com.samsung.msci.aceh.module.hajjumrah.database;

import android.database.sqlite.SQLiteDatabase;

public class HajjTripMappingTable {

    public static final String TBL_NAME = "tbl_hajj_trip_mapping";
    public static final String COL_SUBCATEGORY_ID = "sub_category_id";
    public static final String COL_CARD_ID = "card_id";
    public static final String COL_ORDER = "card_order";
    public static final String COL_DAY_ORDER = "day_order";
    public static final String COL_DAY_LABEL = "day_label";

    /**
     * Lists all five columns of the table, usable as a query projection on it.
     */
    public static final String[] DB_COLUMNS = {
            COL_DAY_LABEL,
            COL_CARD_ID,
            COL_SUBCATEGORY_ID,
            COL_ORDER,
            COL_DAY_ORDER
    };

    /**
     * Every column is not null and no key is declared, so duplicate rows are accepted.
     */
    private static final String CREATE_TABLE = "create table " + TBL_NAME +
            "(" + COL_SUBCATEGORY_ID     + " integer not null, " +
            COL_CARD_ID  + " text not null, " +
            COL_ORDER+ " integer not null, " +
            COL_DAY_ORDER + " integer not null, " +
            COL_DAY_LABEL + " text not null" +
            "); ";

    public static void onCreate(SQLiteDatabase db){
        db.execSQL(CREATE_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        db.execSQL("drop table if exists " + TBL_NAME);
        onCreate(db);
    }
}
