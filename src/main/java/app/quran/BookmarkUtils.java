/*
 * Loads bookmarked verses from the Quran content provider and turns each row into a BookmarkItem
 * filled with surah details. queryBookmarks requests the columns from getBookmarkColumns and hands
 * the cursor to readBookmarks, which reads each row by column index and looks its surah up in the
 * map from buildSurahMap. The map is keyed by surah number as a string, matching the surah id text
 * in each bookmark row, so surah 2 is stored under "2".
 */
package app.quran;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.widget.Toast;

import app.quran.model.BookmarkItem;
import repository.SurahRepository;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.quran.data.database.QuranProvider;
import com.samsung.msci.aceh.features.quran.data.model.QuranModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;


public abstract class BookmarkUtils {
    public static ArrayList queryBookmarks(Context context, Activity activity) {
        try {
            // Rows come back ordered by descending _id, so higher ids come first in the list.
            Cursor cursor = context.getContentResolver().query(QuranProvider.CONTENT_URI
, getBookmarkColumns(), null, null, "_id DESC");
            return readBookmarks(cursor, activity);
        } catch (SQLiteFullException e) {
            // When the database reports a full disk, the user sees a toast and the caller gets
            // null rather than an empty list.
            Toast.makeText(context.getApplicationContext(), R.string.toast_full_space, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    public static ArrayList readBookmarks(Cursor cursor, Context context) {
        ArrayList bookmarks = new ArrayList();
        if (cursor == null) {
            return bookmarks;
        } else {
            try {
                bookmarks = new ArrayList();
                // The surah map is built only when the cursor has at least one row.
                if (cursor.moveToFirst()) {
                    HashMap suraMap = buildSurahMap(context);
                    do {
                        BookmarkItem item = new BookmarkItem();
                        item.id = cursor.getInt(0);
                        item.suraId = cursor.getString(1);
                        // A surah id missing from the map makes this lookup throw, and the catch
                        // below returns only the items already added.
                        item.suraName = ((QuranModel) suraMap.get(item.suraId)).getSuraName();
                        item.verse = cursor.getString(2);
                        item.setTimestamp(cursor.getLong(3));
                        item.setRemoved(cursor.getInt(4));
                        item.juzName = ((QuranModel) suraMap.get(item.suraId)).getJuzName();
                        item.description = ((QuranModel) suraMap.get(item.suraId)).getDescription();
                        item.suraTranslation = ((QuranModel) suraMap.get(item.suraId)).getSuraTranslation();
                        bookmarks.add(item);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // Keep the bookmarks read before the failure.
                return bookmarks;
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }

            }

            return bookmarks;
        }
    }

    /**
     * readBookmarks reads indexes 0 to 4 in exactly this order, so the two must change together.
     */
    public static String[] getBookmarkColumns() {
        return new String[]{
                "_id",
                "quranbookmark_sura_id",
                "quranbookmark_verse",
                "quranbookmark_timestamp",
                "removed"
        };
    }

    public static HashMap buildSurahMap(Context context) {
        HashMap surahMap = new HashMap();
        Iterator iterator = (new SurahRepository(context)).getSurahs().iterator();

        while (iterator.hasNext()) {
            QuranModel surah = (QuranModel) iterator.next();
            String key = "" + surah.getSuraNumber();
            surahMap.put(key, surah);
        }

        return surahMap;
    }
}
