/*
 * Schedules, replaces and cancels prayer-time alarms and reminders with AlarmManager, and builds
 * their notification texts. setAlarm and setReminder take a PrayerTime and move a time that has
 * already passed to the same prayer on the next day through findNextPrayerTime. They then attach
 * sound and message extras and pass the intent to scheduleAlarm, which keys the PendingIntent by
 * the prayer type's id. Alarms target AlarmReceiver and reminders target ReminderReceiver, so the
 * two do not replace each other even though they share a request code. The widget countdown alarm
 * uses its own fixed request code, and no state is held between calls.
 */
package com.samsung.msci.aceh.features.prayertime.data.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.util.Log
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime
import com.samsung.msci.aceh.features.prayertime.presentation.receiver.AlarmReceiver
import com.samsung.msci.aceh.features.prayertime.presentation.receiver.ReminderReceiver
import com.samsung.msci.aceh.widget.receiver.WidgetCountdownReceiver
import java.util.Calendar
import java.util.Date
import java.util.Locale
import androidx.core.app.NotificationCompat

object AlarmUtility {
    // Reminder types 1..4 move the time 5, 10, 20 or 15 minutes earlier
    @JvmStatic
    fun applyReminderOffset(prayerT: Long, reminderType: Int) : Long {
        val cal = Calendar.getInstance().apply {
            timeInMillis = prayerT
        }
        // Any other type, including 0, returns prayerT unchanged, and the arithmetic uses the
        // default time zone; for example, 12:00 with type 3 gives 11:40.
        when (reminderType) {
            1 -> {
                cal.add(Calendar.MINUTE, -5)
            }
            2 -> {
                cal.add(Calendar.MINUTE, -10)
            }
            3 -> {
                cal.add(Calendar.MINUTE, -20)
            }
            4 -> {
                cal.add(Calendar.MINUTE, -15)
            }
        }

        return cal.timeInMillis
    }

    /**
     * Adds one calendar day, recomputes that date's prayer times and returns the entry of the same
     * type, or 0 if none matches; the result follows the next day's schedule rather than adding
     * exactly 24 hours.
     */
    private fun findNextPrayerTime(context: Context, prayerType: PrayerTime.PrayerType, currentPrayerTime: Long) : Long {
        val cal = Calendar.getInstance().apply {
            timeInMillis = currentPrayerTime
        }
        cal.add(Calendar.DATE, 1)

        PrayerTimeUtility.calculatePrayerTimes(context, cal.time).forEach {
            if (it.prayerType == prayerType) {
                return it.time
            }
        }

        return 0
    }
    /**
     * Rebuilds a PendingIntent with the same receiver class and request code (the prayer type id)
     * that scheduleAlarm uses, which is what lets AlarmManager match and cancel it, since extras
     * play no part in the match; the flag comes from the same manufacturer check as scheduleAlarm.
     */
    private fun cancelAlarm(context: Context, prayerType: PrayerTime.PrayerType, intent: Intent) {
        val pendingIntent = if (Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("samsung")) {
            PendingIntent.getBroadcast(context, prayerType.id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        } else {
            PendingIntent.getBroadcast(context, prayerType.id, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE)
        }
        val runningAlarmService = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        runningAlarmService.cancel(pendingIntent)
        Log.d( "alarm.dev","${prayerType.id} - ${prayerType.label} disabled ")
    }
    private const val TAG = "AlarmUtility"

    /**
     * Function to get the current device volume level as a float (0.0 to 1.0)
     */
    @JvmStatic
    fun getCurrentVolume(context: Context): Float {
        Log.d(TAG, "getCurrentVolume")
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING)
        val volumeLevel = currentVolume.toFloat() / maxVolume
        Log.d(TAG, "getCurrentVolume: $currentVolume / $maxVolume = $volumeLevel")
        return volumeLevel
    }

    /**
     * A null type falls back to the default reminder text; Imsak and Syuruq are chosen here by
     * enum value for the non-prayer wording, and the localized name at prayerTime fills the
     * placeholder.
     */
    @JvmStatic
    fun getAlarmMessage(context: Context, prayerType: PrayerTime.PrayerType?, prayerTime: Long) : String {
        if (prayerType == null)
            return context.getString(R.string.prayertime_default_reminder_message)

        val resourceInt = when (prayerType) {
            PrayerTime.PrayerType.IMSAK, PrayerTime.PrayerType.SYURUQ -> R.string.prayertime_alarm_message_non_sholah
            else -> R.string.prayertime_alarm_message
        }
        return context.getString(resourceInt, PrayerTime.getLocalizedName(context, prayerType, prayerTime))
    }

    @JvmStatic
    fun getCurrentReminderMessage(context: Context, prayerType: PrayerTime.PrayerType?) : String {
        // Reminder wording is evaluated against the current clock time instead of a scheduled
        // time.
        return getReminderMessage(context, prayerType, System.currentTimeMillis())
    }

    @JvmStatic
    fun setAlarm(context: Context, prayerTime: PrayerTime, ringtoneName: String?, ringtoneVolume: Int) {
        val localAlarmTime = prayerTime.time
        val prayerType = prayerTime.prayerType

        val intent = Intent(context, AlarmReceiver::class.java)
        // A ringtoneVolume of 1 only cancels this type's pending alarm and schedules nothing;
        // every other value is forwarded as ALARM_SOUND to AlarmReceiver.
        if (ringtoneVolume == 1) {
            cancelAlarm(context, prayerType, intent)
            return
        }

        var alarmTime = localAlarmTime
        // A time at or before now becomes the same prayer on the next day, and the message below
        // is built from that new time.
        if (localAlarmTime <= System.currentTimeMillis()) {
            alarmTime = findNextPrayerTime(context, prayerType, localAlarmTime)
        }
        intent.putExtra("ALARM_SOUND", ringtoneVolume)
        intent.putExtra("ALARM_MESSAGE", getAlarmMessage(context, prayerType, alarmTime))
        scheduleAlarm(context,prayerType,intent,alarmTime)
    }

    @JvmStatic
    fun setReminder(context: Context, prayerTime: PrayerTime, reminderType: Int) {
        val localPrayerTime = prayerTime.time
        val prayerType = prayerTime.prayerType

        val intent = Intent(context, ReminderReceiver::class.java)
        // The existing reminder is cancelled first, so reminderType 0 leaves none pending for this
        // prayer type.
        cancelAlarm(context, prayerType, intent)
        if (reminderType == 0)
            return

        var reminderTimeInMillis = applyReminderOffset(localPrayerTime, reminderType)
        // Example: a prayer at 12:00 with type 2 gives 11:50; if it is now 11:55, the next day's
        // prayer (say 12:01) is looked up and offset again to 11:51.
        val isMinusMuThanCurWaktu = reminderTimeInMillis <= System.currentTimeMillis()
        if (isMinusMuThanCurWaktu) {
            val nextPrayerTime = findNextPrayerTime(context, prayerType, reminderTimeInMillis)
            reminderTimeInMillis = applyReminderOffset(nextPrayerTime, reminderType)
        }

        Log.d(
            "AlarmUtility",
            "Set reminder ${prayerTime.prayerType} / ${Date(prayerTime.time)}: $reminderTimeInMillis, $isMinusMuThanCurWaktu, $reminderType, ${Date(reminderTimeInMillis)}"
        )

        intent.putExtra("REMINDER_TYPE", reminderType)
        // Reminders always pass ALARM_SOUND 3, whatever the alarm's own ringtone setting is.
        intent.putExtra("ALARM_SOUND",  3)
        intent.putExtra("ALARM_MESSAGE", getReminderMessage(context, prayerType, reminderTimeInMillis))
        scheduleAlarm(context,prayerType,intent,reminderTimeInMillis)
    }

    // Set alarm for widget countdown updates
    @JvmStatic
    fun setWidgetCountdownAlarm(context: Context, nextPrayerTime: Long) {
        val intent = Intent(context, WidgetCountdownReceiver::class.java).apply {
            action = "com.samsung.msci.aceh.widget.COUNTDOWN_UPDATE"
        }

        // Request code 9999 together with the fixed action identifies one countdown PendingIntent,
        // so each call replaces the previous countdown.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            9999, // Use unique ID for countdown updates
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Cancel any existing countdown alarm
        alarmManager.cancel(pendingIntent)

        // Set new alarm for next prayer time
        if (nextPrayerTime > System.currentTimeMillis()) {
            // Exact timing is used before Android 12 or when exact alarms are permitted; otherwise
            // the inexact call may deliver late.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms())
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                nextPrayerTime,
                pendingIntent
            )
            else alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextPrayerTime, pendingIntent)
            Log.d("AlarmUtility", "Widget countdown alarm set for: ${Date(nextPrayerTime)}")
        } else {
            // Because the cancel call has already run, a past time leaves no countdown alarm
            // pending.
            Log.d("AlarmUtility", "Skipping widget countdown alarm - time is in the past: ${Date(nextPrayerTime)}")
        }
    }


    /**
     * The extension is declared inside the object, so it can be called only where AlarmUtility is
     * in scope; it keeps the notification on this device and tags it with the bridge tag
     * prayertime_alarm.
     */
    fun NotificationCompat.Builder.applyChannel(): NotificationCompat.Builder =
        setLocalOnly(true)
            .extend(NotificationCompat.WearableExtender().setBridgeTag("prayertime_alarm"))

    /**
     * A null type returns the default reminder text, as in getAlarmMessage.
     */
    fun getReminderMessage(context: Context, prayerType: PrayerTime.PrayerType?, prayerTime: Long) : String {
        if (prayerType == null)
            return context.getString(R.string.prayertime_default_reminder_message)

        val timeDesc = PrayerTime.getLocalizedName(context, prayerType, prayerTime)
        // The non-prayer wording is chosen by comparing the formatted text with the Imsak and
        // Syuruq labels. It applies only when getLocalizedName returns exactly one of those
        // strings.
        return context.getString(
            if (timeDesc != context.getString(R.string.imshak) && timeDesc != context.getString(R.string.syuruq))
                R.string.prayertime_reminder_message
            else
                R.string.prayertime_reminder_message_non_sholat, timeDesc)
    }

    fun scheduleAlarm(context: Context, pType:PrayerTime.PrayerType, intent:Intent, alrmTimeLocal:Long ){
        intent.putExtra("KEY_ALARM_ID", pType.id)
        intent.putExtra("ALARM_TIME", alrmTimeLocal)

        // On devices whose manufacturer string contains samsung, FLAG_UPDATE_CURRENT refreshes the
        // extras of a matching PendingIntent; elsewhere, FLAG_CANCEL_CURRENT replaces it with a
        // new one.
        val pendingIntent = if (Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("samsung")) {
            PendingIntent.getBroadcast(context, pType.id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        } else {
            PendingIntent.getBroadcast(context, pType.id, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE)
        }

        val runningAlarmService = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The matching alarm is cancelled before it is set, so at most one alarm per prayer
            // type and receiver class stays pending.
            runningAlarmService.cancel(pendingIntent)
        // On Android 12 and later without exact-alarm permission, the inexact call is used and the
        // alarm may fire late.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || runningAlarmService.canScheduleExactAlarms())
            runningAlarmService.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alrmTimeLocal, pendingIntent)
        else runningAlarmService.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alrmTimeLocal, pendingIntent)

        // When pType.id exceeds the number of PrayerType entries, a Throwable is created so that
        // the second log line carries a stack trace of the call; otherwise that line has no trace.
        val ex=if (PrayerTime.PrayerType.entries.size < pType.id) Throwable()else null
        val alrmTimeUTC =Date(alrmTimeLocal)
        Log.d(
            "BIMA",
            "setAlarm pType:$pType alarm Time:$alrmTimeUTC"
        )
        Log.d(
            "alarm.dev",
            "${pType.id} - ${pType.label} enabled ${Date(alrmTimeLocal)}",
            ex
        )
    }
}
