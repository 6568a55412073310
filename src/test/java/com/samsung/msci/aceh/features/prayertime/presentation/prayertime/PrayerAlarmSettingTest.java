/*
 * Robolectric tests that press the sound and reminder buttons beside each prayer on the sholat
 * tab, then check what ends up in preferences and in the shadow AlarmManager. setUp pins the
 * default zone to Asia/Jakarta, starts the stub server, points the app at it and saves manual
 * Banda Aceh settings with method 3, all before any tab is opened; tearDown undoes the zone and
 * stops the server. Each test opens the tab with openTab, clicks a button, idles the main looper
 * so the choice dialog appears, and confirms a value through choose. Alarms are looked up with
 * alarmFor, and their expected trigger times come from next.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.prayertime;

import static com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeTabTest.openTab;
import static com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeTabTest.savedSettings;
import static com.samsung.msci.aceh.features.prayertime.presentation.receiver.PrayerAlarmTest.alarmFor;
import static com.samsung.msci.aceh.features.prayertime.presentation.receiver.PrayerAlarmTest.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.RadioGroup;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils;
import com.samsung.msci.aceh.features.prayertime.presentation.receiver.AlarmReceiver;
import com.samsung.msci.aceh.features.prayertime.presentation.receiver.ReminderReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import app.common.util.CommonPrefs;
import app.common.util.CommonUtility;
import stubs.StubServer;

/** The sound and reminder buttons beside each prayer on the sholat tab. */
@RunWith(RobolectricTestRunner.class)
public class PrayerAlarmSettingTest {

    private static final double LAT = 5.5483;
    private static final double LNG = 95.3238;
    /**
     * assertArrayEquals compares element by element, so the tab must request these two permissions
     * in exactly this order.
     */
    private static final String[] ALARM_PERMISSIONS = {Manifest.permission.USE_EXACT_ALARM, Manifest.permission.POST_NOTIFICATIONS};

    private StubServer server;
    private Application app;
    private TimeZone savedZone;

    @Before
    public void setUp() throws Exception {
        // The previous default is captured before the override so tearDown can put it back;
        // otherwise the Jakarta zone would carry over into later tests in the same JVM.
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        server = StubServer.start();
        app = ApplicationProvider.getApplicationContext();
        // The stub origin is stored before initBaseUrls runs, the same order every setUp in these
        // tests uses.
        CommonPrefs.getInstance().putString(app, "SP_KEY_SERVER_ORIGIN", server.origin());
        CommonUtility.initBaseUrls(app);
        CommonPrefs.getInstance().putBoolean(app, "SHOLAT_DISCLOSURE", true);
        // Method 3 at the Banda Aceh coordinates; the city name saved here is the one
        // alarmSoundPerPrayer later expects under "alarm_city".
        savedSettings(app, 3, LAT, LNG, "Banda Aceh");
        // the app holds USE_EXACT_ALARM
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(savedZone);
    }

    /** Picks the option with this value in the dialog now showing and confirms it. */
    private static void choose(int value) {
        // getLatestDialog returns the dialog shown most recently, so choose has to run right after
        // the click that opens it; assertNotNull fails fast when no dialog appeared.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((RadioGroup) dialog.findViewById(R.id.rg_custom_dialog)).check(value);
        dialog.findViewById(R.id.btn_choose).performClick();
        // Idling runs the work the confirm click posted, so the dialog is dismissed and the
        // preference and alarm are written before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** Sound button → notification and exact-alarm permissions asked → the dialog → adzan kept and armed. */
    @Test
    public void alarmSoundPerPrayer() {
        PrayerTimeMainFragment tab = openTab(app);

        tab.requireView().findViewById(R.id.btn_fajr_sound_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the sound button with no permissions granted starts a runtime request instead
        // of opening the dialog; the shadow activity records that request so the test can answer
        // it.
        ShadowActivity.PermissionsRequest asked = shadowOf(tab.requireActivity()).getLastRequestedPermission();
        assertArrayEquals(ALARM_PERMISSIONS, asked.requestedPermissions);
        // The permissions are granted on the shadow app before the result is delivered, so any
        // check the tab makes after the callback finds them granted. Delivering the result alone
        // would not change the permission state.
        shadowOf(app).grantPermissions(ALARM_PERMISSIONS);
        tab.requireActivity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        // the dialog opens by itself once allowed; 4 = adzan
        choose(4);
        // The chosen value 4 is stored per prayer under "alarm_type_fajr", and the current city is
        // stored alongside it.
        assertEquals(4, PrefsUtils.getInstance().getInt2(app, "alarm_type_fajr"));
        assertEquals("Banda Aceh", PrefsUtils.getInstance().getString2(app, "alarm_city"));
        ShadowAlarmManager.ScheduledAlarm fajr = alarmFor(app, AlarmReceiver.class, PrayerTime.PrayerType.FAJR);
        assertEquals(AlarmManager.RTC_WAKEUP, fajr.type);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, fajr.getWindowLengthMs());
        // Offset 0 means the alarm fires at Fajr itself. The reminder test passes 10 or 15 for
        // minutes before the prayer.
        assertEquals(next(app, PrayerTime.PrayerType.FAJR, 0, System.currentTimeMillis()), fajr.triggerAtTime);
        // getSavedIntent gives the Intent wrapped in the PendingIntent, so the extras the receiver
        // will get can be read without firing the alarm.
        Intent fired = shadowOf(fajr.operation).getSavedIntent();
        assertEquals(4, fired.getIntExtra("ALARM_SOUND", 0));
        assertEquals("Waktunya sholat Subuh", fired.getStringExtra("ALARM_MESSAGE"));

        // 1 = off: the alarm is taken away
        tab.requireView().findViewById(R.id.btn_fajr_sound_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        choose(1);
        // After choosing off, alarmFor finds no Fajr alarm for AlarmReceiver and returns null.
        assertNull(alarmFor(app, AlarmReceiver.class, PrayerTime.PrayerType.FAJR));
    }

    /** Reminder button → 10 or 15 minutes before, for one prayer after another. */
    @Test
    public void reminderPerPrayer() {
        // Because the permissions are granted before the tab opens, the clicks below go straight
        // to the dialog with no permission request to answer.
        shadowOf(app).grantPermissions(ALARM_PERMISSIONS);
        PrayerTimeMainFragment tab = openTab(app);

        tab.requireView().findViewById(R.id.btn_dhuhr_reminder_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        choose(2);
        assertEquals(2, PrefsUtils.getInstance().getInt2(app, "alarm_reminder_dhur"));
        ShadowAlarmManager.ScheduledAlarm dhuhr = alarmFor(app, ReminderReceiver.class, PrayerTime.PrayerType.DHUHR);
        assertEquals(next(app, PrayerTime.PrayerType.DHUHR, 10, System.currentTimeMillis()), dhuhr.triggerAtTime);
        // The reminder's PendingIntent carries the chosen value, 2, as REMINDER_TYPE.
        assertEquals(2, shadowOf(dhuhr.operation).getSavedIntent().getIntExtra("REMINDER_TYPE", 0));

        // the next button opens its dialog too; value 4 is 15 minutes
        tab.requireView().findViewById(R.id.btn_isha_reminder_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        choose(4);
        // The Isha reminder is stored under its own key, "alarm_reminder_isya", so the earlier
        // Dhuhr choice is left unchanged.
        assertEquals(4, PrefsUtils.getInstance().getInt2(app, "alarm_reminder_isya"));
        assertEquals(next(app, PrayerTime.PrayerType.ISHA, 15, System.currentTimeMillis()),
                alarmFor(app, ReminderReceiver.class, PrayerTime.PrayerType.ISHA).triggerAtTime);
    }
}
