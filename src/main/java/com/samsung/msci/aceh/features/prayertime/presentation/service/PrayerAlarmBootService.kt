/*
 * Reschedules the day's prayer alarms and reminders as a one-shot started service. On Android O
 * and later, onCreate puts the service in the foreground with a placeholder notification, and the
 * platform runs onCreate before the first onStartCommand. onStartCommand computes today's prayer
 * times. For each prayer it reads that prayer's alarm type and reminder offset from preferences
 * and schedules both through AlarmUtility. It then pushes the times to a paired wearable and stops
 * itself. Nothing can bind to it.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime
import com.samsung.msci.aceh.features.prayertime.data.utils.AlarmUtility
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils
import logging.Logger
import app.common.util.WearableSender
import java.util.Calendar

class PrayerAlarmBootService : Service() {

    override fun onCreate() {
        super.onCreate()
        // The channel and the foreground promotion exist only on API 26 and later. On older
        // versions the service runs as an ordinary started service with no notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel("my_channel_01", "phone_boot_complete", NotificationManager.IMPORTANCE_DEFAULT)

            getSystemService(NotificationManager::class.java)
                .createNotificationChannel(channel)

            val notification: Notification = NotificationCompat.Builder(this, "my_channel_01")
                .setContentTitle("")
                .setContentText("")
                .build()

            // Because this runs in onCreate, the foreground state is set once per service
            // instance, before any start command is handled. The notification id is passed as it
            // stands.
            startForeground(1, notification)
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {

        Logger.log("onStartCommand()", this)

        // Uses the device clock at the moment of each start command, so the schedule covers
        // whatever day the service happens to run on.
        val date = Calendar.getInstance().time
        val prayerTimes = PrayerTimeUtility.calculatePrayerTimes(this, date)

        // Each prayer type maps to its own pair of preference keys, and the first element of the
        // Triple is discarded. The when is used as an expression, so adding a PrayerType value
        // requires a new branch here. Several keys are spelled differently from the enum names
        // (dhur, magrib, isya), so renaming a key here changes which stored preference is read.
        prayerTimes.forEach { prayerTime ->
            val (_, alarmType, reminderBefore) =
                when (prayerTime.prayerType) {
                    PrayerTime.PrayerType.IMSAK -> {
                        Triple(
                            prayerTime.prayerType,
                            PrefsUtils.getInt2(applicationContext, "alarm_type_imsak"),
                            PrefsUtils.getInt2(applicationContext, "alarm_reminder_imsak")
                        )
                    }
                    PrayerTime.PrayerType.FAJR -> {
                        Triple(
                            prayerTime.prayerType,
                            PrefsUtils.getInt2(applicationContext, "alarm_type_fajr"),
                            PrefsUtils.getInt2(applicationContext, "alarm_reminder_fajr")
                        )
                    }
                    PrayerTime.PrayerType.SYURUQ -> {
                        Triple(
                            prayerTime.prayerType,
                            PrefsUtils.getInt2(applicationContext, "alarm_type_syuruq"),
                            PrefsUtils.getInt2(applicationContext, "alarm_reminder_syuruq")
                        )
                    }
                    PrayerTime.PrayerType.DHUHR -> {
                        Triple(
                            prayerTime.prayerType,
                            PrefsUtils.getInt2(applicationContext, "alarm_type_dhur"),
                            PrefsUtils.getInt2(applicationContext, "alarm_reminder_dhur")
                        )
                    }
                    PrayerTime.PrayerType.ASR -> {
                        Triple(
                            prayerTime.prayerType,
                            PrefsUtils.getInt2(applicationContext, "alarm_type_asr"),
                            PrefsUtils.getInt2(applicationContext, "alarm_reminder_asr")
                        )
                    }
                    PrayerTime.PrayerType.MAGHRIB -> {
                        Triple(
                            prayerTime.prayerType,
                            PrefsUtils.getInt2(applicationContext, "alarm_type_magrib"),
                            PrefsUtils.getInt2(applicationContext, "alarm_reminder_magrib")
                        )
                    }
                    PrayerTime.PrayerType.ISHA -> {
                        Triple(
                            prayerTime.prayerType,
                            PrefsUtils.getInt2(applicationContext, "alarm_type_isya"),
                            PrefsUtils.getInt2(applicationContext, "alarm_reminder_isya")
                        )
                    }
                }
            // For each prayer the alarm is scheduled before its reminder. The prayer's own label
            // is passed along with the alarm type read above.
            AlarmUtility.setAlarm(this, prayerTime, prayerTime.label, alarmType)
            AlarmUtility.setReminder(this, prayerTime, reminderBefore)
        }

        // Runs once, after every prayer has been scheduled, so the wearable receives the same
        // day's times.
        WearableSender.sendPrayerTimes(this)

        // With START_NOT_STICKY the system does not recreate the service if it is killed, so an
        // interrupted run is not retried until the next explicit start.
        stopSelf()
        return START_NOT_STICKY
    }

    /**
     * Binding is not supported; returning null makes any bind attempt fail.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
