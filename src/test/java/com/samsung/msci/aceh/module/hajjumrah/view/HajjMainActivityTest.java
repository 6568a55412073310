/*
 * Tests which screen the Hajj home shows and how the first-run download behaves. The home shows
 * the first-run fragment until the content has been downloaded and its folder exists, and the trip
 * fragment after that. Off Wi-Fi, the download asks first; once accepted, it shows progress,
 * imports the trips and guides, and switches to the trips. A failed download shows a connection
 * error toast and stays on the first-run screen.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.module.hajjumrah.OldHajjTestSupport;
import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.database.HajjDatabaseHelper;
import com.samsung.msci.aceh.module.hajjumrah.utility.DownloadUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.HajjCardUtility;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.CustomProgressDialog;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.NotifDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.util.CommonPrefs;

/** The Hajj home: the first-run screen until the content is downloaded and imported, then the tabs. */
@RunWith(RobolectricTestRunner.class)
public class HajjMainActivityTest {
    /**
     * Set again in each setUp, because Robolectric gives each test a new application.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // prepare resets the module's database and content singletons, so each test starts with no
        // downloaded content.
        OldHajjTestSupport.prepare(app);
    }

    /**
     * Reads the fragment now in the home's container, which is either the first-run fragment or
     * the trip fragment.
     */
    private static Fragment shown(HajjMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_hajj_main_activity);
    }

    /**
     * Each call builds a new home activity, so the choice of screen is made again from the current
     * download flag and folder.
     */
    private static Fragment home() {
        return shown(Robolectric.buildActivity(HajjMainActivity.class).setup().get());
    }

    @Test
    public void homeShowsTheFirstRunScreenUntilTheContentIsThere() {
        // With no download flag and no content folder, the home shows the first-run fragment.
        assertTrue(home() instanceof HajjFirstFragment);

        // marked as downloaded but the content folder is gone: first run again, mark cleared
        DownloadUtility.setAlreadyDownload(app, true);
        // The flag alone is not enough. With the folder missing, the home shows the first-run
        // fragment and clears the flag, as the next line checks.
        assertTrue(home() instanceof HajjFirstFragment);
        assertFalse(DownloadUtility.isAlreadyDownloadHajj(app));

        DownloadUtility.setAlreadyDownload(app, true);
        // mkdirs returns true only if it made the folder, so this also proves the folder was not
        // there before.
        assertTrue(DownloadUtility.getHajjAssetPath("").mkdirs());
        assertTrue(home() instanceof HajjTripFragment);
    }

    @Test
    public void offWifiTheDownloadIsAskedForThenImportedWithProgress() throws Exception {
        // Wi-Fi is off, so tapping the download button asks before downloading.
        OldHajjTestSupport.setWifi(app, false);
        HajjMainActivity activity = Robolectric.buildActivity(HajjMainActivity.class).setup().get();

        activity.findViewById(R.id.bt_viewcontainer_centerbutton).performClick();
        OldHajjTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NotifDialog);
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.notif_text),
                ((TextView) question.findViewById(R.id.tvLoginError)).getText().toString());
        // Button 2 of the question dialog accepts the download. The wait ends only when the trips
        // are shown, after the download and import finish.
        question.findViewById(R.id.rtv_button_2).performClick();
        OldHajjTestSupport.waitUntil(() -> shown(activity) instanceof HajjTripFragment);

        assertEquals(activity.getString(R.string.unduh_berhasil), ShadowToast.getTextOfLatestToast());
        CustomProgressDialog progress = null;
        // The progress dialog is looked up among every dialog shown, because the question dialog
        // was shown too. The last CustomProgressDialog found is the one kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomProgressDialog) progress = (CustomProgressDialog) dialog;
        }
        // The progress dialog reached 100% and was then dismissed.
        assertEquals("100%", progress.getTvProgressPercentage().getText().toString());
        assertFalse(progress.isShowing());
        try (Cursor trips = app.getContentResolver().query(HajjDatabaseHelper.HAJJ_TRIPJOIN_CONTENT_URI, null, null, null, null);
             Cursor guides = app.getContentResolver().query(HajjDatabaseHelper.HAJJ_JOIN_CONTENT_URI, null, "cat_group=?", new String[]{"100"}, null)) {
            // The import gave two trip join rows and two guide rows for group 100.
            assertEquals(2, trips.getCount());
            assertEquals(2, guides.getCount());
        }
        // A card's detail URL is built from the module's root path, the pages folder and the card
        // id.
        assertEquals(DownloadUtility.getRootPath() + "/.hajjomra/pages/ihram.html",
                HajjCardUtility.getCardById(app, "ihram").getDetailUrl());
    }

    @Test
    public void aFailedDownloadSaysWhyAndKeepsTheFirstRunScreen() throws Exception {
        OldHajjTestSupport.setWifi(app, true);
        // Pointing the CDN setting at a path under the server origin makes the download fail, so
        // the error path runs.
        CommonPrefs.getInstance().putString(app, "SP_KEY_URL_BASED_CDN", OldHajjTestSupport.server().origin() + "/nowhere.example/");
        HajjMainActivity activity = Robolectric.buildActivity(HajjMainActivity.class).setup().get();

        activity.findViewById(R.id.bt_viewcontainer_centerbutton).performClick();
        // The wait ends when any toast appears, and the next line checks that it is the connection
        // error.
        OldHajjTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.hajj_download_error_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof HajjFirstFragment);
        // After the failure the home stays on the first-run screen, and its download button is
        // still visible so the user can try again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hajj_button_unduh).getVisibility());
    }
}
