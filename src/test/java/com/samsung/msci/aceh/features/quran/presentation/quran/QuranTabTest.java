/*
 * Covers the Quran tab of MainActivity: tab switching after recreation, the surah list and its
 * partner button, surah search, and the last-read card. setUp starts the server and runs the
 * database worker, so the tab's list can load. openQuranTab selects the tab and waits until the
 * surah ListView has an adapter. The search helper sets the query and filters it again so the
 * results arrive after the fragment's listener is set. Started activities are read back from the
 * shadow of the context that launched them.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.quran.QuranSearchFragment;
import app.quran.audio.LastReadStore;
import stubs.StubServer;

/** Jobs 2, 3 and 7: the surah list, the surah search and the last-read card of the Quran tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceStorage.class)
public class QuranTabTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = QuranTestSupport.startServer();
        app = ApplicationProvider.getApplicationContext();
        // The database must exist before any test opens the tab, or the tab would start its own
        // download job.
        QuranTestSupport.downloadDatabase(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity openQuranTab() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getBottomNavigation().setSelectedItemId(R.id.alquran);
        // The adapter is set only after the surahs load through the main looper, so waitFor keeps
        // idling it until the list is ready.
        QuranTestSupport.waitFor(() -> ((ListView) main.findViewById(R.id.lv_quran_sura)).getAdapter() != null);
        return main;
    }

    /** Re-created, as on a rotation, the main screen still hides the Quran tab for the prayer tab. */
    @Test
    public void tabsStillSwitchAfterTheScreenIsRecreated() {
        // The controller is kept, not just the activity, because recreate() is called on it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().getBottomNavigation().setSelectedItemId(R.id.alquran);
        // recreate() rebuilds the activity, and the fragment manager restores the tab fragments,
        // so the tag lookup below finds the restored Quran fragment.
        MainActivity again = screen.recreate().get();
        again.getBottomNavigation().setSelectedItemId(R.id.sholat);
        assertTrue(again.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_QURAN).isHidden());
    }

    @Test
    public void surahListOpensASurahAndThePartnerPage() throws Exception {
        MainActivity main = openQuranTab();
        ListView list = main.findViewById(R.id.lv_quran_sura);
        // There are 114 rows, one for each surah.
        assertEquals(114, list.getAdapter().getCount());
        // Rows are zero-based and surahs one-based, so position 1 is surah 2, Al-Baqarah, and the
        // intent checked below carries 2.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Al-Baqarah (Sapi Betina)", text(row, R.id.latin_surah));
        assertEquals("Madaniyah \u2022 286 Ayat", text(row, R.id.latin_surah_info));
        // Nothing has been saved to LastReadStore in this test, so the last-read card stays
        // hidden.
        assertEquals(View.GONE, main.findViewById(R.id.cv_last_read).getVisibility());

        row.findViewById(R.id.rl_quran_selected_layout).performClick();
        Intent verse = shadowOf(main).getNextStartedActivity();
        assertEquals(QuranVerseActivity.class.getName(), verse.getComponent().getClassName());
        assertEquals(2, verse.getIntExtra("quran_surah", 0));

        // The partner button opens a fixed page through an ACTION_VIEW intent.
        main.findViewById(R.id.btn_quran_partner).performClick();
        Intent partner = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, partner.getAction());
        assertEquals(Uri.parse("https://service.example/links/quranbelajar"), partner.getData());
    }

    @Test
    public void searchMatchesLatinNamesAndOpensTheHit() throws Exception {
        MainActivity main = openQuranTab();
        shadowOf(main).clickMenuItem(R.id.menu_quran_search);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Opening search hides the bottom navigation, and closing it after a hit restores it.
        assertEquals(View.GONE, main.getBottomNavigation().getVisibility());
        QuranSearchFragment search = (QuranSearchFragment) main.getSupportFragmentManager()
                .findFragmentByTag("SEARCH_V3_FRAGMENT");
        SearchView searchView = search.requireView().findViewById(R.id.search_view_v3);
        TextView count = search.requireView().findViewById(R.id.tv_search_result_count);
        ListView results = search.requireView().findViewById(R.id.list_view_v3);

        // A query that matches no name shows "0 hasil", while a query with hits shows only
        // "Hasil".
        search("zzz", searchView, results);
        assertEquals("0 hasil", count.getText().toString());
        // Matching ignores case: "FAL" finds 2 surahs, with Al-Anfal in first place.
        search("FAL", searchView, results);
        assertEquals("Hasil", count.getText().toString());
        ListAdapter adapter = results.getAdapter();
        assertEquals(2, adapter.getCount());
        TextView first = (TextView) adapter.getView(0, null, results);
        assertEquals("Al-Anfal (Rampasan Perang)", first.getText().toString());
        Spanned shown = (Spanned) first.getText();
        ForegroundColorSpan[] highlight = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, highlight.length);
        // In "Al-Anfal (Rampasan Perang)" the letters "fal" start at index 5 (A0 l1 -2 A3 n4 f5),
        // and the span end is exclusive, so the end is 5 + 3 = 8.
        assertEquals(5, shown.getSpanStart(highlight[0]));
        assertEquals(8, shown.getSpanEnd(highlight[0]));

        first.performClick();
        // The hit is started through the application context, so it is read from the application's
        // shadow and not the activity's.
        Intent verse = shadowOf(app).getNextStartedActivity();
        assertEquals(QuranVerseActivity.class.getName(), verse.getComponent().getClassName());
        // Al-Anfal is surah 8.
        assertEquals(8, verse.getIntExtra("quran_surah", 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the hit opens, the search fragment is removed, which needs the looper idled first.
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("SEARCH_V3_FRAGMENT"));
        assertEquals(View.VISIBLE, main.getBottomNavigation().getVisibility());
    }

    @Test
    public void lastReadCardOpensTheSavedVerse() throws Exception {
        // Both keys are stored before the tab opens, because the card reads them when the tab
        // loads.
        LastReadStore.getInstance().putInt(app, "LAST_READ_SURAH", 2);
        LastReadStore.getInstance().putInt(app, "LAST_READ_VERSE", 5);
        MainActivity main = openQuranTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_last_read).getVisibility());
        // The surah text ends with a bullet separator that is followed by a space, and the verse
        // goes in its own TextView.
        assertEquals("Al-Baqarah \u2022 ", text(main.findViewById(R.id.cv_last_read), R.id.tv_last_read_surah));
        assertEquals("Ayat 5", text(main.findViewById(R.id.cv_last_read), R.id.tv_last_read_verse));

        main.findViewById(R.id.tv_open_last_read).performClick();
        Intent verse = shadowOf(main).getNextStartedActivity();
        assertNotNull(verse);
        // This intent carries the surah and verse as String extras, while the surah list passes an
        // int under "quran_surah".
        assertEquals("2", verse.getStringExtra("extra_surah"));
        assertEquals("5", verse.getStringExtra("extra_verse"));
        assertTrue(verse.getComponent().getClassName().endsWith("QuranVerseActivity"));
    }

    /**
     * Robolectric's Filter publishes at once, before the fragment has set its result listener;
     * filtering the query again gives the order of a device, where results come later.
     */
    private static void search(String query, SearchView searchView, ListView results) {
        // Passing false sets the text without submitting the query.
        searchView.setQuery(query, false);
        ((Filterable) results.getAdapter()).getFilter().filter(query);
        // The filter publishes through the main looper, so idling it applies the results before
        // the caller reads the count and the list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
