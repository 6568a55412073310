/*
 * Holds the schema for the top-level category table and the aliases the provider's join query
 * gives its columns; onCreate builds the table and onUpgrade drops and recreates it, discarding
 * its rows.
 */
package com.samsung.msci.aceh.module.hajjumrah.database;

import android.database.sqlite.SQLiteDatabase;

public class HajjCategoryTable {


    public static final String COL_ID = "id";
    /**
     * The alias constants rename category columns in the join result; the subcategory table also
     * has id and cat_title columns, so without aliases the joined rows would carry two columns of
     * each name.
     */
    public static final String COL_ID_ALIAS = "categoryid";
    public static final String TBL_NAME = "tbl_hajj_category";
    public static final String COL_TITLE = "cat_title";
    public static final String COL_NAME_ALIAS = "categoryname";
    public static final String COL_GROUP_ALIAS = "categorygroup";
    public static final String COL_GROUP = "cat_group";
    public static final String COL_ORDER = "cat_order";
    public static final String COL_ORDER_ALIAS = "categoryorder";
    public static final String COL_ICON = "cat_icon";
    public static final String COL_ICON_ALIAS = "categoryicon";
    public static final String SUB_CATEGORY = "subcategory";
    private static final String CREATE_TABLE = "create table " + TBL_NAME +
            "(" + COL_ID + "  integer primary key autoincrement, " +
            COL_TITLE  + " text not null, " +
            COL_ICON + " text not null, " +
            COL_GROUP + " integer not null, " +
            COL_ORDER + " integer" + ");";

    public static void onCreate(SQLiteDatabase db){
        db.execSQL(CREATE_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        db.execSQL("drop table if exists " + TBL_NAME);
        onCreate(db);
    }
    
}
