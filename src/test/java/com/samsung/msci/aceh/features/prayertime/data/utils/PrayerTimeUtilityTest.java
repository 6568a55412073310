package com.samsung.msci.aceh.features.prayertime.data.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.common.util.CommonPrefs;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimeUtilityTest {

    private TimeZone saved;
    private Application app;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        app = ApplicationProvider.getApplicationContext();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    /** A device on +05:30 gets its times in its own clock, not half an hour early. */
    @Test
    public void halfHourTimeZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        PrefsUtils.getInstance().putBoolean2(app, "auto_setting", false);
        PrefsUtils.getInstance().putInt2(app, "cal_method", 3);
        // on the equator at 82.5° E the sun stands highest at 12:00 + 7 minutes (equation of time)
        PrefsUtils.getInstance().putString2(app, "last_location_lat", "0.0");
        PrefsUtils.getInstance().putString2(app, "last_location_long", "82.5");
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 20, 9, 0);

        for (PrayerTime time : PrayerTimeUtility.calculatePrayerTimes(app, day.getTime())) {
            if (time.getPrayerType() == PrayerTime.PrayerType.DHUHR) {
                assertEquals("12:07", time.note);
            }
        }
    }

    /** Three failed fetches in a row hold off the next non-forced fetch; a forced one still goes. */
    @Test
    public void fetchBacksOffAfterFailures() throws Exception {
        // nothing listens on this port
        CommonPrefs.getInstance().putString(app, "SP_KEY_SERVER_ORIGIN", "http://127.0.0.1:9");
        List<Object> results = new ArrayList<>();
        PrayerTimeUtility.RefreshCallback callback = results::add;
        for (int i = 0; i < 3; i++) {
            int before = results.size();
            PrayerTimeUtility.fetchPrayerTimes(app, -6.2, 106.8, "", false, "JAKARTA", callback, false);
            for (int wait = 0; wait < 100 && results.size() == before; wait++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertTrue("request " + i + " failed", results.get(results.size() - 1) instanceof com.android.volley.VolleyError);
        }
        PrayerTimeUtility.fetchPrayerTimes(app, -6.2, 106.8, "", false, "JAKARTA", callback, false);
        // skipped at once: the listener gets null
        assertNull(results.get(results.size() - 1));
        assertEquals(4, results.size());
        // the back-off (3 s) runs out before later tests fetch again
        Thread.sleep(3100);
    }
}
