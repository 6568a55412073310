/*
 * Holds the schema for a table of card markers keyed by subcategory, card and day position;
 * onCreate builds it and onUpgrade drops and recreates it, losing stored rows.
 */
package com.samsung.msci.aceh.module.hajjumrah.database;

import android.database.sqlite.SQLiteDatabase;

public class HajjCardMarkerTable {

    public static final String TBL_NAME = "tbl_hajj_card_marker";
    public static final String COL_SUBCATEGORY_ID = "sub_category_id";
    public static final String COL_CARD_ID = "card_id";
    public static final String COL_DAY_ORDER = "card_day_order";
    /**
     * The three-column primary key makes a repeated subcategory, card and day triple fail with a
     * constraint error; card_id is stored as text in this table.
     */
    private static final String CREATE_TABLE = "create table " + TBL_NAME +
            "(" + COL_SUBCATEGORY_ID     + " integer, " +
                  COL_CARD_ID  + " text, " +
                  COL_DAY_ORDER+ " integer, " +
                  "primary key(" + COL_SUBCATEGORY_ID + ", " + COL_CARD_ID + ", "+ COL_DAY_ORDER + ")" + ");";

    public static void onCreate(SQLiteDatabase db){
        db.execSQL(CREATE_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        db.execSQL("drop table if exists " + TBL_NAME);
        onCreate(db);
    }
    
}
