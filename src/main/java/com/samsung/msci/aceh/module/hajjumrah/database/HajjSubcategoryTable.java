/*
 * Holds the schema for the subcategory table, whose rows point at a category through cat_id, plus
 * the column aliases and default projection used with the provider; onCreate builds it and
 * onUpgrade drops and recreates it empty.
 */
package com.samsung.msci.aceh.module.hajjumrah.database;

import android.database.sqlite.SQLiteDatabase;

public class HajjSubcategoryTable {

    public static final String TBL_NAME = "tbl_hajj_subcategory";
    /**
     * Aliases for the join query, naming subcategory columns apart from the category columns that
     * share the names id, cat_title and cat_order.
     */
    public static final String COL_ID_ALIAS = "subid";
    public static final String COL_ID = "id";
    public static final String COL_CAT_ID = "cat_id";
    public static final String COL_TITLE = "cat_title";
    public static final String COL_NAME_ALIAS = "subname";
    public static final String COL_ORDER = "cat_order";
    public static final String COL_ORDER_ALIAS = "suborder";

    public static final String[] DB_COLUMNS = {
            COL_ID,
            COL_CAT_ID,
            COL_TITLE,
            COL_ORDER
    };

    private static final String CREATE_TABLE = "create table " + TBL_NAME +
            "(" + COL_ID + "  integer primary key autoincrement, " +
            COL_CAT_ID  + "  integer not null, " +
            COL_TITLE + " text not null, " +
            COL_ORDER + " integer" + ");";

    public static void onCreate(SQLiteDatabase db){
        db.execSQL(CREATE_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        db.execSQL("drop table if exists " + TBL_NAME);
        onCreate(db);
    }
    
}
