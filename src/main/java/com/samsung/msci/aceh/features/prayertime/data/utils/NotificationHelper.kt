/*
 * Builds the text and tap target for prayer notifications, and stores notification records fetched
 * as JSON. buildNotificationText picks the azan or reminder wording by a type code. Both kinds
 * draw on AlarmUtility for the prayer-specific message and on PrayerTimeUtility for today's
 * schedule. createPendingIntent opens the main activity on a chosen tab. saveNotifications merges
 * a JSON batch into the notification database and advances a last-fetched timestamp kept in
 * CommonPrefs.
 */
package com.samsung.msci.aceh.features.prayertime.data.utils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.database.NotificationDatabase
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime
import app.common.util.CommonPrefs
import app.prayer.ui.CalendarAdapter
import apiconfig.LanguageHelper
import model.Notification2
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.ceil
import org.json.JSONArray
import org.json.JSONException

object NotificationHelper {

    /**
     * Type 1 gives the azan text, type 2 the reminder text, and any other value falls back to the
     * app name; id selects the prayer through PrayerTime.findPrayerType.
     */
    fun buildNotificationText(context: Context, type : Int, id : Int, time : Long): String {
        when (type) {
            1 -> {
                return buildAzanMessage(context, id, time)
            }
            2 -> {
                return buildReminderMessage(context, id)
            }
            else -> {
                return context.getString(R.string.app_name)
            }
        }
    }

    private fun buildAzanMessage(context: Context, id: Int, time: Long): String {
        val message =
            AlarmUtility.getAlarmMessage(context, PrayerTime.findPrayerType(id), time)

        // time is in epoch milliseconds; the clock text is built from the hour-of-day and minute
        // fields with ':' between them, in the locale made from LanguageHelper's language code.
        val cal2 = Calendar.getInstance()
        cal2.setTimeInMillis(time)
        val lh = LanguageHelper(context.getApplicationContext())
        val locale = Locale(lh.languageCode)

        val format3: String = CalendarAdapter.format2(
            cal2, intArrayOf(Calendar.HOUR_OF_DAY, Calendar.MINUTE), 2, ":", locale
        )

        return String.format(context.getString(R.string.notification_azan), message, format3)
    }

    private fun buildReminderMessage(context: Context, id: Int): String {
        val reminderTime = AlarmUtility.getCurrentReminderMessage(context, PrayerTime.findPrayerType(id))
        val currentTime = Date()

        // Today's schedule is recomputed to find the prayer whose id matches; if none matches, the
        // plain reminder message is returned without a minute count.
        val prayerTime = PrayerTimeUtility.calculatePrayerTimes(context, currentTime)
        var azan: PrayerTime? = null
        for (item in prayerTime) {
            if (item.id == id) {
                azan = item
                break
            }
        }

        azan?.let {
            val azanTime = it.time
            val TIME_IN_MILLIS_PER_MINUTE = (60 * 1000).toDouble()
            // Minutes are rounded up: an azan 10 min 30 s away gives 630000 / 60000 = 10.5, shown
            // as 11; if the azan has already passed, the value is zero or negative.
            val difference =
                (ceil((azanTime - currentTime.getTime()).toFloat() / TIME_IN_MILLIS_PER_MINUTE))
                    .toInt()//Determine difference in minutes between azan time and current time

            return String.format(
                context.getString(R.string.notification_reminder),
                String.format(
                    context.getString(R.string.reminder_minutes), difference.toString()
                ),
                reminderTime
            )
        }
        return reminderTime
    }

    /**
     * Returns an empty string when no city is saved or the saved value is empty, so callers never
     * receive null.
     */
    fun getAlarmCity(context: Context): String {
        val savedCity =
            PrefsUtils.getInstance().getString2(context, "alarm_city")
        return (savedCity?.takeIf { it.isNotEmpty() } ?: "")
    }
    fun createDefaultPendingIntent(
        context: Context
    ): PendingIntent {
        return createPendingIntent(context, "sholah")
    }

    /**
     * The tab name travels under extra_opentab, and NEW_TASK with CLEAR_TASK starts MainActivity
     * in a fresh task. The fixed request code 11 maps every call to the same PendingIntent, and
     * FLAG_CANCEL_CURRENT cancels the previous one before creating it with the new extras.
     */
    fun createPendingIntent(
        context: Context,
        tab: String
    ): PendingIntent {
        val bun = Bundle()
        bun.putString("extra_opentab", tab)

        val intent2 = Intent()
        intent2.setClassName("com.samsung.msci.aceh", "com.samsung.msci.aceh.features.main.presentation.main.MainActivity")
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent2.putExtras(bun)

        return PendingIntent.getActivity(
            context, 11, intent2,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
        )

    }

    /**
     * Each entry needs id, title and modifiedAt. Entries flagged deleted are queued for removal by
     * id, while the others also need url and are inserted. lastFetched becomes the largest
     * modifiedAt seen and never drops below the stored value: stored 100 with entries at 90 and
     * 150 saves 150. Returns true when the batch had anything to insert or delete.
     */
    fun saveNotifications(context: Context, notificationJsonData: String) : Boolean {
        val notifications2 = ArrayList<Notification2>()
        val notificationsIds = ArrayList<Long>()
        try {
            val jsonArray = JSONArray(notificationJsonData)
            var lastFetched = CommonPrefs.getInstance().getLong2(context, "SP_KEY_LAST_FETCHED_NOTIFICATION")
            val length = jsonArray.length()
            for (i in 0 until length) {
                val jsonObject = jsonArray.getJSONObject(i)
                val id = jsonObject.getLong("id")
                val title = jsonObject.getString("title")
                val modifiedAt = jsonObject.getLong("modifiedAt")
                if (jsonObject.optBoolean("deleted", false)) {
                    notificationsIds.add(id)
                } else {
                    val url = jsonObject.getString("url")
                    notifications2.add(Notification2(id, title, modifiedAt,url))
                }
                if (modifiedAt >= lastFetched) {
                    lastFetched = modifiedAt
                }
            }

            // If no database is returned, the writes are skipped, but the timestamp is still
            // advanced.
            val notificationDao = NotificationDatabase.getDatabase(context)?.getNotificationDao()
            notificationDao?.insertAll(notifications2)
            notificationDao?.deleteByIds(notificationsIds)
            CommonPrefs.getInstance().putLong(
                context,
                "SP_KEY_LAST_FETCHED_NOTIFICATION",
                lastFetched
            )

            if (notifications2.isNotEmpty() || notificationsIds.isNotEmpty()) return true
        } catch (e: JSONException) {
            if (notifications2.isNotEmpty() || notificationsIds.isNotEmpty()) return true
        }

        return false
    }
}
