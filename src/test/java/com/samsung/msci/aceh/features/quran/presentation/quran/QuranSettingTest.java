/*
 * Walks the full settings round trip: it opens a surah in the reader, goes from its menu to the
 * settings screen, changes the translation switch, the text size and the reciter, then returns and
 * checks the reader. setUp downloads the database first, so the surah list and verses exist. The
 * private pick helper works each choice dialog by its fragment tag and checks that the dialog
 * closed.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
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

import stubs.StubServer;

/** Job 8: the Quran settings (switches, text size, reciter) and how the reader follows them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceStorage.class)
public class QuranSettingTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = QuranTestSupport.startServer();
        app = ApplicationProvider.getApplicationContext();
        // The worker's result is not checked here; the tests only need the database file it leaves
        // behind.
        QuranTestSupport.downloadDatabase(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void settingsChangeWhatTheReaderShows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getBottomNavigation().setSelectedItemId(R.id.alquran);
        ListView surahs = main.findViewById(R.id.lv_quran_sura);
        QuranTestSupport.waitFor(() -> surahs.getAdapter() != null);
        // getView with a null convertView builds a fresh row for surah 1, and clicking its layout
        // starts the reader.
        surahs.getAdapter().getView(0, null, surahs).findViewById(R.id.rl_quran_selected_layout).performClick();
        // The reader is built from the intent the list click started, so it gets the same extras a
        // device would pass.
        ActivityController<QuranVerseActivity> reader =
                Robolectric.buildActivity(QuranVerseActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Idling the main looper lets the reader's queued work fill its views before the menu is
        // used.
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(reader.get()).clickMenuItem(R.id.toolbar_menu_open_setting);
        Intent toSettings = shadowOf(reader.get()).getNextStartedActivity();
        // Stopping the reader as a device would when settings cover it lets the later start and
        // resume show how it picks up the changed settings.
        reader.pause().stop();
        QuranMainSettingActivity settings = Robolectric.buildActivity(QuranMainSettingActivity.class, toSettings).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = settings.findViewById(R.id.fg_quran_main_setting);
        // These three subtitles are the defaults before any change.
        assertEquals("Bahasa Indonesia", text(page, R.id.tv_customlist_sub_title_language));
        assertEquals("Normal", text(page, R.id.tv_customlist_sub_title_textsize));
        assertEquals("Mishary Rashid Alafasy", text(page, R.id.tv_customlist_sub_title_reciters));
        CompoundButton translation = page.findViewById(R.id.switch_quran_translation);
        assertTrue(translation.isChecked());
        // The switch is turned off here and checked again at the end, after the two dialogs, so it
        // must keep its state across them.
        translation.setChecked(false);

        page.findViewById(R.id.ll_quran_textsize).performClick();
        // Position 2 in the text-size list must be labelled "Besar", and pick asserts that before
        // it clicks.
        pick(settings, "QURAN_ITEM_SETTING_TEXT_SIZE", 2, "Besar");
        assertEquals("Besar", text(page, R.id.tv_customlist_sub_title_textsize));
        page.findViewById(R.id.ll_quran_reciters).performClick();
        pick(settings, "QURAN_ITEM_SETTING_RECITERS", 1, "Abdurrahman As-Sudais");
        assertEquals("Abdurrahman As-Sudais", text(page, R.id.tv_customlist_sub_title_reciters));
        assertFalse(((CompoundButton) page.findViewById(R.id.switch_quran_translation)).isChecked());

        // back in the reader: no translation, and Arabic at twice the large size (22sp)
        reader.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ListView verses = reader.get().findViewById(R.id.lv_quran_verse);
        View row = verses.getAdapter().getView(0, null, verses);
        assertEquals(View.GONE, row.findViewById(R.id.tv_quran_verse_translation).getVisibility());
        // getTextSize returns pixels, and the tolerance allows for float rounding.
        assertEquals(44f, ((TextView) row.findViewById(R.id.iv_quran_verse_arabic)).getTextSize(), 0.01f);
        // a surah opened now names the chosen reciter
        QuranVerseActivity next = Robolectric.buildActivity(QuranVerseActivity.class, reader.getIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Abdurrahman As-Sudais", ((TextView) next.findViewById(R.id.tv_murottal_verse_qory)).getText().toString());
    }

    /** Taps the row at position in the dialog shown under tag; the dialog closes itself. */
    private static void pick(QuranMainSettingActivity settings, String tag, int position, String label) {
        // The click that opened the dialog only queued the fragment transaction, so the looper
        // must run before the tag lookup can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(tag);
        // requireView throws if the dialog's view was never created.
        ListView list = dialog.requireView().findViewById(R.id.lv_quran_setting);
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(label, text(row, R.id.tv_quran_setting_item));
        // Clicking the row saves the choice, and the dialog dismisses itself.
        row.performClick();
        // Dismissing is also queued, so the looper runs again before the fragment is checked for
        // absence.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(settings.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /**
     * This throws ClassCastException if the id is not a TextView, or NullPointerException if the
     * id is absent under parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
