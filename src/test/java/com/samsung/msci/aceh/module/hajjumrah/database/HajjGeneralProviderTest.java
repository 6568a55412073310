/*
 * Tests the Hajj content provider through the app's ContentResolver. Rows are inserted into the
 * category, sub-category, mapping, trip, trip-sub and trip-mapping tables. The test then reads the
 * two join URIs and checks how deletes on a parent table spread to the tables linked to it. It
 * also checks that the join URIs take no inserts and that a category without an icon is refused.
 */
package com.samsung.msci.aceh.module.hajjumrah.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Hajj content provider: inserts per table, the two joins, and deletes by group. */
@RunWith(RobolectricTestRunner.class)
public class HajjGeneralProviderTest {
    /**
     * Robolectric gives each test method a new application, so this resolver starts against an
     * empty database.
     */
    private final ContentResolver resolver = ApplicationProvider.getApplicationContext().getContentResolver();

    /**
     * pairs alternates column name and value, so its length must be even, and an odd length
     * overruns the array at pairs[i + 1]. Each value goes in as a String, so 100 is stored as
     * "100". The returned id is parsed from the URI that insert returns.
     */
    private long insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return ContentUris.parseId(resolver.insert(uri, values));
    }

    /**
     * The cursor is closed by try-with-resources. The caller only gets the row count.
     */
    private int count(Uri uri, String selection, String... args) {
        try (Cursor c = resolver.query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void insertsJoinsAndDeletesByGroup() {
        // Groups 100 and 101 keep the categories apart, and the join is filtered by group further
        // on.
        long guide = insert(HajjDatabaseHelper.HAJJ_CATEGORY_CONTENT_URI, "cat_title", "Panduan", "cat_icon", "p.png", "cat_group", 100, "cat_order", 0);
        long doa = insert(HajjDatabaseHelper.HAJJ_CATEGORY_CONTENT_URI, "cat_title", "Doa", "cat_icon", "d.png", "cat_group", 101, "cat_order", 0);
        // Rukun has cat_order 1 and Wajib has 0, both under the guide category. This order decides
        // which row the join returns first.
        long rukun = insert(HajjDatabaseHelper.HAJJ_SUBCATEGORY_CONTENT_URI, "cat_title", "Rukun", "cat_id", guide, "cat_order", 1);
        insert(HajjDatabaseHelper.HAJJ_SUBCATEGORY_CONTENT_URI, "cat_title", "Wajib", "cat_id", guide, "cat_order", 0);
        insert(HajjDatabaseHelper.HAJJ_SUBCATEGORY_CONTENT_URI, "cat_title", "Safar", "cat_id", doa, "cat_order", 0);
        insert(HajjDatabaseHelper.HAJJ_MAPPING_CONTENT_URI, "sub_category_id", rukun, "card_id", 7, "card_order", 0);

        try (Cursor join = resolver.query(HajjDatabaseHelper.HAJJ_JOIN_CONTENT_URI, null, "cat_group=?", new String[]{"100"}, null)) {
            // Group 100 has the two sub-categories of Panduan, so the join gives 2 rows. Safar
            // belongs to group 101 and is left out.
            assertEquals(2, join.getCount());
            join.moveToFirst();
            assertEquals("Panduan", join.getString(join.getColumnIndexOrThrow("categoryname")));
            // Wajib comes first because its cat_order 0 is below Rukun's 1.
            assertEquals("Wajib", join.getString(join.getColumnIndexOrThrow("subname")));
        }

        long trip = insert(HajjDatabaseHelper.HAJJ_TRIP_CONTENT_URI, "cat_title", "Haji", "cat_order", 0);
        long sub = insert(HajjDatabaseHelper.HAJJ_TRIPSUB_CONTENT_URI, "cat_title", "Gelombang I", "cat_desc", "Madinah",
                "cat_image_url", "g1.png", "cat_id", trip, "cat_order", 0);
        insert(HajjDatabaseHelper.HAJJ_TRIPMAPPING_CONTENT_URI, "sub_category_id", sub, "card_id", "ihram", "day_order", 0,
                "card_order", 0, "day_label", "Hari 1");
        try (Cursor join = resolver.query(HajjDatabaseHelper.HAJJ_TRIPJOIN_CONTENT_URI, null, null, null, null)) {
            join.moveToFirst();
            // All four trip join fields are joined into one string so that a single assertion
            // covers the trip name, the sub-trip id, the sub-trip name and the description.
            assertEquals("Haji|" + sub + "|Gelombang I|Madinah", join.getString(join.getColumnIndexOrThrow("tripname")) + "|"
                    + join.getLong(join.getColumnIndexOrThrow("subtripid")) + "|" + join.getString(join.getColumnIndexOrThrow("subtripname"))
                    + "|" + join.getString(join.getColumnIndexOrThrow("subtripdesc")));
        }

        // a group delete empties the category, sub-category and mapping tables together
        assertEquals(2, resolver.delete(HajjDatabaseHelper.HAJJ_CATEGORY_CONTENT_URI, null, null));
        // The delete above returned 2, one for each category, and it also emptied the sub-category
        // and mapping tables.
        assertEquals(0, count(HajjDatabaseHelper.HAJJ_SUBCATEGORY_CONTENT_URI, null));
        assertEquals(0, count(HajjDatabaseHelper.HAJJ_MAPPING_CONTENT_URI, null));
        // The single trip is deleted. The trip join, which depends on it, then returns no rows.
        assertEquals(1, resolver.delete(HajjDatabaseHelper.HAJJ_TRIP_CONTENT_URI, null, null));
        assertEquals(0, count(HajjDatabaseHelper.HAJJ_TRIPJOIN_CONTENT_URI, null));
        // the join URIs take no inserts
        assertNull(resolver.insert(HajjDatabaseHelper.HAJJ_JOIN_CONTENT_URI, new ContentValues()));
        // No cat_icon is given, so the insert breaks a constraint. The SQLiteException must reach
        // the test for it to pass.
        try {
            insert(HajjDatabaseHelper.HAJJ_CATEGORY_CONTENT_URI, "cat_title", "no icon", "cat_group", 100);
            fail("a category needs its icon");
        } catch (SQLiteException expected) {
        }
    }
}
