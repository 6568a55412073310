/*
 * Turns an alarm or reminder start request into a high-priority notification with a full-screen
 * AlarmActivity, or cancels that notification on a dismiss request. onStartCommand copies the
 * extras into fields, and every later step reads those fields, so each start overwrites the
 * previous request's state. The sound choice picks a channel: the normal or silent alarm channel,
 * or an adzan channel. That channel's id and sound depend on a stored preference and on whether
 * the message is the Fajr one. notificationId combines alarm id and type, so showing, replacing
 * and dismissing all address the same notification.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.service

import android.app.ActivityOptions
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import app.widget2.refreshWidgets
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.features.prayertime.data.utils.AlarmUtility
import com.samsung.msci.aceh.features.prayertime.data.utils.NotificationHelper
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils
import com.samsung.msci.aceh.features.prayertime.data.utils.WakeLockManager
import com.samsung.msci.aceh.features.prayertime.presentation.activity.AlarmActivity

class AlarmService : Service() {
    /**
     * Defaults hold only until a start intent with extras arrives; from then on, any key missing
     * from those extras reads as 0.
     */
    private var alarmId = -1
    private var alarmType = 2
    private var alarmSound = 3
    private var reminderType = 0
    private var alarmTime = 0L
    private var alarmMessage: String? = ""

    /**
     * Options passed when creating the full-screen PendingIntent so the activity may be launched
     * from the background. API 36 uses a numeric mode and API 34 to 35 the allowed mode. Older
     * versions get no options.
     */
    private fun createActivityOptions(): Bundle? {
        return if (Build.VERSION.SDK_INT >= 36) {
            ActivityOptions.makeBasic()
                .setPendingIntentCreatorBackgroundActivityStartMode(3 /* ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOW_ALWAYS, API 36 */)
                .toBundle()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ActivityOptions.makeBasic()
                .setPendingIntentCreatorBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
                .toBundle()
        } else {
            null
        }
    }

    /**
     * The service is only started, never bound, so no binder is returned.
     */
    override fun onBind(intent: Intent): IBinder? {
        Log.d(TAG, "service onBind")
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "service onCreate")
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.d(TAG, "service onStartCommand: $intent ${intent.extras?.keySet()?.map { "$it: ${intent.extras?.get(it)}" }}")

        intent.extras?.apply {
            reminderType = this.getInt("REMINDER_TYPE")
            alarmMessage =  this.getString("ALARM_MESSAGE")
            alarmType = this.getInt("ALARM_TYPE")
            // only alarms (type 1) carry their own sound setting
            alarmSound = if (alarmType == 1) this.getInt("ALARM_SOUND") else 3
            alarmTime = this.getLong("ALARM_TIME")
            alarmId = this.getInt("KEY_ALARM_ID")
        }

        // Dismiss requests carry the same extras as the shown notification, so alarmId and
        // alarmType, and thus the notification id, match it.
        if (intent.action == Intent.ACTION_DELETE || intent.action == "com.samsung.msci.aceh.DISMISS_ALARM") {
            dismissNotification()
            stopSelf() // turning off service after notification dismiss
        } else {
            showNotification()
            refreshWidgets(applicationContext)

            // releasing wake lock
            WakeLockManager.releaseWakeLock()
        }

        // consume event by not onStartCommand rerun service.
        return START_NOT_STICKY
    }

    /**
     * Cancels by the id derived from the fields just parsed; a dismiss intent lacking the id or
     * type would leave them at 0 and target a different notification.
     */
    private fun dismissNotification() {
        Log.d(TAG, "dismiss $alarmId, $alarmType, ${notificationId(alarmId, alarmType)}")

        // cancel adzan notification
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // cancel notification
        notificationManager.cancel(notificationId(alarmId, alarmType))
    }

    /**
     * Pairs a raw sound resource with the channel that plays it; each sound needs its own channel
     * id because a channel's sound cannot be changed after it is created.
     */
    data class AdzanData (val soundUri: Uri, val channelId: String)

    // to create multiple notification for each adzan sound
    private fun buildAdzanData(): AdzanData {
        val sharedPreferences = PrefsUtils.getInstance()
        /**
         * adzan_type 0, 1 and 2 pick a sound set; any other stored value falls back to the same
         * set as 0.
         */
        val adzanType = sharedPreferences.getInt2(this.applicationContext, "adzan_type")

        val alarmUriPrefix: String = "android.resource://" + applicationContext.packageName + "/raw/"
        val fajrWord = getString(R.string.fajr)
        /**
         * Fajr detection is a case-insensitive match of the whole message against the formatted
         * alarm message for the Fajr name, so a message worded any other way gets the regular
         * sound.
         */
        val isFajrAlarm = alarmMessage.equals(getString(R.string.prayertime_alarm_message, fajrWord), true)

        return when (adzanType) {
            0 -> if (isFajrAlarm) AdzanData(Uri.parse(alarmUriPrefix + "adzan_makkah_fajr"), "ALARM_ADZAN_MAKKAH_FAJR_CHANNEL_ID") else AdzanData(Uri.parse(alarmUriPrefix + "adzan_makkah"), "ALARM_ADZAN_MAKKAH_CHANNEL_ID")
            1 -> if (isFajrAlarm) AdzanData(Uri.parse(alarmUriPrefix + "adzan_egypt_fajr"), "ALARM_ADZAN_EGYPT_FAJR_CHANNEL_ID") else AdzanData(Uri.parse(alarmUriPrefix + "adzan_egypt"), "ALARM_ADZAN_EGYPT_CHANNEL_ID")
            2 -> if (isFajrAlarm) AdzanData(Uri.parse(alarmUriPrefix + "adzan_medina_fajr"), "ALARM_ADZAN_MEDINA_FAJR_CHANNEL_ID") else AdzanData(Uri.parse(alarmUriPrefix + "adzan_medina"), "ALARM_ADZAN_MEDINA_CHANNEL_ID")
            else -> if (isFajrAlarm) AdzanData(Uri.parse(alarmUriPrefix + "adzan_makkah_fajr"), "ALARM_ADZAN_MAKKAH_FAJR_CHANNEL_ID") else AdzanData(Uri.parse(alarmUriPrefix + "adzan_makkah"), "ALARM_ADZAN_MAKKAH_CHANNEL_ID")
        }
    }

    /**
     * Creating a group with an id that already exists only updates it, so calling this on every
     * notification is harmless.
     */
    private fun createChannelGroup(){
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelGroup = NotificationChannelGroup(
            "salaam_channel_group_id",
            "Pengingat Jadwal Sholat"
        )
        notificationManager.createNotificationChannelGroup(channelGroup)
    }

    // each android notification channel for each adzan prayer and for fajr
    private fun createAdzanChannel(adzanData: AdzanData){
        // only need maximum, if already exists, it will not overrides
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannelGroup()

            // create channel
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            Log.d(TAG, "notificationChannels: ${notificationManager.notificationChannels.map { it.id }}")

            // cleaning old adzan notification channels
            notificationManager.notificationChannels
                .filter { it.id.startsWith("adzan", ignoreCase = true) }
                .forEach { notificationManager.deleteNotificationChannel(it.id) }

            Log.d(TAG, "notificationChannels after delete: ${notificationManager.notificationChannels.map { it.id }}")

            // create again, only create without overriding any existing

            // Set default alarm sound
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build()

            // createNotificationChannel leaves an existing channel's sound and importance
            // unchanged, so the sound set here only takes effect the first time this channel id is
            // created.
            val notificationChannel = NotificationChannel(
                adzanData.channelId,
                "Pengingat Jadwal Sholat (Adzan)",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Pengingat jadwal salat (adzan)" // show in notification setting
                enableLights(true)
                enableVibration(true)
                setSound(adzanData.soundUri, audioAttributes)
                group = "salaam_channel_group_id"
            }
            notificationManager.createNotificationChannel(notificationChannel)
            Log.d(TAG, "createAdzanNotificationChannel: ${notificationManager.getNotificationChannel(adzanData.channelId)}")

            Log.d(TAG, "notificationChannels after add: ${notificationManager.notificationChannels.map { it.id }}")
        }
    }


    // to create only one notification for alarm and reminder
    private fun createAlarmChannel(silent : Boolean = false) {
        // only need maximum, if already exists, it will not overrides
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannelGroup()

            // create channel
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Silent and normal use separate ids because sound is fixed per channel. The silent
            // one has no sound and a vibration pattern of 0 ms delay, 1 ms on and 0 ms off.
            val alarmChannel = NotificationChannel(
                if (silent) "silent_salaam_alarm_channel_id" else "salaam_alarm_channel_id",
                if (silent) "Pengingat Jadwal Sholat (Hening)" else "Pengingat Jadwal Sholat",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Pengingat jadwal salat${if (silent) " (hening)" else ""}" // show in notification setting
                if (silent){
                    setSound(null, null)
                }
                enableVibration(true)
                if (silent) {
                    vibrationPattern = longArrayOf(0, 1, 0)
                }
                group = "salaam_channel_group_id"
                // Public visibility lets the full notification content show on a locked screen.
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }


            notificationManager.createNotificationChannel(alarmChannel)
            Log.d(TAG, "createNotificationChannel ${silent}: ${notificationManager.getNotificationChannel(if (silent) "silent_salaam_alarm_channel_id" else "salaam_alarm_channel_id")}")
        }
    }

    /**
     * Builds and posts the notification from the current fields, so it depends on onStartCommand
     * having parsed the extras first.
     */
    private fun showNotification() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // cancels previous same alarm type
        notificationManager.cancel(notificationId(alarmId, alarmType))

        // The activity receives the same extras so it can show and dismiss this exact alarm.
        val alarmActivity = Intent(applicationContext, AlarmActivity::class.java).apply {
            putExtra("ALARM_SOUND", alarmSound)
            putExtra("ALARM_MESSAGE", alarmMessage)
            putExtra("KEY_ALARM_ID", alarmId)
            putExtra("ALARM_TIME", alarmTime)
            putExtra("ALARM_TYPE", alarmType)
            putExtra("REMINDER_TYPE", reminderType)
        }

        // NEW_TASK is required to start an activity from a service context, and MULTIPLE_TASK lets
        // several alarm screens coexist. The PendingIntent below uses notificationId as its
        // request code together with FLAG_UPDATE_CURRENT. A later show for the same id and type
        // reuses one PendingIntent with the newest extras, while other alarms get their own.
        alarmActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)


        Log.d(TAG, "showNotification ${alarmActivity.extras}")

        // alarmActivity intent
        var fullScreenPendingIntent = PendingIntent.getActivity(
            applicationContext,
            notificationId(alarmId, alarmType), //use alarm type id + alarm id as request code
            alarmActivity,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            createActivityOptions()
        )

        // Starts on the normal alarm channel; the silent case below switches the channel id, and
        // the adzan case replaces the whole builder.
        var notificationBuilder = NotificationCompat.Builder(this, "salaam_alarm_channel_id")

        // Example: sound 2 posts on silent_salaam_alarm_channel_id. Sound 4 with adzan_type 1 and
        // a Fajr message posts on ALARM_ADZAN_EGYPT_FAJR_CHANNEL_ID. Sound 3 or any other value
        // uses salaam_alarm_channel_id. Builder sound and defaults only matter before Android O,
        // where channels do not yet decide the sound.
        when (alarmSound) {
            2 -> { // silent
                createAlarmChannel(silent = true)
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setVibrate(longArrayOf(0, 1, 0))
                    .setChannelId("silent_salaam_alarm_channel_id")
            }
            3 -> { // notification sound
                createAlarmChannel()
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND)
            }
            4 -> { // adzan
                val adzanData = buildAdzanData()
                Log.d(TAG, "adzanData $adzanData")

                createAdzanChannel(adzanData)
                notificationBuilder = NotificationCompat.Builder(this, adzanData.channelId)
                    .setSound(adzanData.soundUri)
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS or NotificationCompat.DEFAULT_VIBRATE)
            }
            else -> {
                createAlarmChannel()
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND)
            }
        }

        val alarmUtility = AlarmUtility

        notificationBuilder
            .setSmallIcon(R.drawable.ic_salaam) // Small icon
            .setColor(applicationContext.resources.getColor(R.color.green))
            .setContentTitle(NotificationHelper.buildNotificationText(context = this, alarmType, alarmId, alarmTime))
            .setContentText(NotificationHelper.getAlarmCity(context = this))
            .setContentIntent(NotificationHelper.createDefaultPendingIntent(context = this))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC) // needed for showing on lockscreen
            // actual alarm screen, uses fullScreenPendingIntent above
            .setFullScreenIntent(fullScreenPendingIntent, true)
            .addAction(
                android.R.drawable.ic_delete,
                "Tutup",
                PendingIntent.getService(
                    this,
                    notificationId(alarmId, alarmType),
                    Intent(this, AlarmService::class.java).apply {
                        // The dismiss intent repeats the extras so onStartCommand recomputes the
                        // same notification id; FLAG_ONE_SHOT lets this PendingIntent fire only
                        // once.
                        action = Intent.ACTION_DELETE
                        putExtra("ALARM_SOUND", alarmSound)
                        putExtra("ALARM_MESSAGE", alarmMessage)
                        putExtra("KEY_ALARM_ID", alarmId)
                        putExtra("ALARM_TIME", alarmTime)
                        putExtra("ALARM_TYPE", alarmType)
                        putExtra("REMINDER_TYPE", reminderType)
                    },
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                ) // The pending intent to trigger when dismiss is clicked
            )

            .setAutoCancel(true)
            .setTimeoutAfter(3600000)
            .apply {
                // Runs after every other builder setting, with AlarmUtility in scope so
                // applyChannel can be called on the builder.
                with(alarmUtility) { applyChannel() }
            }

        // Posting under the same id replaces any notification for this alarm id and type;
        // setTimeoutAfter above removes it after 3,600,000 ms, one hour, if it is not dismissed.
        notificationManager.notify(notificationId(alarmId, alarmType), notificationBuilder.build())
        Log.d(TAG, "notify ${notificationId(alarmId, alarmType)} ${notificationBuilder.build()}")
    }

    companion object{
        /**
         * Also used as the log tag by both receivers.
         */
        const val TAG = "ALARM_SERVICE"
        const val MAX_ALARM_COUNT = 8
        /**
         * Example: alarm id 3 gives 13 for an alarm (type 1) and 23 for a reminder (type 2); ids
         * stay distinct across types only while alarm ids are 0 through 9.
         */
        fun notificationId(id: Int, type: Int) =
            id + type * 10

    }
}
