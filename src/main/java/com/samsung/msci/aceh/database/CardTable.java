/*
 * Holds the card table's name, its column names and their cursor positions, plus the create and
 * drop statements that DatabaseHelper runs when the database is built or upgraded.
 */
package com.samsung.msci.aceh.database;

import android.database.sqlite.SQLiteDatabase;

public final class CardTable {

    public static final String TBL_CARD = "tbl_card";
    public static final String COL_TBLID = "tbl_id";
    public static final String COL_ID = "id";
    public static final String COL_CATEGORY_ID = "cat_id";
    public static final String COL_START_TIME = "start_time";
    public static final String COL_END_TIME = "end_time";
    public static final String COL_CONTENT = "card_content";
    public static final String COL_FAVORITED = "favorited";
    public static final String COL_LATITUDE = "latitude";
    public static final String COL_LONGITUDE = "longitude";
    public static final String COL_TITLE = "card_title";
    public static final String COL_DETAIL_URL = "detail_url";
    public static final String COL_REMOVED = "removed";
    public static final String COL_VARIANT = "variant";
    public static final String COL_GROUP_ID = "group_id";

    /**
     * These are zero-based positions in the order of the create statement, for cursors that select
     * every column. That is why detail_url is 9 and card_title is 10, which is the schema order
     * and not the order of the name constants above.
     */
    public static final int COLNUM_TBLID = 0;
    public static final int COLNUM_ID = 1;
    public static final int COLNUM_CATEGORY_ID = 2;
    public static final int COLNUM_START_TIME = 3;
    public static final int COLNUM_END_TIME = 4;
    public static final int COLNUM_CONTENT = 5;
    public static final int COLNUM_FAVORITED = 6;
    public static final int COLNUM_LATITUDE = 7;
    public static final int COLNUM_LONGITUDE = 8;
    public static final int COLNUM_DETAIL_URL = 9;
    public static final int COLNUM_TITLE = 10;
    public static final int COLNUM_REMOVED = 11;
    public static final int COLNUM_VARIANT = 12;
    public static final int COLNUM_GROUP_ID = 13;

    /**
     * tbl_id is the row key the database assigns, while id is the card's own text key and is
     * unique, so a second insert with the same id fails unless a conflict strategy is given.
     * Latitude, longitude, detail URL and title are the only columns that may be null.
     */
    private static final String CREATE_TBL_CARD = "create table " + TBL_CARD
            + "(" + COL_TBLID + " integer primary key autoincrement, " + COL_ID + " text unique not null, "
            + COL_CATEGORY_ID + " text not null, " + COL_START_TIME
            + " integer not null, " + COL_END_TIME + " integer not null, "
            + COL_CONTENT + " text not null, " + COL_FAVORITED
            + " integer not null, " + COL_LATITUDE + " real, " + COL_LONGITUDE
            + " real, " + COL_DETAIL_URL + " text, " + COL_TITLE + " text, " + COL_REMOVED + " integer not null, "
            + COL_VARIANT + " text not null, " + COL_GROUP_ID + " text not null);";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TBL_CARD);
    }

    public static void onUpgrade(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + TBL_CARD);
    }
}
