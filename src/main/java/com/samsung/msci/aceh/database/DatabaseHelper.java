/*
 * Opens the app's SQLite database and builds it from the six table classes, each of which owns its
 * own create and drop statements.
 */
package com.samsung.msci.aceh.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "salaam.db";
    /**
     * Raising this number makes onUpgrade run on databases that already exist.
     */
    public static final int DB_VERSION = 7;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CategoryTable.onCreate(db);
        ActionTypeTable.onCreate(db);
        CardTable.onCreate(db);
        FTSTable.onCreate(db);
        ShownCardTable.onCreate(db);
        CardGroupTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CategoryTable.onUpgrade(db);
        ActionTypeTable.onUpgrade(db);
        CardTable.onUpgrade(db);
        FTSTable.onUpgrade(db);
        ShownCardTable.onUpgrade(db);
        CardGroupTable.onUpgrade(db);
        onCreate(db);
    }
}
