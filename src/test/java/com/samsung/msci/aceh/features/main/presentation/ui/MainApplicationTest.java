/*
 * Starts the app process as an already registered device. A MainApplication subclass stores a
 * server origin, base URLs and a device id, and creates an old-layout recitation file, before the
 * real onCreate runs. The test then polls until the start-up work is done: the religion
 * registration storing what the device sent, the Hijri adjustment from the server, and removal of
 * the old recitation. It ends with checks on the locale, an empty first_name and night mode off.
 */
package com.samsung.msci.aceh.features.main.presentation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.common.util.CommonPrefs;
import app.common.util.CommonUtility;
import app.quran.audio.QuranUtils;
import stubs.StubServer;

/** The process start of a device that registered before and still has recitations in the old place. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplicationTest.RegisteredDevice.class)
public class MainApplicationTest {

    private static StubServer server;
    /**
     * Set by the application's onCreate and read by the test, so it is shared through a static
     * field.
     */
    private static File oldRecitation;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The stored state such a device starts with: server setting, base URLs, device id, old files. */
    public static class RegisteredDevice extends MainApplication {
        /**
         * Everything is stored before super.onCreate so MainApplication's own start finds it
         * already in place.
         */
        @Override
        public void onCreate() {
            CommonPrefs.getInstance().putString(this, "SP_KEY_SERVER_ORIGIN", server.origin());
            CommonUtility.initBaseUrls(this);
            CommonPrefs.getInstance().putString(this, "deviceId", "device-1");
            // The file sits under the storage dir in /Salaam/.quran/audio/<reciter name>/7/.
            oldRecitation = new File(QuranUtils.getStorageDir(this, false) + String.format(
                    "/Salaam/.quran/audio/%s/7/007001.mp3", QuranUtils.getReciterName(this)));
            try {
                // Creates the missing parent folders first; the assertion needs createNewFile to
                // report a file it has newly made.
                oldRecitation.getParentFile().mkdirs();
                assertTrue(oldRecitation.createNewFile());
            } catch (IOException e) {
                // onCreate cannot throw the checked IOException, so it is wrapped.
                throw new RuntimeException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void startRegistersFetchesHijriAdjustmentAndCleansOldAudio() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        CommonPrefs prefs = CommonPrefs.getInstance();

        // religion registration answered 200: what the device sent is kept
        waitFor(() -> "is".equals(prefs.getString(app, "SP_KEY_RELIGION_CODE")));
        // The stored OS, device name and screen size are what the registration sent, taken from
        // Build and the system display metrics.
        assertEquals(Build.VERSION.RELEASE, prefs.getString(app, "SP_KEY_OS"));
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, prefs.getString(app, "SP_KEY_DEVICE_NAME"));
        assertEquals(String.valueOf(Resources.getSystem().getDisplayMetrics().widthPixels),
                prefs.getString(app, "SP_KEY_SCREEN_WIDTH"));
        assertEquals(String.valueOf(Resources.getSystem().getDisplayMetrics().heightPixels),
                prefs.getString(app, "SP_KEY_SCREEN_HEIGHT"));
        // The flag that the device registration has been sent.
        assertTrue(prefs.getBoolean(app, "SP_KEY_IS_SEND_DEVICE_REG"));

        // the server's Hijri adjustment
        waitFor(() -> PrayerTimeUtility.getHijriAdjustment(app) == 1);

        // recitations of the old layout removed once, folders kept
        waitFor(() -> prefs.getBoolean(app, "SP_DELETE_OLD_MUROTTAL"));
        // The old file is gone, but its folder remains.
        assertFalse(oldRecitation.exists());
        assertTrue(oldRecitation.getParentFile().isDirectory());

        // The app sets its locale to the "in" language code at start.
        assertEquals(new Locale("in"), app.getResources().getConfiguration().locale);
        assertEquals("", prefs.getString(app, "first_name"));
        // Night mode is forced off at start.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    /** Lets Volley's answers and the clean-up thread finish. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Same polling as in NotificationInboxTest: a ten-second deadline, a short sleep for
        // background threads, then an idle of the paused main looper.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("not done in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
