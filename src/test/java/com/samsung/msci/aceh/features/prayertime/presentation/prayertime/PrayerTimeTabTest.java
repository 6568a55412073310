/*
 * Robolectric tests of the sholat tab inside MainActivity, plus the static helpers the other test
 * classes in this package import: savedSettings, openTab, waitFor, text and expected. setUp pins
 * both the java.util and the Joda default zones to Asia/Jakarta, starts the stub server, points
 * the app at it and resets the static skipAutoRefresh flag. Each test saves its settings before
 * openTab builds a fresh activity. The tests check today's times and dates against
 * PrayerTimeEngine and Joda's Islamic calendar, the times after another date is picked, times
 * fetched from the server and stored in the Room table, and the update dialog shown when the
 * installed version is older.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;
import com.samsung.msci.aceh.features.prayertime.data.database.PrayerTimeDatabase;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.IslamicChronology;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.common.util.CommonPrefs;
import app.common.util.CommonUtility;
import calc.PrayerTimeEngine;
import prayer.PrayerTimeData;
import stubs.StubServer;

/** The sholat tab as MainActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimeTabTest {

    static final double BANDA_ACEH_LAT = 5.5483;
    static final double BANDA_ACEH_LNG = 95.3238;

    private StubServer server;
    private Application app;
    private TimeZone savedZone;
    /**
     * The Joda default is saved separately from the java.util one because tearDown has to restore
     * both.
     */
    private DateTimeZone savedJodaZone;

    @Before
    public void setUp() throws Exception {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        // Joda keeps the zone it first saw; a device in Jakarta has it in both
        savedJodaZone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        server = StubServer.start();
        app = ApplicationProvider.getApplicationContext();
        CommonPrefs.getInstance().putString(app, "SP_KEY_SERVER_ORIGIN", server.origin());
        CommonUtility.initBaseUrls(app);
        CommonPrefs.getInstance().putBoolean(app, "SHOLAT_DISCLOSURE", true);
        // Static fields survive from one test to the next in the same JVM, so the flag is reset to
        // false before every test in this class.
        PrayerTimeFragment.skipAutoRefresh = false;
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(savedZone);
        DateTimeZone.setDefault(savedJodaZone);
    }

    /** A set-up app with the location chosen by hand (no GPS lookup) and its own settings. */
    static void savedSettings(Application app, int method, double lat, double lng, String city) {
        // All values go through PrefsUtils. The coordinates are stored as String.valueOf text, so
        // -6.9175 is read back as "-6.9175". "auto_setting" is false, which means the given method
        // is the one used; tests that want automatic settings switch it back on afterwards.
        PrefsUtils prefs = PrefsUtils.getInstance();
        prefs.putString2(app, "first_time_use", "N");
        prefs.putString2(app, "first_time_use_v3", "N");
        prefs.putBoolean2(app, "is_manual_location", true);
        prefs.putBoolean2(app, "auto_setting", false);
        prefs.putInt2(app, "cal_method", method);
        prefs.putString2(app, "last_location_lat", String.valueOf(lat));
        prefs.putString2(app, "last_location_long", String.valueOf(lng));
        prefs.putString2(app, "last_city", city);
        prefs.putString2(app, "last_country_id", "ID");
    }

    static PrayerTimeMainFragment openTab(Application app) {
        // Each call creates a new MainActivity, so it picks up whatever the preferences hold at
        // that moment; the other tests rely on this to see the effect of their changes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Advancing the looper clock by one second runs delayed posts within that window, so the
        // tab is attached and filled before it is looked up under the tag "sholah".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PrayerTimeMainFragment tab = (PrayerTimeMainFragment) main.getSupportFragmentManager().findFragmentByTag("sholah");
        assertNotNull(tab);
        return tab;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper by 100 ms of virtual time and sleeps 20 ms of real time
        // so background threads can progress. Across 150 rounds that is about 3 seconds of wall
        // time before the final assertion fails.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static String text(PrayerTimeMainFragment tab, int id) {
        return ((TextView) tab.requireView().findViewById(id)).getText().toString();
    }

    /** index 0 Fajr, 2 Dhuhr, 3 Asr, 7 Imsak: the engine's time as the tab writes it. */
    static String expected(Calendar day, int method, int juristic, double lat, double lng, int index, String pattern,
                           int[] adjustments) {
        PrayerTimeEngine engine = new PrayerTimeEngine();
        engine.setCalcMethod(method);
        engine.setJuristicMethod(juristic);
        engine.setAdjustments(adjustments);
        // 7.0 is the Jakarta UTC offset. The returned values are read as epoch milliseconds and
        // formatted with an English locale, for example "HH:mm" for the 24-hour display.
        List<Double> times = engine.computeTimes(day, lat, lng, 7.0);
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(times.get(index).longValue());
    }

    static String hijri(Application app, long millis, int adjustment) {
        // The DateTime uses the Joda default zone that setUp pinned to Jakarta. plusDays applies
        // the Hijri adjustment, so with an adjustment of 1 the day shown is one day later.
        DateTime date = new DateTime(millis, IslamicChronology.getInstance()).plusDays(adjustment);
        // Joda months run from 1 to 12, so subtracting one gives the index into the
        // hijri_months_of_year array.
        String month = app.getResources().getStringArray(R.array.hijri_months_of_year)[date.getMonthOfYear() - 1];
        return date.getDayOfMonth() + " " + month + " " + date.getYear() + " H";
    }

    @Test
    public void todaysTimes() {
        savedSettings(app, 3, BANDA_ACEH_LAT, BANDA_ACEH_LNG, "Banda Aceh");
        // "HIJRIADJ" 1 is the setting that the hijri(..., 1) expectation below mirrors.
        PrefsUtils.getInstance().putInt2(app, "HIJRIADJ", 1);
        PrayerTimeMainFragment tab = openTab(app);

        Calendar today = Calendar.getInstance();
        int[] none = new int[7];
        // Index 7 is Imsak and index 6 is Isha in the engine's list, alongside Fajr at index 0.
        assertEquals(expected(today, 3, 0, BANDA_ACEH_LAT, BANDA_ACEH_LNG, 7, "HH:mm", none), text(tab, R.id.tv_imsak_time));
        assertEquals(expected(today, 3, 0, BANDA_ACEH_LAT, BANDA_ACEH_LNG, 0, "HH:mm", none), text(tab, R.id.tv_fajr_time));
        assertEquals(expected(today, 3, 0, BANDA_ACEH_LAT, BANDA_ACEH_LNG, 6, "HH:mm", none), text(tab, R.id.tv_isha_time));
        assertEquals("Banda Aceh", text(tab, R.id.tv_location));
        // Hijri date with the one-day adjustment, Gregorian date below it
        assertEquals(hijri(app, System.currentTimeMillis(), 1), text(tab, R.id.tv_date_top));
        // The Gregorian line is wrapped in parentheses; only the day at the start and the year at
        // the end are checked, not the month name between them.
        assertTrue(text(tab, R.id.tv_date_bottom).startsWith("(" + today.get(Calendar.DAY_OF_MONTH) + " "));
        assertTrue(text(tab, R.id.tv_date_bottom).endsWith(" " + today.get(Calendar.YEAR) + ")"));
        // the current or next prayer, and the countdown to it
        assertTrue(text(tab, R.id.tv_current_prayertime).length() > 0);
        // The countdown has to be three two-digit fields, hours, minutes and seconds, separated by
        // colons.
        assertTrue(text(tab, R.id.tv_next_prayertime_countdown).matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void anotherDate() {
        savedSettings(app, 3, BANDA_ACEH_LAT, BANDA_ACEH_LNG, "Banda Aceh");
        PrayerTimeMainFragment tab = openTab(app);

        tab.requireView().findViewById(R.id.cl_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar picked = Calendar.getInstance();
        picked.set(2025, Calendar.JUNE, 21, 12, 0);
        ((CalendarView) dialog.findViewById(R.id.cal_calendar)).setDate(picked.getTimeInMillis());
        dialog.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        int[] none = new int[7];
        assertEquals(expected(picked, 3, 0, BANDA_ACEH_LAT, BANDA_ACEH_LNG, 0, "HH:mm", none), text(tab, R.id.tv_fajr_time));
        assertEquals(expected(picked, 3, 0, BANDA_ACEH_LAT, BANDA_ACEH_LNG, 3, "HH:mm", none), text(tab, R.id.tv_asr_time));
        // An adjustment of 0 is passed because this test sets no "HIJRIADJ".
        assertEquals(hijri(app, picked.getTimeInMillis(), 0), text(tab, R.id.tv_date_top));
        assertEquals("(21 " + picked.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " 2025)",
                text(tab, R.id.tv_date_bottom));
    }

    /** Method 7 in Indonesia (the first-run defaults): the times come from the server through Room. */
    @Test
    public void timesFromServer() throws Exception {
        savedSettings(app, 7, -6.2, 106.8, "Jakarta");
        // Method 7 with automatic settings on is the case the method comment says makes the tab
        // load its times from the server.
        PrefsUtils.getInstance().putBoolean2(app, "auto_setting", true);
        PrayerTimeMainFragment tab = openTab(app);

        JSONArray days;
        // The test calls the same stub endpoint itself, so the expected times are whatever the
        // stub returns.
        try (InputStream in = new URL(server.origin()
                + "/api.prayer-times.example/1.4/search/prayer?latitude=-6.2&longitude=106.8&code=").openStream()) {
            days = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(System.currentTimeMillis());
        JSONObject todays = null;
        // Entries are matched by their "tanggal" field in yyyy-MM-dd form. If none is for today,
        // todays stays null and the getString call below fails the test.
        for (int i = 0; i < days.length(); i++) {
            if (days.getJSONObject(i).getString("tanggal").equals(today)) {
                todays = days.getJSONObject(i);
            }
        }
        String subuh = todays.getString("subuh");
        String isya = todays.getString("isya");
        // The server times reach the tab asynchronously, so the test polls until Fajr shows the
        // stub's "subuh" string exactly as given.
        waitFor(() -> subuh.equals(text(tab, R.id.tv_fajr_time)));
        assertEquals(isya, text(tab, R.id.tv_isha_time));
        assertEquals(todays.getString("imsak"), text(tab, R.id.tv_imsak_time));
        try (Cursor rows = PrayerTimeDatabase.Companion.getDatabase(app).getOpenHelper().getReadableDatabase()
                .query("SELECT COUNT(*) FROM prayer_time")) {
            rows.moveToFirst();
            // The table holds seven rows for each day the server returned.
            assertEquals(days.length() * 7, rows.getInt(0));
        }
    }

    /** An installed version older than the server's latest gets the update dialog; Skip closes it. */
    @Test
    public void versionCheck() throws Exception {
        savedSettings(app, 3, BANDA_ACEH_LAT, BANDA_ACEH_LNG, "Banda Aceh");
        // Setting versionName in the shadow package info makes the installed version "0.9", below
        // the "1.0" the stub reports as the latest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        openTab(app);

        // The update dialog appears after a background check, so the test waits until the latest
        // dialog is a PrayerTimeData and is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrayerTimeData && ShadowDialog.getLatestDialog().isShowing());
        PrayerTimeData update = (PrayerTimeData) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.mainapp_versioning_expired, "1.0"), update.getInfoView().getText().toString());
        assertEquals(app.getString(R.string.mainapp_main_update_dialog_soft), update.getMessageView().getText().toString());
        // The latest version the server reported is also stored under "SP_KEY_VERSION_LATEST".
        assertEquals("1.0", CommonPrefs.getInstance().getString(app, "SP_KEY_VERSION_LATEST"));
        // The negative button is Skip; it dismisses the dialog immediately, with no looper idle
        // needed.
        update.getNegativeButton().performClick();
        assertTrue(!update.isShowing());
    }
}
