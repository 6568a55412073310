/*
 * Handles a fired prayer reminder much as the alarm receiver does, but it keeps the time sent in
 * the extras rather than recalculating it. It parses the extras into fields and books the same
 * reminder for tomorrow. When the broadcast falls within two minutes of that time and a reminder
 * type is set, it records the reminder in preferences and starts AlarmService with ALARM_TYPE 2.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.widget2.refreshWidgets
import com.samsung.msci.aceh.features.prayertime.data.utils.AlarmUtility
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils
import com.samsung.msci.aceh.features.prayertime.data.utils.WakeLockManager
import com.samsung.msci.aceh.features.prayertime.presentation.service.AlarmService
import java.util.Calendar
import kotlin.time.Clock
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant

class ReminderReceiver : BroadcastReceiver() {
    /**
     * 0 means no reminder; the service is started only for other values.
     */
    private var reminderType = 0
    private var alarmTime = 0L
    private var alarmSound = 1
    private var alarmMessage: String = ""
    private var alarmId = 0

    companion object {
        const val MAX_REMINDER_COUNT = 8
    }

    /**
     * Reads reminderType and alarmId, so it must run after the extras are parsed; if none of
     * tomorrow's prayers has that id, no reminder is booked.
     */
    private fun scheduleNextDayReminder(context: Context){
        // Calculate the reminder for the next day
        val nextDate = Calendar.getInstance().apply { add(Calendar.DATE, 1) }
        val nextDayTime = nextDate.time

        PrayerTimeUtility.calculatePrayerTimes(
            context,
            nextDayTime
        ).firstOrNull { it.prayerType.id == alarmId }
            ?.let { prayerTime ->
                AlarmUtility.setReminder(
                    context = context,
                    prayerTime = prayerTime,
                    reminderType = reminderType,
                )
            }
    }

    @OptIn(kotlin.time.ExperimentalTime::class)
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(AlarmService.TAG, "reminder receiver: on receive")
        if (context == null) return

        WakeLockManager.acquireWakeLock(context);
        refreshWidgets(context)

        intent?.apply {
            // orEmpty keeps the field non-null even when the key or the whole extras bundle is
            // missing.
            alarmMessage = this.extras?.getString("ALARM_MESSAGE").orEmpty()
            reminderType =  this.extras?.getInt("REMINDER_TYPE") ?: 0
            alarmSound = this.extras?.getInt("ALARM_SOUND") ?: 1
            alarmId =  this.extras?.getInt("KEY_ALARM_ID") ?: 0
            alarmTime =  this.extras?.getLong("ALARM_TIME") ?: 0L
        }

        val currentTime = Clock.System.now()
        val startTime = Instant.fromEpochMilliseconds(alarmTime)
        // The window is inclusive at both ends. With ALARM_TIME at 04:30:00, delivery from
        // 04:30:00 through 04:32:00 shows the reminder. Delivery before that time or after the
        // window only reschedules.
        val endTime = startTime.plus(2.minutes)

        // scheduling the same reminder for next day
        scheduleNextDayReminder(context)

        // if current time between startTime and endTime and reminder type not none (0), then do
        if (currentTime >= startTime && currentTime <= endTime && reminderType != 0 ) {
            // The reminder id and hold flag are written only when the reminder is actually shown,
            // never on skipped deliveries.
            PrefsUtils.getInstance().putInt2(context, "KEY_REMINDER_ID", alarmId)
            PrefsUtils.getInstance().putBoolean2(context, "KEY_HOLD_REMINDER", true)

            val reminderIntent = Intent(context, AlarmService::class.java).apply {
                putExtra("REMINDER_TYPE", reminderType)
                putExtra("ALARM_MESSAGE", alarmMessage)
                putExtra("KEY_ALARM_ID", alarmId)
                putExtra("ALARM_TIME", alarmTime)
                // AlarmService ignores this value for type 2 and uses notification sound 3
                // instead.
                putExtra("ALARM_SOUND", alarmSound)
                putExtra("ALARM_TYPE", 2) // reminder
            }
            context.startService(reminderIntent)
        }
    }
}
