/*
 * Tests the prayer alarm and reminder receivers, AlarmService and PrayerAlarmBootService under
 * Robolectric, reading the scheduled alarms and posted notifications from shadows. dhuhrAt adjusts
 * the default time zone and the saved longitude until today's computed Dhuhr falls within a second
 * of a chosen instant, so a test can fire an alarm on time, late, or ten minutes ahead. alarmFor
 * picks a scheduled alarm by receiver class and KEY_ALARM_ID extra, next gives the expected
 * trigger time, and runStartedService runs whichever service the last broadcast started. setUp
 * saves the default zone and tearDown puts it back, because several tests replace it.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime;
import com.samsung.msci.aceh.features.prayertime.data.utils.AlarmUtility;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils;
import com.samsung.msci.aceh.features.prayertime.presentation.activity.AlarmActivity;
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeMainFragment;
import com.samsung.msci.aceh.features.prayertime.presentation.service.AlarmService;
import com.samsung.msci.aceh.features.prayertime.presentation.service.PrayerAlarmBootService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.common.util.CommonPrefs;
import app.common.util.CommonUtility;
import stubs.StubServer;

/** Alarms and reminders firing, and re-armed after a boot or a time change. */
@RunWith(RobolectricTestRunner.class)
public class PrayerAlarmTest {

    private Application app;
    private TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        app = ApplicationProvider.getApplicationContext();
        // the app holds USE_EXACT_ALARM
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        PrefsUtils prefs = PrefsUtils.getInstance();
        prefs.putString2(app, "first_time_use", "N");
        prefs.putString2(app, "first_time_use_v3", "N");
        prefs.putBoolean2(app, "auto_setting", false);
        prefs.putInt2(app, "cal_method", 3);
        prefs.putString2(app, "last_city", "Banda Aceh");
        // The notification text is expected to read this saved alarm city.
        prefs.putString2(app, "alarm_city", "Banda Aceh");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * Puts the device in a whole-hour zone where {@code at} is near noon and the saved place on the
     * equator where today's Dhuhr falls at {@code at}; returns today's Dhuhr.
     */
    public static PrayerTime dhuhrAt(Application app, long at) {
        // at / 60000 % 1440 is the minute of the UTC day, so the offset ranges from −12 to +12 and
        // puts the local time of at within half an hour of noon. For example, 03:30 UTC is minute
        // 210, and 12 − 3.5 = 8.5, which rounds to 9, making the local time 12:30.
        int offset = (int) Math.round(12 - (at / 60_000L % 1440) / 60.0);
        TimeZone.setDefault(new SimpleTimeZone(offset * 3_600_000, "Test"));
        PrefsUtils.getInstance().putString2(app, "last_location_lat", "0");
        // Fifteen degrees per hour of offset puts mean solar noon near local noon, as a starting
        // guess for the loop below.
        double lng = offset * 15;
        PrayerTime dhuhr = null;
        // Each pass moves the longitude by the remaining error. If Dhuhr comes 8 minutes after at,
        // then 480000 ms divided by 240000 adds 2° east, which moves Dhuhr earlier. Four passes
        // bring it within the one second asserted below.
        for (int i = 0; i < 4; i++) {
            PrefsUtils.getInstance().putString2(app, "last_location_long", String.valueOf(lng));
            dhuhr = today(app, PrayerTime.PrayerType.DHUHR, at);
            // the sun crosses one degree of longitude in four minutes
            lng += (dhuhr.time - at) / 240_000.0;
        }
        assertTrue(Math.abs(dhuhr.time - at) < 1000);
        return dhuhr;
    }

    /**
     * Computes the prayer times for the date of day and returns the first of the requested type; a
     * missing type fails with an AssertionError that names it.
     */
    static PrayerTime today(Application app, PrayerTime.PrayerType type, long day) {
        for (PrayerTime time : PrayerTimeUtility.calculatePrayerTimes(app, new Date(day))) {
            if (time.getPrayerType() == type) {
                return time;
            }
        }
        throw new AssertionError(type);
    }

    static ShadowAlarmManager alarms(Application app) {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    static ShadowNotificationManager notifications(Application app) {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    /** The alarm set for this prayer with this receiver, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarmFor(Application app, Class<?> receiver, PrayerTime.PrayerType type) {
        // An alarm matches when its intent's component class is the given receiver and its
        // KEY_ALARM_ID equals the prayer id. The default of −1 means an intent without the extra
        // never matches. Finding a second match fails the test, and null is returned when there is
        // none.
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(app).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName()) && intent.getIntExtra("KEY_ALARM_ID", -1) == type.getId()) {
                assertNull("one alarm per prayer and receiver", found);
                found = alarm;
            }
        }
        return found;
    }

    static Intent intentOf(PendingIntent pending) {
        return shadowOf(pending).getSavedIntent();
    }

    /** The service the last broadcast started, run through its start command. */
    static <T extends android.app.Service> ServiceController<T> runStartedService(Application app, Class<T> service) {
        // Takes the next service intent from the application's started-service queue, checks its
        // class, and runs onCreate and then onStartCommand with flags 0 and startId 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(service.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(service, started).create().startCommand(0, 1);
    }

    /** Dhuhr with adzan: the alarm fires, posts the notification and is set again for tomorrow. */
    @Test
    public void alarmFires() throws Exception {
        // Dhuhr is set 30 seconds in the past, inside the two-minute window in which a fired alarm
        // is still shown.
        PrayerTime dhuhr = dhuhrAt(app, System.currentTimeMillis() - 30_000);
        PrefsUtils.getInstance().putInt2(app, "adzan_type", 2);
        // The last argument is the sound, and it comes back as ALARM_SOUND 4 on the full-screen
        // intent.
        AlarmUtility.setAlarm(app, dhuhr, dhuhr.getLabel(), 4);
        PrayerTime tomorrow = today(app, PrayerTime.PrayerType.DHUHR, dhuhr.time + 86_400_000L);
        ShadowAlarmManager.ScheduledAlarm armed = alarmFor(app, AlarmReceiver.class, PrayerTime.PrayerType.DHUHR);
        // Today's Dhuhr has already passed, so setting the alarm schedules tomorrow's Dhuhr at
        // once.
        assertEquals(tomorrow.time, armed.triggerAtTime);

        // delivered within two minutes of today's Dhuhr
        alarms(app).fireAlarm(armed);
        shadowOf(Looper.getMainLooper()).idle();
        // Firing must leave exactly one Dhuhr alarm, still at tomorrow's time.
        assertEquals(tomorrow.time, alarmFor(app, AlarmReceiver.class, PrayerTime.PrayerType.DHUHR).triggerAtTime);
        runStartedService(app, AlarmService.class);

        // id = prayer id + 10 for an alarm; the channel carries the chosen adzan
        Notification posted = notifications(app).getNotification(12);
        assertEquals("ALARM_ADZAN_MEDINA_CHANNEL_ID", posted.getChannelId());
        assertEquals(Uri.parse("android.resource://com.samsung.msci.aceh/raw/adzan_medina"),
                app.getSystemService(NotificationManager.class).getNotificationChannel("ALARM_ADZAN_MEDINA_CHANNEL_ID").getSound());
        String message = "Waktunya sholat " + PrayerTime.Companion.getLocalizedName(app, PrayerTime.PrayerType.DHUHR, dhuhr.time);
        assertEquals(message + " (" + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(dhuhr.time) + ")",
                posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Banda Aceh", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3_600_000, posted.getTimeoutAfter());
        assertTrue((posted.flags & Notification.FLAG_LOCAL_ONLY) != 0);
        Intent screen = intentOf(posted.fullScreenIntent);
        assertEquals(AlarmActivity.class.getName(), screen.getComponent().getClassName());
        // ALARM_TYPE 1 marks an alarm; the reminder test below expects 2.
        assertEquals(1, screen.getIntExtra("ALARM_TYPE", 0));
        assertEquals(4, screen.getIntExtra("ALARM_SOUND", 0));
        // The wake lock taken while firing must be released once the service has posted.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // "Tutup" ends it
        assertEquals("Tutup", posted.actions[0].title.toString());
        // The action's intent starts AlarmService again, and that second start command removes
        // notification 12.
        posted.actions[0].actionIntent.send(app, 0, null, null, null);
        runStartedService(app, AlarmService.class);
        assertNull(notifications(app).getNotification(12));
    }

    /** Fajr alarm fired late, beyond its two minutes: nothing is shown, tomorrow's is still set. */
    @Test
    public void lateAlarmOnlyRearms() {
        // Three minutes late lies beyond the two-minute window: no service starts, yet an alarm
        // for Dhuhr is still scheduled.
        PrayerTime dhuhr = dhuhrAt(app, System.currentTimeMillis() - 3 * 60_000);
        AlarmUtility.setAlarm(app, dhuhr, dhuhr.getLabel(), 3);
        alarms(app).fireAlarm(alarmFor(app, AlarmReceiver.class, PrayerTime.PrayerType.DHUHR));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertNotNull(alarmFor(app, AlarmReceiver.class, PrayerTime.PrayerType.DHUHR));
    }

    /** Ten minutes before Dhuhr: the reminder notification with the minutes, set again for tomorrow. */
    @Test
    public void reminderFires() throws InterruptedException {
        // Dhuhr is set 10 minutes and 1.5 seconds ahead, so the ten-minute reminder falls 1.5
        // seconds from now.
        PrayerTime dhuhr = dhuhrAt(app, System.currentTimeMillis() + 10 * 60_000 + 1_500);
        // The reminder choice 2 stands for 10 minutes, matching minutes[2] in
        // rearmedAfterBootAndTimeChange.
        AlarmUtility.setReminder(app, dhuhr, 2);
        ShadowAlarmManager.ScheduledAlarm armed = alarmFor(app, ReminderReceiver.class, PrayerTime.PrayerType.DHUHR);
        assertEquals(dhuhr.time - 10 * 60_000, armed.triggerAtTime);
        // Sleeps on the real clock, about 1.5 seconds, so the reminder does not fire before its
        // time by System.currentTimeMillis.
        while (System.currentTimeMillis() < armed.triggerAtTime) {
            Thread.sleep(100);
        }

        alarms(app).fireAlarm(armed);
        shadowOf(Looper.getMainLooper()).idle();
        PrayerTime tomorrow = today(app, PrayerTime.PrayerType.DHUHR, dhuhr.time + 86_400_000L);
        // After firing, the reminder is set again for ten minutes before tomorrow's Dhuhr.
        assertEquals(tomorrow.time - 10 * 60_000, alarmFor(app, ReminderReceiver.class, PrayerTime.PrayerType.DHUHR).triggerAtTime);
        assertEquals(2, PrefsUtils.getInstance().getInt2(app, "KEY_REMINDER_ID"));
        runStartedService(app, AlarmService.class);

        // id = prayer id + 20 for a reminder, on the plain alarm channel
        Notification posted = notifications(app).getNotification(22);
        assertEquals("salaam_alarm_channel_id", posted.getChannelId());
        // the reminder names the prayer by the day it fires on
        String name = PrayerTime.Companion.getLocalizedName(app, PrayerTime.PrayerType.DHUHR, armed.triggerAtTime);
        assertEquals("10 menit lagi waktu sholat " + name, posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, intentOf(posted.fullScreenIntent).getIntExtra("ALARM_TYPE", 0));
    }

    /** After a boot (and a clock change) every prayer's alarm and reminder is set again from the settings. */
    @Test
    public void rearmedAfterBootAndTimeChange() {
        // Real Banda Aceh coordinates in the Jakarta zone, so no prayer time is contrived here.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        PrefsUtils prefs = PrefsUtils.getInstance();
        prefs.putString2(app, "last_location_lat", "5.5483");
        prefs.putString2(app, "last_location_long", "95.3238");
        // by prayer id: Fajr 0, Syuruq 1, Dhuhr 2, Asr 3, Maghrib 4, Isha 5, Imsak 6
        String[] keys = {"fajr", "syuruq", "dhur", "asr", "magrib", "isya", "imsak"};
        // Indexed by prayer id. A sound of 1 means no alarm is expected, and a reminder value is
        // an index into minutes, with 0 meaning no reminder. For example, Maghrib has reminder 4,
        // which means 15 minutes before.
        int[] sounds = {4, 1, 3, 2, 1, 4, 3};
        int[] reminders = {0, 0, 2, 0, 4, 3, 1};
        int[] minutes = {0, 5, 10, 20, 15};
        for (int i = 0; i < keys.length; i++) {
            prefs.putInt2(app, "alarm_type_" + keys[i], sounds[i]);
            prefs.putInt2(app, "alarm_reminder_" + keys[i], reminders[i]);
        }

        // Runs the same checks for a boot and then for a clock change.
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED}) {
            // Clears everything scheduled so far, so each round sees only the alarms its own
            // broadcast set.
            for (ShadowAlarmManager.ScheduledAlarm left : alarms(app).getScheduledAlarms()) {
                app.getSystemService(AlarmManager.class).cancel(left.operation);
            }
            app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            // The boot service must run in the foreground and then stop itself.
            ServiceController<PrayerAlarmBootService> boot = runStartedService(app, PrayerAlarmBootService.class);
            assertNotNull(shadowOf(boot.get()).getLastForegroundNotification());
            assertTrue(shadowOf(boot.get()).isStoppedBySelf());

            long now = System.currentTimeMillis();
            for (PrayerTime.PrayerType type : PrayerTime.PrayerType.values()) {
                int i = type.getId();
                ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(app, AlarmReceiver.class, type);
                if (sounds[i] == 1) {
                    assertNull(type + " sound off", alarm);
                } else {
                    // An alarm's expected time is the prayer's next occurrence after now, with no
                    // minutes subtracted.
                    assertEquals(type + " alarm", next(app, type, 0, now), alarm.triggerAtTime);
                    assertEquals(sounds[i], intentOf(alarm.operation).getIntExtra("ALARM_SOUND", 0));
                }
                ShadowAlarmManager.ScheduledAlarm reminder = alarmFor(app, ReminderReceiver.class, type);
                if (reminders[i] == 0) {
                    assertNull(type + " no reminder", reminder);
                } else {
                    assertEquals(type + " reminder", next(app, type, minutes[reminders[i]], now), reminder.triggerAtTime);
                }
            }
        }
    }

    /** The prayer's next time after {@code now}, minus the reminder's minutes: today's, or tomorrow's. */
    public static long next(Application app, PrayerTime.PrayerType type, int minutesBefore, long now) {
        // Tries today and then tomorrow. For example, with a Fajr reminder of 0 minutes and now
        // past today's Fajr, today's time fails time > now and tomorrow's is returned. If neither
        // comes after now, the test fails naming the type.
        for (int day = 0; day < 2; day++) {
            long time = today(app, type, now + day * 86_400_000L).time - minutesBefore * 60_000L;
            if (time > now) {
                return time;
            }
        }
        throw new AssertionError(type);
    }

    /** Tapping a prayer notification opens the app on the sholat tab. */
    @Test
    public void notificationTapOpensSholatTab() throws Exception {
        // This test builds MainActivity, so it needs its own stub server and base URLs, unlike the
        // other tests here.
        StubServer server = StubServer.start();
        CommonPrefs.getInstance().putString(app, "SP_KEY_SERVER_ORIGIN", server.origin());
        CommonUtility.initBaseUrls(app);
        PrayerTime dhuhr = dhuhrAt(app, System.currentTimeMillis() - 30_000);
        // Starts AlarmService directly with the extras a Dhuhr alarm carries; KEY_ALARM_ID 2 with
        // ALARM_TYPE 1 yields notification 12.
        Robolectric.buildService(AlarmService.class, new Intent(app, AlarmService.class)
                .putExtra("ALARM_TYPE", 1).putExtra("ALARM_SOUND", 3).putExtra("KEY_ALARM_ID", 2)
                .putExtra("ALARM_TIME", dhuhr.time)).create().startCommand(0, 1);

        Intent tap = intentOf(notifications(app).getNotification(12).contentIntent);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("sholah", tap.getStringExtra("extra_opentab"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The tap intent's extra_opentab of sholah must make the prayer-time fragment the primary
        // one.
        assertTrue(main.getSupportFragmentManager().getPrimaryNavigationFragment() instanceof PrayerTimeMainFragment);
        server.stop();
    }
}
