/*
 * Defines a table that pairs a category id text with an integer action type, along with the create
 * and drop statements the database helper runs.
 */
package com.samsung.msci.aceh.database;

import android.database.sqlite.SQLiteDatabase;

public class ActionTypeTable {

    public static final String TBL_ACTION_TYPE = "tbl_action_type";

    public static final String COL_ID = "id";
    public static final String COL_CATEGORY_ID = "cat_id";
    public static final String COL_ACTION_TYPE = "action_type";

    private static final String CREATE_TBL_ACTION_TYPE = "create table "
            + TBL_ACTION_TYPE + "(" + COL_CATEGORY_ID + " text not null, "
            + COL_ACTION_TYPE + " integer not null);";


    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TBL_ACTION_TYPE);
    }

    /**
     * Only drops the table, so its rows are lost; the helper calls onCreate afterwards to rebuild
     * it.
     */
    public static void onUpgrade(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + TBL_ACTION_TYPE);
    }
}
