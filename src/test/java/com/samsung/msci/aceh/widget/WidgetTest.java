package com.samsung.msci.aceh.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.main.TCActivity;
import com.samsung.msci.aceh.features.prayertime.data.database.PrayerTimeDatabase;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils;
import com.samsung.msci.aceh.widget.receiver.WidgetCountdownReceiver;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.common.util.CommonPrefs;
import app.common.util.CommonUtility;
import calc.PrayerTimeEngine;
import stubs.StubServer;

/**
 * The home-screen and lock-screen widgets as a launcher places them: the receiver draws them,
 * Glance composes and hands the RemoteViews to the AppWidgetManager, and Robolectric applies
 * them to views. The clock's zone is chosen so that it is now between 12:30
 * and 13:30 there, on the equator at the zone's own meridian: Dhuhr is about 12:00 and Asr after
 * 15:00, so Dhuhr is the current prayer and Asr the next.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Application app;
    private TimeZone savedZone;
    private DateTimeZone savedJodaZone;
    private ShadowAppWidgetManager widgets;
    private int zone;
    private StubServer server;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        savedZone = TimeZone.getDefault();
        savedJodaZone = DateTimeZone.getDefault();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        zone = (utc.get(Calendar.MINUTE) < 30 ? 13 : 12) - utc.get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", zone)));
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));

        PrefsUtils prefs = PrefsUtils.getInstance();
        prefs.putString2(app, "first_time_use", "N");
        prefs.putString2(app, "first_time_use_v3", "N");
        prefs.putBoolean2(app, "is_manual_location", true);
        prefs.putBoolean2(app, "auto_setting", false);
        prefs.putInt2(app, "cal_method", 3);
        prefs.putString2(app, "last_location_lat", "0");
        prefs.putString2(app, "last_location_long", String.valueOf(zone * 15));
        prefs.putString2(app, "last_city", "KOTA BANDA ACEH");

        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        WorkManager.getInstance(app).cancelAllWork();
        if (server != null) server.stop();
        TimeZone.setDefault(savedZone);
        DateTimeZone.setDefault(savedJodaZone);
    }

    /**
     * Places a widget of the receiver and has the receiver draw it (onUpdate), then waits for the
     * views Glance hands the AppWidgetManager. The update goes as Glance's own DEBUG_UPDATE
     * broadcast: Robolectric hands a launcher's APPWIDGET_UPDATE to every receiver whose filter
     * has that action, whatever component the intent names.
     */
    private View place(Class<?> receiver, int category, int id) throws InterruptedException {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, receiver);
        info.widgetCategory = category;
        widgets.addInstalledProvider(info);
        widgets.bindAppWidgetId(id, info.provider);
        app.sendBroadcast(new Intent("androidx.glance.appwidget.action.DEBUG_UPDATE").setComponent(info.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        waitFor(() -> texts(widgets.getViewFor(id)).stream().anyMatch(t -> t.startsWith("Menuju waktu")));
        return widgets.getViewFor(id);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Like waitFor, but runs only what is due now on the main thread, its clock held. */
    static void holdingTime(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The views a tap reaches, outermost first: the whole widget, then its buttons. */
    static List<View> tappable(View root) {
        List<View> out = new ArrayList<>();
        for (View view : views(root, View.class)) {
            if (view.hasOnClickListeners()) out.add(view);
        }
        return out;
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root == null) return out;
        for (TextView view : views(root, TextView.class)) out.add(view.getText().toString());
        return out;
    }

    static boolean bold(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (view.getText().toString().equals(text) && view.getText() instanceof Spanned) {
                for (TextAppearanceSpan span : ((Spanned) view.getText()).getSpans(0, text.length(), TextAppearanceSpan.class)) {
                    if (span.getTextFontWeight() == 700) return true;
                }
            }
        }
        return false;
    }

    static List<Integer> images(View root) {
        List<Integer> out = new ArrayList<>();
        for (ImageView view : views(root, ImageView.class)) {
            if (view.getDrawable() != null) out.add(shadowOf(view.getDrawable()).getCreatedFromResId());
        }
        return out;
    }

    /** The engine's times for today here (method 3, no adjustments), as the widget writes them. */
    private List<Long> todaysTimes() {
        PrayerTimeEngine engine = new PrayerTimeEngine();
        engine.setCalcMethod(3);
        engine.setJuristicMethod(0);
        engine.setAdjustments(new int[7]);
        List<Long> times = new ArrayList<>();
        for (Double time : engine.computeTimes(Calendar.getInstance(), 0, zone * 15, zone)) {
            times.add(time.longValue());
        }
        return times;
    }

    private String dhuhrName() {
        return app.getString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY
                ? R.string.jumat_sholah : R.string.dhuhr);
    }

    /** Seconds left on a countdown written H:MM:SS. */
    static long seconds(String countdown) {
        String[] parts = countdown.split(":");
        long total = 0;
        for (String part : parts) total = total * 60 + Long.parseLong(part);
        return total;
    }

    @Test
    public void homeScreenWidget() throws Exception {
        ShadowLog.clear();
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
                .setComponent(new ComponentName(app, AppWidgetReceiver.class)));
        View widget = place(AppWidgetReceiver.class, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN, 7);

        List<Long> times = todaysTimes();
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        List<String> shown = texts(widget);
        assertTrue(shown.contains("Update"));
        assertTrue(shown.contains("Menuju waktu " + app.getString(R.string.asr)));
        // "KOTA BANDA ACEH" in title case without the region word, and today's date
        String today = new SimpleDateFormat("d MMM", new Locale("in")).format(new Date());
        assertTrue(shown.toString(), shown.contains("Banda Aceh • " + today));
        // the five prayers with their times, Dhuhr (the current one) in bold
        assertEquals(List.of(app.getString(R.string.fajr), hm.format(times.get(0)), dhuhrName(), hm.format(times.get(2)),
                        app.getString(R.string.asr), hm.format(times.get(3)), app.getString(R.string.maghrib),
                        hm.format(times.get(5)), app.getString(R.string.isha), hm.format(times.get(6))),
                shown.subList(shown.size() - 10, shown.size()));
        assertTrue(bold(widget, dhuhrName()));
        assertTrue(bold(widget, hm.format(times.get(2))));
        assertFalse(bold(widget, app.getString(R.string.asr)));
        // the countdown runs down to Asr
        Chronometer countdown = views(widget, Chronometer.class).get(0);
        long left = (times.get(3) - System.currentTimeMillis()) / 1000;
        assertTrue(countdown.getText().toString(), Math.abs(seconds(countdown.getText().toString()) - left) <= 5);
        // logo, refresh button and the background of the current prayer
        assertTrue(images(widget).contains(R.drawable.ic_salaam));
        assertTrue(images(widget).contains(R.drawable.ic_refresh));
        assertTrue(images(widget).contains(R.drawable.bg_zuhur));

        // a tap opens the app
        tappable(widget).get(0).performClick();
        waitFor(() -> {
            Intent started = shadowOf(app).peekNextStartedActivity();
            return started != null && new ComponentName(app, TCActivity.class).equals(started.getComponent());
        });

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setComponent(new ComponentName(app, AppWidgetReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticUtility")) logged.add(item.msg);
        assertTrue(logged.toString(), logged.contains("logAnalytics EVENT_WIDGET_ENABLE {}"));
        assertTrue(logged.toString(), logged.contains("logAnalytics EVENT_WIDGET_DISABLE {}"));
    }

    /** The lock-screen widget: logo, the current prayer's icon, countdown, refresh icon and all seven times. */
    @Test
    public void lockScreenWidget() throws Exception {
        View widget = place(KeyguardWidgetReceiver.class, AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD, 8);

        List<Long> times = todaysTimes();
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        List<String> shown = texts(widget);
        assertTrue(shown.contains("Menuju waktu " + app.getString(R.string.asr)));
        String today = new SimpleDateFormat("d MMM", new Locale("in")).format(new Date());
        assertTrue(shown.contains("Banda Aceh • " + today));
        // all seven in the engine's order, Imsak (ten minutes before Fajr) last
        assertEquals(List.of(app.getString(R.string.fajr), hm.format(times.get(0)), app.getString(R.string.syuruq),
                        hm.format(times.get(1)), dhuhrName(), hm.format(times.get(2)), app.getString(R.string.asr),
                        hm.format(times.get(3)), app.getString(R.string.maghrib), hm.format(times.get(5)),
                        app.getString(R.string.isha), hm.format(times.get(6)), app.getString(R.string.imsak),
                        hm.format(times.get(0) - 600000L)),
                shown.subList(shown.size() - 14, shown.size()));
        assertTrue(bold(widget, dhuhrName()));
        assertFalse(bold(widget, app.getString(R.string.asr)));
        Chronometer countdown = views(widget, Chronometer.class).get(0);
        long left = (times.get(3) - System.currentTimeMillis()) / 1000;
        assertTrue(Math.abs(seconds(countdown.getText().toString()) - left) <= 5);
        assertTrue(images(widget).containsAll(List.of(R.drawable.ic_salaam, R.drawable.ic_dhuhr, R.drawable.ic_refresh,
                R.drawable.bg_zuhur)));
    }

    /**
     * The refresh button: the spinner shows while the times are fetched again for the saved place
     * (no fix comes, so the app says so and uses the saved one); a second tap meanwhile starts
     * nothing; then the button comes back.
     */
    @Test
    public void refreshButton() throws Exception {
        server = StubServer.start();
        CommonPrefs.getInstance().putString(app, "SP_KEY_SERVER_ORIGIN", server.origin());
        CommonUtility.initBaseUrls(app);
        View widget = place(AppWidgetReceiver.class, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN, 9);

        tappable(widget).get(1).performClick();
        // the spinner stays until the refresh ends: half a second after the fetch is queued, on
        // the main thread, whose clock stands still here
        holdingTime(() -> !views(widgets.getViewFor(9), ProgressBar.class).isEmpty());
        assertFalse(images(widgets.getViewFor(9)).contains(R.drawable.ic_refresh));
        tappable(widgets.getViewFor(9)).get(1).performClick();
        holdingTime(() -> ShadowLog.getLogsForTag("RefreshAction").stream()
                .anyMatch(item -> item.msg.contains("Debouncing") || item.msg.contains("Already refreshing")));

        waitFor(() -> images(widgets.getViewFor(9)).contains(R.drawable.ic_refresh));
        assertTrue(views(widgets.getViewFor(9), ProgressBar.class).isEmpty());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.toast_location_not_found), ShadowToast.getTextOfLatestToast());
        waitFor(() -> {
            try (Cursor rows = PrayerTimeDatabase.Companion.getDatabase(app).getOpenHelper().getReadableDatabase()
                    .query("SELECT COUNT(*) FROM prayer_time")) {
                rows.moveToFirst();
                return rows.getInt(0) > 0;
            }
        });
    }

    /**
     * The countdown's alarm falls when the countdown ends, at Asr; when it fires, the widgets are
     * drawn again from what is saved now.
     */
    @Test
    public void countdownAlarm() throws Exception {
        place(AppWidgetReceiver.class, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN, 10);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(Math.abs(alarm.getTriggerAtMs() - todaysTimes().get(3)) <= 5000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(WidgetCountdownReceiver.ACTION_COUNTDOWN_UPDATE, fired.getAction());

        // hours later: Glance's drawing session for the widget has long ended
        WorkManager.getInstance(app).cancelUniqueWork("appWidget-10").getResult().get();
        PrefsUtils.getInstance().putString2(app, "last_city", "Sabang");
        alarm.operation.send();
        waitFor(() -> texts(widgets.getViewFor(10)).contains("Sabang • "
                + new SimpleDateFormat("d MMM", new Locale("in")).format(new Date())));
    }

    /** The generated preview (API 35) of the home-screen widget is its picture. */
    @Test
    public void widgetPreview() throws Exception {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, AppWidgetReceiver.class);
        info.widgetCategory = AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN;
        widgets.addInstalledProvider(info);

        AppWidget.Companion.setWidgetPreviews(app);

        // Glance sets one preview for the three categories together
        RemoteViews preview = AppWidgetManager.getInstance(app).getWidgetPreview(info.provider, null,
                AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN | AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD
                        | AppWidgetProviderInfo.WIDGET_CATEGORY_SEARCHBOX);
        assertNotNull(preview);
        View shown = preview.apply(app, new FrameLayout(app));
        assertEquals(List.of(R.drawable.salaam2x4), images(shown));
    }
}
