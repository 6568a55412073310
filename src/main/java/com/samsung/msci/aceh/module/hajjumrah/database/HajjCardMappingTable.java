/*
 * Holds the schema for a table that ties cards to subcategories with a display position; onCreate
 * runs the built SQL and onUpgrade drops the table and recreates it empty.
 */
package com.samsung.msci.aceh.module.hajjumrah.database;

import android.database.sqlite.SQLiteDatabase;

public class HajjCardMappingTable {

    public static final String TBL_NAME = "tbl_hajj_card_mapping";
    public static final String COL_SUBCATEGORY_ID = "sub_category_id";
    public static final String COL_CARD_ID = "card_id";
    public static final String COL_ORDER = "card_order";
    /**
     * No key is declared, so the same subcategory and card pair may be stored more than once.
     */
    private static final String CREATE_TABLE = "create table " + TBL_NAME +
            "(" + COL_SUBCATEGORY_ID     + " integer not null, " +
                  COL_CARD_ID  + " integer not null, " +
                  COL_ORDER+ " integer not null);";

    public static void onCreate(SQLiteDatabase db){
        db.execSQL(CREATE_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        db.execSQL("drop table if exists " + TBL_NAME);
        onCreate(db);
    }
    
}
