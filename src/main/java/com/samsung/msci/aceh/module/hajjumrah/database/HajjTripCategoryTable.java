/*
 * Holds the schema for the trip category table and the aliases the provider's trip join gives its
 * columns; onCreate builds it and onUpgrade drops and recreates it, so a version change empties
 * it.
 */
package com.samsung.msci.aceh.module.hajjumrah.database;

import android.database.sqlite.SQLiteDatabase;

public class HajjTripCategoryTable {


        public static final String TBL_NAME = "tbl_hajj_trip_category";
        public static final String COL_ID = "id";
        public static final String COL_ID_ALIAS = "tripid";
        public static final String COL_TITLE = "cat_title";
        public static final String COL_TITLE_ALIAS = "tripname";
        public static final String COL_ICON = "cat_icon";
        public static final String COL_ICON_ALIAS = "tripicon";
        public static final String COL_ORDER = "cat_order";
        public static final String COL_ORDER_ALIAS = "triporder";

        /**
         * Unlike the hajj category table, cat_icon here may be null and there is no group column;
         * only cat_title is required besides the generated id.
         */
        private static final String CREATE_TABLE = "create table " + TBL_NAME +
                "(" + COL_ID + "  integer primary key autoincrement, " +
                COL_TITLE  + " text not null, " +
                COL_ICON  + " text , " +
                COL_ORDER + " integer" + ");";

        public static void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE);
        }

        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("drop table if exists " + TBL_NAME);
            onCreate(db);
        }
}
