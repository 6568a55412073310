/*
 * Handles a fired prayer alarm. It reads the alarm's extras into fields and replaces the stored
 * time with today's freshly calculated time for that prayer. It then books the same prayer for
 * tomorrow. It starts AlarmService only when the broadcast arrives within two minutes of that time
 * and a sound other than 1 is chosen. The fields are state shared between onReceive and
 * scheduleNextDayAlarm, so the extras must be parsed before rescheduling.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.widget2.refreshWidgets
import com.samsung.msci.aceh.features.prayertime.data.utils.AlarmUtility
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility
import com.samsung.msci.aceh.features.prayertime.data.utils.WakeLockManager
import com.samsung.msci.aceh.features.prayertime.presentation.service.AlarmService
import java.util.Calendar
import kotlin.time.Clock
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant

class AlarmReceiver : BroadcastReceiver() {
    /**
     * Sound choice passed on to AlarmService; 1 means none, and the service is not started for it.
     */
    private var alarmSound = 1
    private var alarmTime = 0L
    private var alarmMessage: String? = ""
    private var alarmId = 0

    /**
     * Looks up tomorrow's time for the prayer whose type id equals alarmId and re-arms it with the
     * current message and sound; if no prayer matches, nothing is booked and the daily chain for
     * this alarm ends here.
     */
    private fun scheduleNextDayAlarm(context: Context){
        // Calculate the alarm time for the next day
        val nextDate = Calendar.getInstance().apply { add(Calendar.DATE, 1) }
        val nextDayTime = nextDate.time

        PrayerTimeUtility.calculatePrayerTimes(
            context,
            nextDayTime
        )
            .firstOrNull { it.prayerType.id == alarmId }
            ?.let { prayerTime ->
                AlarmUtility.setAlarm(
                    context = context,
                    prayerTime = prayerTime,
                    ringtoneName = alarmMessage,
                    ringtoneVolume = alarmSound
                )
            }
    }

    @OptIn(kotlin.time.ExperimentalTime::class)
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(AlarmService.TAG, "alarm receiver: on receive")
        if (context == null) return

        WakeLockManager.acquireWakeLock(context);
        refreshWidgets(context)

        intent?.apply {
            alarmMessage = this.extras?.getString("ALARM_MESSAGE")
            // The fallback 1 only applies when the intent has no extras at all; with extras but no
            // ALARM_SOUND key, Bundle.getInt yields 0, and the service would then be started.
            alarmSound = this.extras?.getInt("ALARM_SOUND") ?: 1
            alarmId =  this.extras?.getInt("KEY_ALARM_ID") ?: 0
            alarmTime =  this.extras?.getLong("ALARM_TIME") ?: 0L
        }

        // getting near accurate alarm datetime
        PrayerTimeUtility.calculatePrayerTimes(
            context,
            Calendar.getInstance().time
        ).firstOrNull{ it.prayerType.id == alarmId }
            ?.let { prayerTime -> alarmTime = prayerTime.time }

        val currentTime = Clock.System.now()
        val startTime = Instant.fromEpochMilliseconds(alarmTime)
        // Example: a prayer at 12:00:00 gives a window up to 12:02:00; delivery at 12:01:30 starts
        // the service, while delivery at 12:02:01 does not, though tomorrow is still booked.
        val endTime = startTime.plus(2.minutes)

        // scheduling the same alarm for next day
        scheduleNextDayAlarm(context)

        // if current time between startTime and endTime and alarm sound not none (1), then do
        if (currentTime >= startTime && currentTime <= endTime && alarmSound != 1) {
            val serviceIntent = Intent(context, AlarmService::class.java).apply {
                putExtra("ALARM_SOUND", alarmSound)
                putExtra("ALARM_MESSAGE", alarmMessage)
                putExtra("KEY_ALARM_ID", alarmId)
                putExtra("ALARM_TIME", alarmTime)
                putExtra("ALARM_TYPE", 1) // alarm
            }
            // ALARM_TYPE 1 makes AlarmService keep this ALARM_SOUND instead of forcing its default
            // of 3.
            context.startService(serviceIntent)
        }
    }
}
