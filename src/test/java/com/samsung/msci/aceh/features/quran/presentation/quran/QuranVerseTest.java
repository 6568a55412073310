/*
 * Tests the Quran reading screen, the verse action sheet, the bookmark list and the go-to-verse
 * dialog by driving the real activities under Robolectric. Each test starts from a server and a
 * downloaded Quran database set up in setUp. It then reaches the verse screen either through the
 * Quran tab of MainActivity or by building the Intent that another screen records. Results are
 * checked in three places: the rows the verse adapter builds on demand, the toasts and dialogs
 * Robolectric keeps, and the bookmark rows QuranProvider returns. Because row() builds a fresh
 * view each time, a row re-read after an action shows the adapter's current state.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;
import com.samsung.msci.aceh.features.quran.data.database.QuranProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.quran.audio.LastReadStore;
import stubs.StubServer;

/** Jobs 4, 5, 6 and 9: reading a surah, a verse's actions, the bookmark list, going to a verse. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceStorage.class)
public class QuranVerseTest {

    /**
     * Started before each test and stopped in tearDown, so no test sees another test's server.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server must be running before downloadDatabase, which fetches the database this test
        // reads.
        server = QuranTestSupport.startServer();
        app = ApplicationProvider.getApplicationContext();
        // The database must be in place before any activity is built, because the surah list and
        // the verse screen read it when they start.
        QuranTestSupport.downloadDatabase(app);
        // a device with free space on its shared storage
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
    }

    @After
    public void tearDown() {
        // Stopping here frees the server that setUp started, so the next test can start its own.
        server.stop();
    }

    /** Opens the Quran tab, taps surah n in the list, and starts the verse screen it asks for. */
    private QuranVerseActivity openSurah(int surah) throws InterruptedException {
        // setup() takes the activity through create, start and resume, so the bottom navigation
        // exists before an item is selected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getBottomNavigation().setSelectedItemId(R.id.alquran);
        ListView surahs = main.findViewById(R.id.lv_quran_sura);
        // The surah list gets its adapter only after some time, so the row lookup below has to
        // wait for it.
        QuranTestSupport.waitFor(() -> surahs.getAdapter() != null);
        // Positions are zero-based, so surah n is at position n-1. The row is built with no
        // recycled view, and the click goes to its inner selectable layout, where the row's click
        // handling is attached.
        surahs.getAdapter().getView(surah - 1, null, surahs).findViewById(R.id.rl_quran_selected_layout).performClick();
        // The shadow only records the Intent that the click started, so open() builds the verse
        // screen from that Intent itself.
        return open(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Builds the verse screen from a recorded Intent, so the same path serves the surah list and
     * the bookmark list.
     */
    private QuranVerseActivity open(Intent intent) {
        QuranVerseActivity verses = Robolectric.buildActivity(QuranVerseActivity.class, intent).setup().get();
        // Idling the main looper runs the work the screen posted while starting, such as filling
        // or scrolling the list, before any assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return verses;
    }

    /**
     * Each call asks the adapter for a new view of the row, so a row read after a bookmark or a
     * last-read change shows the current data and not a stale view.
     */
    private static View row(QuranVerseActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_quran_verse);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void surahShowsItsVersesAtTheChosenSize() throws Exception {
        QuranVerseActivity activity = openSurah(1);
        // Surah 1 is opened through position 0 of the surah list, and these lines check that the
        // header shows that surah's name, meaning, and verse and juz count.
        assertEquals("Al-Fatihah", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Pembukaan", text(activity.findViewById(R.id.cl_verse_page), R.id.tv_surah_meaning));
        assertEquals("7 Ayat (Juz 1)", text(activity.findViewById(R.id.cl_verse_page), R.id.tv_verse_count_and_juz));
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lv_quran_verse)).getAdapter();
        // Al-Fatihah gives exactly 7 rows, one for each verse, with no separate header row, so
        // position p holds verse p+1.
        assertEquals(7, adapter.getCount());

        // Position 2 is verse 3, because the rows of this surah start at verse 1.
        View third = row(activity, 2);
        // The Arabic text, transcription, translation and verse number all come from the verse 3
        // row of the downloaded database.
        assertEquals("نص الآية ٣ من السورة ١", text(third, R.id.iv_quran_verse_arabic));
        assertEquals("3. teks latin ayat 3 surah 1", text(third, R.id.tv_quran_verse_transcription));
        assertEquals("Terjemahan ayat 3 surah Al-Fatihah.", text(third, R.id.tv_quran_verse_translation));
        assertEquals("٣", text(third, R.id.tv_verse_number_v3));
        // the default size M is 18sp, and Arabic is shown at twice that
        assertEquals(36f, ((TextView) third.findViewById(R.id.iv_quran_verse_arabic)).getTextSize(), 0.01f);
        // With the default size M, the translation stays at the base 18sp.
        assertEquals(18f, ((TextView) third.findViewById(R.id.tv_quran_verse_translation)).getTextSize(), 0.01f);
        // Translation and transcription are both visible by default. A setting that hid either one
        // would make these assertions fail.
        assertEquals(View.VISIBLE, third.findViewById(R.id.tv_quran_verse_translation).getVisibility());
        assertEquals(View.VISIBLE, third.findViewById(R.id.tv_quran_verse_transcription).getVisibility());
    }

    @Test
    public void verseSheetBookmarksAndMarksLastRead() throws Exception {
        QuranVerseActivity activity = openSurah(1);
        // Tapping a verse row opens its action sheet as a dialog. getLatestDialog returns the one
        // just shown.
        row(activity, 2).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet shows the verse number with a leading space. The bookmark label offers to
        // save, because verse 3 has no bookmark yet.
        assertEquals(" Ayat 3", text(sheet.getWindow().getDecorView(), R.id.tv_bookmark_dialog_2));
        assertEquals(app.getString(R.string.save_verse_bookmark), text(sheet.getWindow().getDecorView(), R.id.tv_bookmark_verse));
        sheet.findViewById(R.id.bt_bookmark_verse).performClick();
        // The bookmark is written and the toast is posted from the button's handler, so the looper
        // is idled before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.quran_bookmark_marked), ShadowToast.getTextOfLatestToast());
        // Exactly one provider row for surah 1, verse 3 shows that the tap added a bookmark and
        // did not add it twice.
        try (Cursor c = app.getContentResolver().query(QuranProvider.CONTENT_URI, null,
                "quranbookmark_sura_id=? AND quranbookmark_verse=?", new String[]{"1", "3"}, null)) {
            assertEquals(1, c.getCount());
        }
        // A fresh row view now shows the bookmark icon, so the adapter picked up the new bookmark.
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.iv_quran_verse_bookmark).getVisibility());

        row(activity, 2).performClick();
        sheet = ShadowDialog.getLatestDialog();
        // Opened again on the same verse, the sheet now offers removal. This shows the label
        // depends on whether a bookmark exists.
        assertEquals(app.getString(R.string.remove_verse_bookmark), text(sheet.getWindow().getDecorView(), R.id.tv_bookmark_verse));
        sheet.findViewById(R.id.bt_last_read).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Last read is kept as two ints in LastReadStore. Verse 3 of surah 1 gives 1 and 3.
        assertEquals(1, LastReadStore.getInstance().getInt(app, "LAST_READ_SURAH"));
        assertEquals(3, LastReadStore.getInstance().getInt(app, "LAST_READ_VERSE"));
        // The last-read bar is shown on the marked verse's row.
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.view_last_read_bar).getVisibility());

        // the same sheet takes the bookmark off again
        row(activity, 2).performClick();
        // The same bookmark button now removes the bookmark. The toast changes to the unmarked
        // text and the row's icon is hidden with GONE.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_bookmark_verse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.quran_bookmark_unmarked), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.iv_quran_verse_bookmark).getVisibility());
    }

    @Test
    public void bookmarkListOpensTheSavedVerse() throws Exception {
        // Inserting a bookmark straight into the provider, with surah 67, verse 20 and a
        // timestamp, sets up the list without going through the verse screen.
        ContentValues bookmark = new ContentValues();
        bookmark.put("quranbookmark_sura_id", 67);
        bookmark.put("quranbookmark_verse", 20);
        bookmark.put("quranbookmark_timestamp", 1L);
        app.getContentResolver().insert(QuranProvider.CONTENT_URI, bookmark);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getBottomNavigation().setSelectedItemId(R.id.alquran);
        // The bookmark menu item is on the Quran tab, so that tab is selected first.
        shadowOf(main).clickMenuItem(R.id.menu_quran_bookmark);
        Intent toBookmarks = shadowOf(main).getNextStartedActivity();
        QuranBookmarkV3Activity bookmarks = Robolectric.buildActivity(QuranBookmarkV3Activity.class, toBookmarks).setup().get();
        ListView list = bookmarks.findViewById(R.id.lv_quran_bookmark_v3);
        // Exactly one row shows that the list reads the provider's bookmarks and that this test
        // starts with none of its own.
        assertEquals(1, list.getAdapter().getCount());
        View saved = list.getAdapter().getView(0, null, list);
        // The row joins the surah's Latin name with its meaning in parentheses and shows the verse
        // as "Ayat 20".
        assertEquals("Al-Mulk (Kerajaan)", text(saved, R.id.latin_surah));
        assertEquals("Ayat 20", text(saved, R.id.latin_surah_info));

        saved.performClick();
        Intent toVerse = shadowOf(bookmarks).getNextStartedActivity();
        // The surah and verse are passed as string extras, so the values compared here are "67"
        // and "20" and not ints.
        assertEquals("67", toVerse.getStringExtra("extra_surah"));
        assertEquals("20", toVerse.getStringExtra("extra_verse"));
        QuranVerseActivity verse = open(toVerse);
        assertEquals("Al-Mulk", verse.getSupportActionBar().getTitle().toString());
        // the Bismillah header row, then the 30 verses; verse 20 is at the top
        ListView verses = verse.findViewById(R.id.lv_quran_verse);
        // Surah 67 has 30 verses plus a Bismillah header row, giving 31 rows. Because row 0 is the
        // header, verse n sits at position n.
        assertEquals(31, verses.getAdapter().getCount());
        // Verse 20 is therefore position 20 at the top of the list, which open() makes sure of by
        // idling the looper.
        assertEquals(20, verses.getFirstVisiblePosition());
    }

    @Test
    public void bookmarksOfAnOlderDatabaseAreKeptAndOneIsRemovedById() throws Exception {
        // the bookmarks table of a version 3 database
        app.getDatabasePath("quran.db").getParentFile().mkdirs();
        // The old file is made under the app's database path before the provider opens it, so the
        // provider upgrades this file and does not create a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("quran.db"), null);
        // This version 3 table stores surah and verse as TEXT and has no timestamp column.
        old.execSQL("CREATE TABLE quranbookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " quranbookmark_sura_id TEXT NOT NULL, quranbookmark_verse TEXT NOT NULL)");
        // AUTOINCREMENT gives the first inserted row, surah 2 verse 255, the _id 1, and gives
        // surah 67 verse 20 the _id 2.
        old.execSQL("INSERT INTO quranbookmarks (quranbookmark_sura_id, quranbookmark_verse) VALUES ('2', '255'), ('67', '20')");
        old.setVersion(3);
        old.close();
        // Both old rows are still returned after the provider opens and upgrades the version 3
        // database.
        try (Cursor c = app.getContentResolver().query(QuranProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(2, c.getCount());
        }

        // A one-element array lets the anonymous observer set a flag that the test reads
        // afterwards.
        boolean[] told = {false};
        // With notifyForDescendants set to true, a change on a child URI such as CONTENT_URI/1
        // also reaches an observer registered on the base URI.
        app.getContentResolver().registerContentObserver(QuranProvider.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                told[0] = true;
            }
        });
        // Deleting by appended id 1 removes only the surah 2 row and reports one deleted row.
        assertEquals(1, app.getContentResolver().delete(ContentUris.withAppendedId(QuranProvider.CONTENT_URI, 1), null, null));
        // The flag is read right after the delete, with no looper idling, so the provider's
        // notification must already have arrived.
        assertTrue(told[0]);
        try (Cursor c = app.getContentResolver().query(QuranProvider.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            // The one row left is the surah 67 bookmark. This confirms that the id chose the row
            // and not its position in the list.
            assertEquals("67", c.getString(c.getColumnIndexOrThrow("quranbookmark_sura_id")));
        }
    }

    @Test
    public void gotoVerseJumpsWithinTheSurah() throws Exception {
        QuranVerseActivity activity = openSurah(67);
        // Each go-to-verse tap opens a new dialog, so ShadowDialog.getLatestDialog is read again
        // after each menu click.
        ListView verses = activity.findViewById(R.id.lv_quran_verse);
        shadowOf(activity).clickMenuItem(R.id.toolbar_menu_goto_verse);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The prompt gives the range 1 to 30, taken from the verse count of surah 67.
        assertEquals("Masukkan nomor ayat diantara 1-30", text(dialog.getWindow().getDecorView(), R.id.tv_goto_verse_desc));
        ((TextView) dialog.findViewById(R.id.et_goto_verse)).setText("12");
        dialog.findViewById(R.id.bt_goto_verse_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In this surah row 0 is the header, so entering 12 puts position 12, verse 12, at the
        // top.
        assertEquals(12, verses.getFirstVisiblePosition());

        // past the surah's end: the last verse
        shadowOf(activity).clickMenuItem(R.id.toolbar_menu_goto_verse);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_goto_verse)).setText("40");
        dialog.findViewById(R.id.bt_goto_verse_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Entering 40 is past verse 30, so the list goes to the last verse. That verse is the last
        // row, position 30, and is checked as the last visible position, because the last row
        // cannot be scrolled to the top.
        assertEquals(30, verses.getLastVisiblePosition());
    }
}
