/*
 * Defines a table that lists card ids with an integer show order, and the statements to create and
 * drop it.
 */
package com.samsung.msci.aceh.database;

import android.database.sqlite.SQLiteDatabase;

public class ShownCardTable {
    public static final String TBL_NAME = "tbl_show_card";
    public static final String COL_CARD_ID = "card_id";
    public static final String COL_SHOW_ORDER = "show_order";
    /**
     * There is no primary key or uniqueness, so the same card id can be stored more than once.
     */
    private static final String CREATE_TBL = "create table " + TBL_NAME + "("
            + COL_CARD_ID + " text not null, " + COL_SHOW_ORDER
            + " integer not null);";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TBL);
    }

    public static void onUpgrade(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + TBL_NAME);
    }
}
