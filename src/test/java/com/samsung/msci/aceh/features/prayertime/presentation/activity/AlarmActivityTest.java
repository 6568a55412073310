/*
 * Tests the full-screen alarm screen by going through AlarmService. open starts the service with
 * the alarm extras, reads the notification it posts, and builds AlarmActivity from the intent in
 * that notification's full-screen PendingIntent. setUp stores prayer settings and the alarm city,
 * and each test makes a Dhuhr time with dhuhrAt relative to now. The tests cover the adzan screen
 * closing after its sound, the reminder closing after 30 seconds, and a screen opened ten minutes
 * late finishing at once and starting the terms screen.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.activity;

import static com.samsung.msci.aceh.features.prayertime.presentation.receiver.PrayerAlarmTest.dhuhrAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.main.TCActivity;
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils;
import com.samsung.msci.aceh.features.prayertime.presentation.service.AlarmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

/** The full-screen alarm the prayer notification opens. */
@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    private Application app;
    private TimeZone savedZone;

    @Before
    public void setUp() {
        // Saved here and restored after each test, so a default-zone change made while a test runs
        // cannot reach later tests.
        savedZone = TimeZone.getDefault();
        app = ApplicationProvider.getApplicationContext();
        PrefsUtils prefs = PrefsUtils.getInstance();
        prefs.putString2(app, "first_time_use", "N");
        prefs.putString2(app, "first_time_use_v3", "N");
        prefs.putBoolean2(app, "auto_setting", false);
        prefs.putInt2(app, "cal_method", 3);
        // The city the adzan screen is expected to show.
        prefs.putString2(app, "alarm_city", "Banda Aceh");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /** AlarmService posts the notification as the receiver asks; its full-screen intent opens the screen. */
    private AlarmActivity open(int alarmType, int sound, PrayerTime prayer) {
        Intent fired = new Intent(app, AlarmService.class)
                .putExtra("ALARM_TYPE", alarmType).putExtra("ALARM_SOUND", sound)
                .putExtra("KEY_ALARM_ID", prayer.getId()).putExtra("ALARM_TIME", prayer.time);
        // Creates the service and delivers one start command, with flags 0 and start id 1.
        Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);
        // Notifications are posted under prayer id + alarm type × 10; in the adzan test, 12 is
        // that id again, so its Dhuhr has id 2.
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(prayer.getId() + alarmType * 10);
        // The saved intent is the one wrapped by the full-screen PendingIntent, so the screen
        // opens as the notification would open it.
        Intent screen = shadowOf(posted.fullScreenIntent).getSavedIntent();
        return Robolectric.buildActivity(AlarmActivity.class, screen).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Adzan: message, time and city; closes when the adzan has played, then the notification goes quiet. */
    @Test
    public void adzanScreen() {
        // A Dhuhr 30 s in the past stays open, unlike the ten-minute-old one in the stale test.
        PrayerTime dhuhr = dhuhrAt(app, System.currentTimeMillis() - 30_000);
        // The duration below is registered for the adzan_medina sound, the one this test pairs
        // with adzan_type 2.
        PrefsUtils.getInstance().putInt2(app, "adzan_type", 2);
        // Gives that resource a 5000 ms duration in the metadata reader, from which the screen
        // works out when the adzan ends.
        ShadowMediaMetadataRetriever.addMetadata(
                DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.adzan_medina)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        AlarmActivity screen = open(1, 4, dhuhr);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The prayer name is localized for the day of the prayer time.
        String name = PrayerTime.Companion.getLocalizedName(app, PrayerTime.PrayerType.DHUHR, dhuhr.time);
        assertEquals("Waktunya sholat " + name, text(dialog, R.id.txtAlarmMessage));
        // HH:mm with English digits, in the default time zone.
        assertEquals(new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(dhuhr.time), text(dialog, R.id.txtAlarmTime));
        assertEquals("Banda Aceh", text(dialog, R.id.txtAlarmCity));

        // the adzan's 5 s and 2 s more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6_500));
        // At 6.5 s the 7 s (5 s adzan plus 2 s) has not yet passed; at 7.5 s the dialog is closed
        // and the activity finishing.
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_000));
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
        // Afterwards notification 12 (Dhuhr id 2 plus 1 × 10) sits on the silent channel.
        assertEquals("silent_salaam_alarm_channel_id", shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(12).getChannelId());
    }

    /** Reminder: minutes left and the message; closes by itself after 30 s. */
    @Test
    public void reminderScreen() {
        // 9 min 55 s before Dhuhr, which the message shows as 10 minutes left.
        PrayerTime dhuhr = dhuhrAt(app, System.currentTimeMillis() + 10 * 60_000 - 5_000);
        AlarmActivity screen = open(2, 3, dhuhr);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // the reminder names the prayer by the day it is shown on
        String name = PrayerTime.Companion.getLocalizedName(app, PrayerTime.PrayerType.DHUHR, System.currentTimeMillis());
        assertEquals("10 menit lagi waktu sholat " + name, text(dialog, R.id.txtAlarmMessage));
        // Still open at 29 s; by 31 s the 30-second close has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
    }

    /** An alarm screen opened long after its prayer closes and opens the app instead. */
    @Test
    public void staleScreenOpensTheApp() {
        // Ten minutes after Dhuhr counts as stale.
        PrayerTime dhuhr = dhuhrAt(app, System.currentTimeMillis() - 10 * 60_000);
        AlarmActivity screen = open(1, 3, dhuhr);

        // The stale screen finishes during setup and starts the terms screen, the launcher
        // activity that AppStartTest checks.
        assertTrue(screen.isFinishing());
        assertEquals(TCActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
