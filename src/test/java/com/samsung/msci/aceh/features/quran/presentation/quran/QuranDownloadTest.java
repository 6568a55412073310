/*
 * Checks the first download of the Quran database, done by the unique "get_db_v3" WorkManager job,
 * against the server set up by QuranTestSupport. Each test gets a fresh server and a WorkManager
 * with a synchronous executor in setUp, and tearDown stops that server. The first test drives the
 * tab from the job's creation to the unpacked database file, the toast and the saved timestamp.
 * The second runs the worker directly over a half-written zip. The third stops the server first
 * and checks the retry dialog.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.Button;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import app.common.util.CommonPrefs;
import repository.SurahRepository;
import stubs.StubServer;


/** Job 1: the Quran tab fetches the database from the server through the get_db_v3 job. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceStorage.class)

public class QuranDownloadTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Besides starting the server, this stores its origin in CommonPrefs and sets up the test
        // WorkManager, so it must run before any activity is built.
        server = QuranTestSupport.startServer();
        app = ApplicationProvider.getApplicationContext();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstOpenDownloadsAndUnpacksTheDatabase() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getBottomNavigation().setSelectedItemId(R.id.alquran);
        View card = main.findViewById(R.id.ll_download_progress);
        // the server's answer names the zip, and the job waits for the network
        QuranTestSupport.waitFor(() -> !works().isEmpty());
        assertEquals(View.VISIBLE, card.getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.tv_downloading_progress)).getText().toString().startsWith("Mengunduh"));

        // The job stays blocked on its network constraint until the test driver releases it by id;
        // index 0 is safe because the wait above proved the list is not empty.
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(works().get(0).getId());
        QuranTestSupport.waitFor(() -> card.getVisibility() == View.GONE);
        // The job leaves the unpacked quranv3.db in the files directory.
        assertTrue(new File(app.getFilesDir(), "quranv3.db").exists());
        assertEquals(app.getString(R.string.download_quran_success), ShadowToast.getTextOfLatestToast());
        // This equals the db_timestamp that QuranTestSupport.downloadDatabase passes, so the
        // first-open flow must store the same value once the unpack succeeds.
        assertEquals(1718236800000L, CommonPrefs.getInstance().getLong(app, "SP_QURAN_DB_TIMESTAMP"));
    }

    @Test
    public void cutDownloadResumesWhereItStopped() throws Exception {
        byte[] zip;
        // The complete zip is read straight from the running server, so the test can cut it to any
        // length.
        try (InputStream in = new URL(server.origin() + "/cdn.service.example/1.0/quran/quranv3.zip").openStream()) {
            zip = in.readAllBytes();
        }
        // Integer division keeps the first half: a 1001-byte zip leaves 500 bytes at the worker's
        // target path, so it starts with a partial file to continue.
        Files.write(new File(app.getFilesDir(), "quranv3.zip").toPath(), Arrays.copyOf(zip, zip.length / 2));

        // The worker runs in the test thread, and the result is compared by equality with a plain
        // success.
        assertEquals(ListenableWorker.Result.success(), QuranTestSupport.downloadDatabase(app));
        // Surah 1 has 7 verses, so this count can only come from a database that unpacked from the
        // rejoined zip.
        assertEquals(7, new SurahRepository(app).getVersesBySurah(1).size());
    }

    @Test
    public void unreachableServerOffersRetry() throws Exception {
        // The server is stopped before the tab opens, so the tab's first request fails and the
        // error dialog appears instead of the download card.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getBottomNavigation().setSelectedItemId(R.id.alquran);
        QuranTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.download_dialog_server_error),
                ((TextView) dialog.findViewById(R.id.tv_dialog_desc)).getText().toString());
        assertEquals("Coba Lagi", ((Button) dialog.findViewById(R.id.button_continue)).getText().toString());
        // Skipping leaves the Quran tab and selects the prayer tab.
        dialog.findViewById(R.id.button_skip).performClick();
        assertEquals(R.id.sholat, main.getBottomNavigation().getSelectedItemId());
    }

    /**
     * The future is read with a blocking get(), and any checked exception is rethrown as
     * AssertionError, so the BooleanSupplier lambdas passed to waitFor can call this.
     */
    private List<WorkInfo> works() {
        try {
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork("get_db_v3").get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
