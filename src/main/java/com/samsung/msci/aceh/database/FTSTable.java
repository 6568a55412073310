/*
 * Defines the full-text search table over module name and content string, with the column
 * positions used to read it and its create and drop statements.
 */
package com.samsung.msci.aceh.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * This class contains the table schema for the FTS
 */
public final class FTSTable {

    /** fts version constants */
    public static final String FTS_VERSION = "fts3";
    
    public static final String CONTENT_STRING = "CONTENT_STRING";
    
    /**
     * The later constants are referenced through the class name, which Java allows before their
     * declaration. They are compile-time constants and are inlined, so the statement gets their
     * values rather than null.
     */
    private static final String CREATE_FTSTABLE = "CREATE VIRTUAL TABLE "
                                            + FTSTable.TBL_CONTENT_FTS
                                            + " USING "
                                            + FTSTable.FTS_VERSION
                                            + "("
                                            + FTSTable.MODULE_NAME
                                            + ", " + CONTENT_STRING + ");";

    /** Table constants **/
    
    // FTS table name
    public static final String TBL_CONTENT_FTS = "tbl_content_fts";
    // Module name
    public static final String MODULE_NAME = "module_name";    
    
    // FTS scheme
    public static final String DOC_ID = "docid";

    /** Table Column details start***/

    public static final int DOCUMENT_ID = 0;
    
    /**
     * These positions assume a projection of docid, module_name and CONTENT_STRING in that order;
     * docid is the FTS3 alias for rowid, not a declared column.
     */
    public static final int COLUMN_MODULE_NAME = 1;
    
    public static final int COLUMN_CONTENT_STRING = 2;

    /** fts data view name */
    public static final String VIEW_FTS = "FtsData";

    public static final String INSERT_TRIGGER_FTS = "FtsTriggerInsert";

    public static final String DELETE_TRIGGER_FTS = "FtsTriggerDelete";
    
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_FTSTABLE);
    }
    public static void onUpgrade(SQLiteDatabase db) {
        // Dropping the virtual table also removes the shadow tables FTS3 keeps behind it.
        db.execSQL("DROP TABLE IF EXISTS " + FTSTable.TBL_CONTENT_FTS);
    }
}
