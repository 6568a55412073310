/*
 * Holds the schema for the card content table, where each card is stored once by its text card id
 * with its content, an optional detail link and title, and a required variant; onCreate builds it
 * and onUpgrade drops and recreates it empty.
 */
package com.samsung.msci.aceh.module.hajjumrah.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class HajjCardTable {

    public static final String TBL_NAME = "tbl_hajj_card";
    /**
     * BaseColumns._ID resolves to "_id", the row-id column name that Android cursor adapters
     * expect.
     */
    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_CARD_ID = "card_id";
    public static final String COL_CONTENT = "card_content";
    public static final String COL_DETAIL_URL = "detail_url";
    public static final String COL_TITLE = "card_title";
    public static final String COL_VARIANT = "variant";

    /**
     * card_id is unique, so inserting a second row with an existing card id fails.
     */
    private static final String CREATE_TABLE =
            "create table " + TBL_NAME +
                    "(" + COL_ID + "  integer primary key autoincrement, " +
                    COL_CARD_ID  + " text unique not null, " +
                    COL_CONTENT + " text not null, " +
                    COL_DETAIL_URL + " text, " +
                    COL_TITLE + " text, " +
                    COL_VARIANT + " text not null"+");";

    public static void onCreate(SQLiteDatabase db){
        db.execSQL(CREATE_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        db.execSQL("drop table if exists " + TBL_NAME);
        onCreate(db);
    }
    
}
