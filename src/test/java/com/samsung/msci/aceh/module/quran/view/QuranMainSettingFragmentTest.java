/*
 * Each test prepares the module, builds the settings activity and idles the main looper. tap
 * clicks a row, waits for the activity it starts and takes that intent. The guide tests read the
 * stub route's download counter to check that the page is fetched once and then reused. They also
 * put a plain file where the guide folder goes to force the write error. Rows inside the language
 * and storage dialogs are found through the dialog's tag and clicked.
 */
package com.samsung.msci.aceh.module.quran.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.samsung.msci.aceh.module.quran.OldQuranTestSupport;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;
import com.samsung.msci.aceh.module.quran.utility.PreferenceUtility;
import com.samsung.msci.aceh.module.quran.utility.ReadFileUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.OldQuranRoutes;

/** The settings screen's rows with no newer twin: guide pages, language, storage, about. */
@RunWith(RobolectricTestRunner.class)
public class QuranMainSettingFragmentTest {
    private QuranMainSettingActivity activity;

    @Before
    public void setUp() throws Exception {
        OldQuranTestSupport.prepare(androidx.test.core.app.ApplicationProvider.getApplicationContext());
        activity = Robolectric.buildActivity(QuranMainSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits with peek, which leaves the intent in place, then takes it with get, so a later tap
     * sees only the intent its own click started.
     */
    private Intent tap(int row) throws Exception {
        activity.findViewById(row).performClick();
        OldQuranTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tajwidGuideIsDownloadedOnceThenShown() throws Exception {
        // Baseline for the stub route's counter; it must rise after the first tap and stay the
        // same after the second.
        int served = OldQuranRoutes.guideDownloads;
        Intent guide = tap(R.id.ll_quran_menu_tajwid_color);

        String page = guide.getStringExtra("putExtraKey");
        // The page is stored under tajwid/ID/id as id.html, below the module's storage path.
        assertTrue(page, new File(page).getPath().endsWith("/Salaam/.quran/tajwid/ID/id/id.html"));
        // The saved file is read through decryptFileToString, which must yield the guide text.
        assertTrue(ReadFileUtility.decryptFileToString(page).contains("Warna tajwid"));
        assertTrue(OldQuranRoutes.guideDownloads > served);
        served = OldQuranRoutes.guideDownloads;
        // the second tap finds the page where the first one put it
        assertEquals(new File(page), new File(tap(R.id.ll_quran_menu_tajwid_color).getStringExtra("putExtraKey")));
        assertEquals(served, OldQuranRoutes.guideDownloads);

        // The viewer is built from the first tap's intent; its web view is expected to load the
        // bundled asset URL.
        QuranImageAboutActivity shown = Robolectric.buildActivity(QuranImageAboutActivity.class, guide).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown.getString(R.string.quran_more_menu_tajweed_subtitle), shown.getTvQuranTitle().getText().toString());
        QuranImageAboutFragment fragment = (QuranImageAboutFragment) shown.getSupportFragmentManager().getFragments().get(0);
        assertEquals("file:///android_asset/setting/tajwid.html", shadowOf(fragment.getWebview()).getLastLoadedUrl());
    }

    @Test
    public void aGuidePageThatCannotBeWrittenShowsAnErrorAndOpensNothing() throws Exception {
        // a plain file stands where the guide's folder goes, so the page cannot be saved
        File folder = new File(CommonUtility.getStoragePath(activity) + "/Salaam/.quran/tajwid/ID/id");
        folder.getParentFile().mkdirs();
        // createNewFile returns true only if nothing was at that path, so this also proves the
        // blocking file was created by this test.
        assertTrue(folder.createNewFile());

        activity.findViewById(R.id.ll_quran_menu_tajwid_color).performClick();
        // Waits for either result, so an activity started by mistake ends the wait at once instead
        // of after the 30-second timeout.
        OldQuranTestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null
                || shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(activity.getString(R.string.quran_download_error_write_file), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Renders a fresh row view from the dialog list's adapter; clicking it reaches whatever
     * listener the adapter's getView attaches.
     */
    private View row(String dialogTag, int position) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        ListView list = dialog.getDialog().findViewById(R.id.lv_quran_setting);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void languageRowSavesTheChoiceAndAsksForANewAvailabilityCheck() {
        // Set to true first so the test can see the language change reset it to false.
        PreferenceUtility.getInstance().saveData(activity, "aceh_quran_availability_check", true);
        TextView subtitle = activity.findViewById(R.id.tv_customlist_sub_title_language);
        assertEquals("Bahasa Indonesia", subtitle.getText().toString());

        activity.findViewById(R.id.ll_quran_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 in the language list is English, stored as "en".
        row("QURAN_ITEM_SETTING_LANG", 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("en", PreferenceUtility.getInstance().loadDataString(activity, "setting_language"));
        assertFalse(PreferenceUtility.getInstance().loadDataBoolean(activity, "aceh_quran_availability_check"));
        assertEquals("English", subtitle.getText().toString());
    }

    @Test
    public void savingRowStoresTheChosenStorage() {
        activity.findViewById(R.id.ll_quran_audio_saving).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 in the storage list is the external option; its string is both saved and
        // shown as the subtitle.
        row("QURAN_ITEM_SETTING_SAVING", 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String external = activity.getString(R.string.quran_audio_saving_external);
        assertEquals(external, PreferenceUtility.getInstance().loadDataString(activity, "setting_saving"));
        assertEquals(external, ((TextView) activity.findViewById(R.id.tv_quran_audio_saving_subtitle)).getText().toString());
    }

    @Test
    public void aboutRowOpensTheAboutText() throws Exception {
        // The about intent is replayed into QuranMainAboutActivity, whose text view must show the
        // about string.
        Intent about = tap(R.id.ll_quran_menu_about);
        QuranMainAboutActivity shown = Robolectric.buildActivity(QuranMainAboutActivity.class, about).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown.getString(R.string.quran_about_text),
                ((TextView) shown.findViewById(R.id.tv_quran_main_about)).getText().toString());
    }
}
