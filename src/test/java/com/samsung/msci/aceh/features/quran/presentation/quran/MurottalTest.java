/*
 * Runs the murottal flow end to end under Robolectric with ShadowDeviceStorage. A surah is tapped
 * on the Quran tab and its verse screen is built; the play button then downloads the reciter's zip
 * from the stub server, unpacks it into per-verse files, and plays them through MurottalService.
 * AsyncTask work is held in tasks until runTasks runs it, and idle passes every service intent the
 * app sends to a single ServiceController, so each test decides when downloads and service
 * commands happen. setUp maps the bytes of every served mp3 to a name, and a file-descriptor
 * transform records those names in played, so the tests can assert which verse files reached the
 * player.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;
import com.samsung.msci.aceh.features.quran.presentation.service.MurottalService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.dialog.UnzipProgressDialog;
import app.quran.audio.AudioFiles;
import app.quran.audio.LastReadStore;
import app.quran.player.AudioPlayer;
import stubs.StubServer;

/** Jobs 7 and 8: a surah's recitation downloaded, unpacked and played; its service; calls; reciter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceStorage.class)
public class MurottalTest {

    private StubServer server;
    private Application app;
    /** The download and unpack tasks, run when the test says so (so a cancel can come first). */
    private final List<Runnable> tasks = new ArrayList<>();
    /** What each served file is, by its bytes: "reciter/surah/N.mp3". */
    private final Map<ByteBuffer, String> served = new HashMap<>();
    /** The files MediaPlayer was handed, in order. */
    private final List<String> played = new ArrayList<>();
    /**
     * The single controller for the running service. It is null when no service is running and is
     * reset once the service stops itself.
     */
    private ServiceController<MurottalService> service;
    /**
     * Incremented on every start command, so each command gets a new startId.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        server = QuranTestSupport.startServer();
        app = ApplicationProvider.getApplicationContext();
        QuranTestSupport.downloadDatabase(app);
        // Both the app's files directory and shared storage report 50,000 free and available
        // blocks out of 100,000.
        ShadowStatFs.registerStats(app.getFilesDir(), 100_000, 50_000, 50_000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        // AudioPlayer is used through static calls, so its player and counter are reset before
        // each test.
        AudioPlayer.stop();
        AudioPlayer.setCounter(0);
        // AsyncTask submissions are queued here instead of running, which lets a test cancel
        // before any download starts.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        for (String reciter : new String[]{"alafasy", "sudais"}) {
            // Entries are keyed by content, because the player is given a file descriptor rather
            // than a name. Each known file lasts 10,000 ms with no preparation delay.
            zipEntries(reciter, 112).forEach((name, bytes) -> {
                served.put(ByteBuffer.wrap(bytes), reciter + "/112/" + name);
                // media info for those files only: anything else fails to play
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(reciter + "/112/" + name),
                        new ShadowMediaPlayer.MediaInfo(10_000, 0));
            });
        }
        // Reads the descriptor from its offset to the end and looks up those bytes. A file that is
        // not served is named unknown, has no media info, and so fails to play.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                InputStream in = new FileInputStream(fd);
                in.skip(offset);
                String name = served.getOrDefault(ByteBuffer.wrap(in.readAllBytes()), "unknown");
                played.add(name);
                return name;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @After
    public void tearDown() {
        // Restores the animation scale that open set to 0, and clears the descriptor transform so
        // it does not carry into other tests.
        ValueAnimator.setDurationScale(1f);
        DataSource.reset();
        if (service != null) service.destroy();
        AudioPlayer.stop();
        server.stop();
    }

    /** The zip the stub CDN serves for a reciter's surah, entry by entry. */
    private Map<String, byte[]> zipEntries(String reciter, int surah) throws IOException {
        URL url = new URL(server.origin() + "/cdn.quran-assets.example/3.0/quran/" + reciter + "/"
                + surah + "/mp3/" + surah + ".zip");
        // A TreeMap keeps the entries in name order, which the ordered list 0.mp3 to 4.mp3 in the
        // download test relies on.
        Map<String, byte[]> entries = new TreeMap<>();
        try (ZipInputStream zip = new ZipInputStream(url.openStream())) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.put(e.getName(), zip.readAllBytes());
            }
        }
        return entries;
    }

    /** Taps a surah on the Quran tab; returns the verse screen's intent. */
    private Intent surahIntent(int surah) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getBottomNavigation().setSelectedItemId(R.id.alquran);
        ListView surahs = main.findViewById(R.id.lv_quran_sura);
        QuranTestSupport.waitFor(() -> surahs.getAdapter() != null);
        // Rows are zero-based, so surah 112 is row 111; the click starts the verse screen and its
        // intent is returned.
        surahs.getAdapter().getView(surah - 1, null, surahs).findViewById(R.id.rl_quran_selected_layout).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private QuranVerseActivity open(Intent intent) {
        // animations end at once, so they do not run the clock on while a verse plays
        ValueAnimator.setDurationScale(0f);
        QuranVerseActivity screen = Robolectric.buildActivity(QuranVerseActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /** The play button on a surah without audio: download, unpack, then playback starts. */
    private QuranVerseActivity playFromFab(Intent intent) {
        QuranVerseActivity screen = open(intent);
        click(screen, R.id.fab_murottal_play);
        runTasks();
        return screen;
    }

    /** Runs the main looper, then hands the service intents the app sent to the service. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // A controller is created only for the first intent; later intents go to the same
            // instance until it stops itself, after which the next intent creates a new one.
            if (service == null) service = Robolectric.buildService(MurottalService.class, i).create();
            service.withIntent(i).startCommand(0, ++startId);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
        }
    }

    /** Runs the queued tasks and what they start, failing if they keep starting more. */
    private void runTasks() {
        idle();
        // Each task runs on its own thread and is joined before the looper runs, so a task queued
        // by an earlier task or by a main-thread callback runs next. More than ten runs fails the
        // test.
        for (int run = 0; !tasks.isEmpty(); run++) {
            assertTrue("the download does not settle", run < 10);
            Thread worker = new Thread(tasks.remove(0));
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    private void advance(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /** Lets the playing verse run to its end (each lasts 10 s). */
    private void finishVerse() {
        // Ten seconds matches the duration given to every served file in setUp.
        advance(10_000);
    }

    private void click(QuranVerseActivity screen, int id) {
        View button = screen.findViewById(id);
        // Fails on a disabled control, which performClick would otherwise ignore without an error.
        assertTrue(button.isEnabled());
        button.performClick();
        idle();
    }

    /** A path in the app's folder on the emulated shared storage. */
    private static File stored(String path) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.samsung.msci.aceh/files/" + path);
    }

    private static File audioDir(String reciter, int surah) {
        return stored("Salaam/.quran/audio/" + reciter + "/" + surah);
    }

    private static Dialog downloadDialog() {
        // The first shown dialog that has a download cancel button; get throws if none is shown.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.bt_murottal_download_cancel) != null).findFirst().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadUnpacksTheServedZipIntoPlayableScrambledFiles() throws Exception {
        QuranVerseActivity screen = open(surahIntent(112));
        click(screen, R.id.fab_murottal_play);
        Dialog download = downloadDialog();
        assertTrue(download.isShowing());
        // It reads 0% because no task has run yet.
        assertEquals("0%", text(download, R.id.tv_murottal_download_percentage));

        runTasks();
        assertEquals("100%", text(download, R.id.tv_murottal_download_percentage));
        assertFalse(download.isShowing());
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof UnzipProgressDialog && !d.isShowing()));
        Map<String, byte[]> zip = zipEntries("alafasy", 112);
        assertEquals(Arrays.asList("0.mp3", "1.mp3", "2.mp3", "3.mp3", "4.mp3"), new ArrayList<>(zip.keySet()));
        File dir = audioDir("alafasy", 112);
        for (Map.Entry<String, byte[]> entry : zip.entrySet()) {
            File file = new File(dir, entry.getKey());
            // stored scrambled, read back as served
            assertFalse(Arrays.equals(entry.getValue(), Files.readAllBytes(file.toPath())));
            assertArrayEquals(entry.getValue(), AudioFiles.readBytes(file.getPath()));
        }
        assertEquals(5, dir.list().length);
        // The surah's temp folder remains, but the downloaded zip in it is deleted.
        assertTrue(stored("temp/112").isDirectory());
        assertFalse(stored("temp/112/audio-alafasy.zip").exists());
        // then the surah plays from its Bismillah
        assertEquals(Arrays.asList("alafasy/112/0.mp3"), played);
    }

    @Test
    public void cancelClosesTheDownloadDialogAndFetchesNothing() throws Exception {
        QuranVerseActivity screen = open(surahIntent(112));
        click(screen, R.id.fab_murottal_play);
        Dialog download = downloadDialog();
        // The cancel comes before runTasks, so the queued download task runs only afterwards.
        download.findViewById(R.id.bt_murottal_download_cancel).performClick();
        idle();
        assertFalse(download.isShowing());

        runTasks();
        assertFalse(new File(audioDir("alafasy", 112), "0.mp3").exists());
        assertTrue(played.isEmpty());
    }

    @Test
    public void versesPlayInOrderAndThePlayerBarSteersThem() throws Exception {
        QuranVerseActivity screen = playFromFab(surahIntent(112));
        ListView verses = screen.findViewById(R.id.lv_quran_verse);
        // A short advance lets the player bar appear without ending the first verse.
        advance(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_murottal_player).getVisibility());
        assertEquals("Bismillah", ((TextView) screen.findViewById(R.id.tv_murottal_verse_number)).getText().toString());
        assertEquals(0, verses.getCheckedItemPosition());
        finishVerse();
        assertEquals("Ayat 1", ((TextView) screen.findViewById(R.id.tv_murottal_verse_number)).getText().toString());
        assertEquals(1, verses.getCheckedItemPosition());

        // pause holds the verse, play goes on with it
        click(screen, R.id.ll_iv_quran_play);
        // Two seconds pass while paused, and the player must stay stopped.
        advance(2000);
        assertFalse(AudioPlayer.getPlayer().isPlaying());
        click(screen, R.id.ll_iv_quran_play);
        assertTrue(AudioPlayer.getPlayer().isPlaying());

        // Next plays 2.mp3, and previous goes back to 1.mp3.
        click(screen, R.id.ll_iv_quran_next);
        click(screen, R.id.ll_iv_quran_previous);
        // the verse sheet plays from its verse
        verses.getAdapter().getView(3, null, verses).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_murottal_verse).performClick();
        idle();
        finishVerse();
        finishVerse();
        // The expected list is exactly the order traced above: 0, 1, 2, 1, 3, 4.
        assertEquals(Arrays.asList("alafasy/112/0.mp3", "alafasy/112/1.mp3", "alafasy/112/2.mp3",
                "alafasy/112/1.mp3", "alafasy/112/3.mp3", "alafasy/112/4.mp3"), played);
        // the surah's end stops playback and brings the play button back
        assertNull(AudioPlayer.getPlayer());
        advance(1000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fab_murottal_play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_murottal_player).getVisibility());
    }

    @Test
    public void serviceShowsTheVerseAndFollowsPauseAndStop() throws Exception {
        QuranVerseActivity screen = playFromFab(surahIntent(112));
        assertTrue(MurottalService.isRunning());
        Notification playing = shadowOf(service.get()).getLastForegroundNotification();
        // The title joins the surah name and the current verse with a bullet.
        assertEquals("Al-Ikhlas \u2022 Bismillah", playing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Diputar", playing.extras.getString(Notification.EXTRA_SUB_TEXT));

        click(screen, R.id.ll_iv_quran_play);
        Notification paused = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Dijeda", paused.extras.getString(Notification.EXTRA_SUB_TEXT));

        click(screen, R.id.ll_iv_quran_stop);
        assertFalse(MurottalService.isRunning());
        assertNull(AudioPlayer.getPlayer());
        advance(2000);
        // After stop, two more seconds start no further file.
        assertEquals(1, played.size());
    }

    @Test
    public void ringingOrOffhookPausesPlayback() throws Exception {
        QuranVerseActivity screen = playFromFab(surahIntent(112));
        TelephonyManager phone = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback and sets the paused flag; the play button then resumes
        // it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "08123456789");
        idle();
        assertFalse(AudioPlayer.getPlayer().isPlaying());
        assertTrue(AudioPlayer.getAudioPaused());

        click(screen, R.id.ll_iv_quran_play);
        assertTrue(AudioPlayer.getPlayer().isPlaying());
        // An off-hook call pauses playback in the same way.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle();
        assertFalse(AudioPlayer.getPlayer().isPlaying());
    }

    @Test
    public void chosenReciterPicksTheFolderAndTheDownload() throws Exception {
        Intent intent = surahIntent(112);
        // as the reciter dialog of the settings saves it
        LastReadStore.getInstance().putString(app, "setting_reciter", "2");
        QuranVerseActivity screen = playFromFab(intent);
        assertEquals("Abdurrahman As-Sudais", ((TextView) screen.findViewById(R.id.tv_murottal_verse_qory)).getText().toString());
        assertEquals(5, audioDir("sudais", 112).list().length);
        // Only the chosen reciter's folder is created.
        assertFalse(audioDir("alafasy", 112).exists());
        assertEquals(Arrays.asList("sudais/112/0.mp3"), played);
    }
}
