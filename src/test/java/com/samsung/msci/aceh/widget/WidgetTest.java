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
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.main.TCActivity;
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
import app.widget2.WidgetUtils;
import app.common.util.CommonUtility;
import calc.PrayerTimeEngine;
import stubs.StubServer;

/**
 * The home-screen and lock-screen widgets as a launcher places them: the receiver gets the
 * update broadcast, Glance composes and hands the RemoteViews to the AppWidgetManager, and
 * Robolectric applies them to views. The clock's zone is chosen so that it is now between 12:30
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
        TimeZone.setDefault(savedZone);
        DateTimeZone.setDefault(savedJodaZone);
    }

    /** Places a widget of the receiver, has the app redraw its widgets and waits for the views. */
    private View place(Class<?> receiver, int category, int id) throws InterruptedException {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, receiver);
        info.widgetCategory = category;
        widgets.addInstalledProvider(info);
        widgets.bindAppWidgetId(id, info.provider);
        WidgetUtils.refreshWidgets(app);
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
}
