package com.samsung.msci.aceh.module.hajjumrah.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class HajjDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes all
     * stored rows.
     */
    private static final int VERSION = 6;
    private static final String DB_NAME = "hajj_umrah.db";
    public static final String AUTHORITY = "com.samsung.msci.aceh.hajjumrah.provider";
    public static final String SCHEME = "content";

    public static final Uri HAJJ_CONTENT_URI = Uri.parse(SCHEME+"://"+AUTHORITY);
    public static final Uri HAJJ_CATEGORY_CONTENT_URI =
            Uri.withAppendedPath(HAJJ_CONTENT_URI, HajjCategoryTable.TBL_NAME);
    public static final Uri HAJJ_SUBCATEGORY_CONTENT_URI =
            Uri.withAppendedPath(HAJJ_CONTENT_URI, HajjSubcategoryTable.TBL_NAME);
    public static final Uri HAJJ_MAPPING_CONTENT_URI =
            Uri.withAppendedPath(HAJJ_CONTENT_URI, HajjCardMappingTable.TBL_NAME);
    /**
     * join_table is not a stored table; the provider answers this path with an inner join of
     * categories and subcategories.
     */
    public static final Uri HAJJ_JOIN_CONTENT_URI =
            Uri.withAppendedPath(HAJJ_CONTENT_URI, HajjGeneralProvider.JOIN_TABLE);
    public static final Uri HAJJ_BULK_INSERT_URI =
            Uri.withAppendedPath(HAJJ_CONTENT_URI, "1");

    public static final Uri HAJJ_TRIP_CONTENT_URI =
            Uri.withAppendedPath(HAJJ_CONTENT_URI, HajjTripCategoryTable.TBL_NAME);
    /**
     * The trip subcategory path is a literal and must stay identical to the literal registered in
     * the provider's matcher.
     */
    public static final Uri HAJJ_TRIPSUB_CONTENT_URI =
            Uri.withAppendedPath(HAJJ_CONTENT_URI, "tbl_hajj_trip_subcategory");
    public static final Uri HAJJ_TRIPMAPPING_CONTENT_URI =
            Uri.withAppendedPath(HAJJ_CONTENT_URI, HajjTripMappingTable.TBL_NAME);
    public static final Uri HAJJ_TRIPJOIN_CONTENT_URI =
            Uri.withAppendedPath(HAJJ_CONTENT_URI, HajjGeneralProvider.TRIPJOIN_TABLE);

    public static final String SUB_CATEGORY_SIZE = "subCategorySize";

    public HajjDatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        //Creates all tables.
        HajjCardTable.onCreate(db);
        HajjCategoryTable.onCreate(db);
        HajjSubcategoryTable.onCreate(db);
        HajjCardMappingTable.onCreate(db);

        HajjTripCategoryTable.onCreate(db);
        HajjTripSubcategoryTable.onCreate(db);
        HajjTripMappingTable.onCreate(db);

        HajjCardMarkerTable.onCreate(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //Upgrades all tables.
        HajjCardTable.onUpgrade(db, oldVersion, newVersion);
        HajjCategoryTable.onUpgrade(db, oldVersion, newVersion);
        HajjSubcategoryTable.onUpgrade(db, oldVersion, newVersion);
        HajjCardMappingTable.onUpgrade(db, oldVersion, newVersion);

        HajjTripCategoryTable.onUpgrade(db, oldVersion, newVersion);
        HajjTripSubcategoryTable.onUpgrade(db, oldVersion, newVersion);
        HajjTripMappingTable.onUpgrade(db, oldVersion, newVersion);

        HajjCardMarkerTable.onUpgrade(db, oldVersion, newVersion);

    }
}
