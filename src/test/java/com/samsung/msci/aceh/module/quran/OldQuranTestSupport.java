package com.samsung.msci.aceh.module.quran;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.samsung.msci.aceh.module.quran.utility.PreferenceUtility;
import com.samsung.msci.aceh.shared.utils.IslamicServiceContentProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.common.util.CommonPrefs;
import stubs.StubServer;

/**
 * What the older Quran module's tests share: one stub server for the whole run (the module caches
 * the CDN base URL once per process), the app's server setting pointed at it, the settings
 * provider, mounted storage and the Quran settings the app sets on first start.
 */
public final class OldQuranTestSupport {
    private static StubServer server;

    private OldQuranTestSupport() {
    }

    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start();
        }
        return server;
    }

    public static void prepare(Context context) throws IOException {
        CommonPrefs.getInstance().putString(context, "SP_KEY_SERVER_ORIGIN", server().origin());
        app.common.util.CommonUtility.initBaseUrls(context);
        Robolectric.setupContentProvider(IslamicServiceContentProvider.class, "com.samsung.msci.aceh.contentprovider");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceUtility.getInstance().saveData(context, "setting_language", "id");
        PreferenceUtility.getInstance().saveData(context, "setting_reciter", "1");
        PreferenceUtility.getInstance().saveData(context, "setting_textsize", "M");
        // past the download gate a previous test may have left (10 s)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    /** Runs the main looper while background tasks and the server work, until done holds. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
