/*
 * Defines the card group table, which maps each group id to a display order, and seeds it with
 * three fixed groups when it is created.
 */
package com.samsung.msci.aceh.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class CardGroupTable {
    public static final String TBL_NAME = "tbl_card_group";
    public static final String COL_ID = "id";
    public static final String COL_SHOW_ORDER = "group_order";
    private static final String CREATE_TBL = "create table " + TBL_NAME + "("
            + COL_ID + " text primary key not null, " + COL_SHOW_ORDER
            + " integer not null);";

    /**
     * A group's position in this array becomes its group_order, so ID_SERVER_CARD gets 0,
     * ID_LOCAL_CARD 1 and ID_PRELOAD_CARD 2.
     */
    private static final String[] order = {"ID_SERVER_CARD",
            "ID_LOCAL_CARD",
            "ID_PRELOAD_CARD",};

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TBL);
        // Insert the order into db
        for (int index = 0; index < order.length; index++) {
            ContentValues values = new ContentValues();
            values.put(COL_ID, order[index]);
            values.put(COL_SHOW_ORDER, index);
            // CONFLICT_REPLACE overwrites the order of an id that already exists instead of
            // failing on the primary key.
            db.insertWithOnConflict(TBL_NAME, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public static void onUpgrade(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + TBL_NAME);
    }
}
