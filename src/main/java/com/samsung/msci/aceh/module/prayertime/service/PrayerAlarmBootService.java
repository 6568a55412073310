/*
 * Re-arms the alarm and the reminder of each of today's prayer times by recomputing those times
 * and passing each one to AlarmUtility. On Android 8 and later, onCreate first makes the service a
 * foreground service. onStartCommand then reads two preference values per prayer type: one chooses
 * the alarm setting and one the reminder offset. It does all the scheduling on the spot and stops
 * the service. AlarmUtility decides from those two values whether each alarm is scheduled or
 * cancelled.
 */
package com.samsung.msci.aceh.module.prayertime.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.model.PrayerTime;
import com.samsung.msci.aceh.module.prayertime.utility.AlarmUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PrayerTimeUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PrayertimePreferencesUtility;

import java.util.Calendar;
import java.util.List;

public class PrayerAlarmBootService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();

        // On Android 8 and later a notification can only be posted to an existing channel, and
        // startForeground needs a notification, so a blank one is built on channel my_channel_01.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("my_channel_01","phone_boot_complete",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, "my_channel_01")
                    .setContentTitle("")
                    .setContentText("").build();
            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.ilog("onStartCommand()", this);
        // Only today's times are computed here; AlarmUtility moves any time that has already
        // passed to the next day's time for the same prayer.
        Calendar today = Calendar.getInstance();
        List<PrayerTime> prayerTimes = PrayerTimeUtility.calculatePrayingTimes(PrayerAlarmBootService.this, today.getTime());
        for(PrayerTime prayerTime : prayerTimes) {
            // Both values stay 0 for any prayer type the switch does not list. With 0,
            // setPrayertimeAlarm still schedules the alarm, because it cancels only on 1.
            // setReminderAlarm instead leaves the reminder cancelled, because it skips scheduling
            // on 0.
            int alarmId = 0,reminderId = 0;
            // Each prayer type reads its own pair of preference keys, and these key strings must
            // match the ones used wherever the settings are saved.
            switch (prayerTime.getPrayerType()) {
                case IMSAK:
                    alarmId = PrayertimePreferencesUtility.getInstance().loadDataOfInt(getApplicationContext(), "alarm_type_imsak");
                    reminderId = PrayertimePreferencesUtility.getInstance().loadDataOfInt(getApplicationContext(), "alarm_reminder_imsak");
                    break;
                case FAJR:
                    alarmId = PrayertimePreferencesUtility.getInstance().loadDataOfInt(getApplicationContext(), "alarm_type_fajr");
                    reminderId = PrayertimePreferencesUtility.getInstance().loadDataOfInt(getApplicationContext(), "alarm_reminder_fajr");
                    break;
                case SYURUQ:
                    alarmId = PrayertimePreferencesUtility.getInstance().loadDataOfInt(getApplicationContext(), "alarm_type_syuruq");
                    reminderId = PrayertimePreferencesUtility.getInstance().loadDataOfInt(getApplicationContext(), "alarm_reminder_syuruq");
                    break;
                case DHUHR:
                    alarmId = PrayertimePreferencesUtility.getInstance().loadDataOfInt(getApplicationContext(), "alarm_type_dhur");
                    reminderId = PrayertimePreferencesUtility.getInstance().loadDataOfInt(getApplicationContext(), "alarm_reminder_dhur");
                    break;
                case ASR:
                    alarmId = PrayertimePreferencesUtility.getInstance().loadDataOfInt(getApplicationContext(), "alarm_type_asr");
                    reminderId = PrayertimePreferencesUtility.getInstance().loadDataOfInt(getApplicationContext(), "alarm_reminder_asr");
                    break;
                case MAGHRIB:
                    alarmId = PrayertimePreferencesUtility.getInstance().loadDataOfInt(getApplicationContext(), "alarm_type_magrib");
                    reminderId = PrayertimePreferencesUtility.getInstance().loadDataOfInt(getApplicationContext(), "alarm_reminder_magrib");
                    break;
                case ISHA:
                    alarmId = PrayertimePreferencesUtility.getInstance().loadDataOfInt(getApplicationContext(), "alarm_type_isya");
                    reminderId = PrayertimePreferencesUtility.getInstance().loadDataOfInt(getApplicationContext(), "alarm_reminder_isya");
                    break;
            }
            // Both calls key their PendingIntent by prayer type id and by receiver class, so
            // running this service again replaces the existing alarms instead of adding
            // duplicates.
            AlarmUtility.setPrayertimeAlarm(this,
                    prayerTime, prayerTime.getSholaName(),
                    alarmId);
            AlarmUtility.setReminderAlarm(this,
                    prayerTime,
                    reminderId);
        }
        // All scheduling has finished by this point, so the service stops itself at once;
        // START_NOT_STICKY keeps the system from restarting it after it is killed.
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * Binding is not supported; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
