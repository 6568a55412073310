/*
 * Shows a full-screen prayer alarm or reminder popup over the lock screen, then closes itself.
 * onCreate reads the alarm extras, recomputes today's prayer times to find the entry whose id
 * matches the alarm id, and takes the alarm dialog when the type is 1 and the reminder dialog
 * otherwise. Each dialog path logs an analytics event, styles its view by prayer type, and starts
 * a countdown whose ticks refresh a close-timer label and whose finish closes the screen. Every
 * exit (back key, button, dialog dismiss, timer, out-of-window resume) goes through dismissAlarm,
 * which may move an adzan notification to a silent channel before finishing.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeAlarmDialog
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility
import com.samsung.msci.aceh.features.prayertime.data.utils.AlarmUtility
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils
import com.samsung.msci.aceh.features.prayertime.presentation.service.AlarmService
import app.analytics.AnalyticsLogger
import logging.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

class AlarmActivity : Activity() {

    private var dialog: AlertDialog? = null
    /**
     * Value 1 takes the alarm path and any other value the reminder path, but onResume checks a
     * time window only for 1 and 2. When the intent has extras this is overwritten from
     * ALARM_TYPE, and a missing key reads as 0.
     */
    private var alarmType = 2
    private var reminderType = 0
    /**
     * Code 4 is logged as adzan, 3 as beep, 2 as silent and anything else as off. Code 4 also
     * drives the audio-length close timer and the notification silencing in dismissAlarm.
     */
    private var alarmSound = 1
    /**
     * Replaced by a generated text in both dialog paths, and reused as part of the silent channel
     * description.
     */
    private var message = ""
    /**
     * Epoch milliseconds, shown as HH:mm and passed to the alarm message builder.
     */
    private var alarmTime: Long = 0L
    /**
     * Stays null when no prayer computed for today has the alarm id; onResume then skips its
     * window check and the reminder shows its message without a minute count.
     */
    private var prayerTime: PrayerTime? = null
    private var alarmId: Int = -1

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only API 26 exactly gets the solid theme; every other level uses the transparent one.
        val appTheme = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            R.style.ThemeSolid
        } else {
            R.style.ThemeTransparent
        }
        // The theme is set before super.onCreate and setContentView so the window is built with
        // it.
        setTheme(appTheme)

        Log.d("ALARM_SERVICE", "alarm activity onCreate")
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // From API 27 the activity methods replace the lock-screen and turn-screen-on window flags
        // used on older levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        val window: Window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val extras = intent.extras
        extras?.let {
            alarmType = it.getInt("ALARM_TYPE")
            message = it.getString("ALARM_MESSAGE") ?: ""
            alarmSound = it.getInt("ALARM_SOUND")
            alarmTime = it.getLong("ALARM_TIME")
            alarmId = it.getInt("KEY_ALARM_ID")
            reminderType = it.getInt("REMINDER_TYPE")
        }
        setContentView(R.layout.activity_alarm_background)
        // Times are computed for the current date, so the lookup below only matches prayers in
        // today's list.
        val prayerTimes = PrayerTimeUtility.calculatePrayerTimes(this, Date())

        prayerTime = prayerTimes.firstOrNull { it.id == alarmId }
        if (alarmType == 1) {
            showDialog2()
        } else {
            showReminder()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Logger.log("onKeyDown()", this)
        // Back closes the alarm and consumes the key so the default back handling does not also
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissAlarm()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        val currentDate = Date()
        prayerTime?.apply {
            // Minutes from now to this prayer, rounded up.
            val minutes =
              ceil((time - currentDate.time).toFloat() / (60 * 1000).toDouble())
                .toInt()

            // The reminder stays only while the prayer is 0 to 20 minutes ahead. For example, 20.5
            // minutes ahead rounds up to 21 and closes it, while exactly 20.0 stays.
            if (alarmType == 2) {
                if(minutes < 0 || minutes > 20) {
                    dismissAlarm()

                    // After closing, the app's launch activity is opened in place of the stale
                    // popup.
                    val launchIntent: Intent? =
                      packageManager.getLaunchIntentForPackage("com.samsung.msci.aceh")

                    this@AlarmActivity.startActivity(launchIntent)
                }
            } else if (alarmType == 1){

                 // The alarm stays only while minutes lie in -3..0. Because ceil moves negatives
                 // toward zero, 3.9 minutes past gives -3 and stays, and 4.0 past gives -4 and
                 // closes. One and a half minutes early rounds up to 2 and closes.
                 if(minutes > 0 || minutes < -3) {
                    dismissAlarm()

                    val launchIntent: Intent? =
                      packageManager.getLaunchIntentForPackage("com.samsung.msci.aceh")

                    this@AlarmActivity.startActivity(launchIntent)
                }

            }
        }


    }

    private fun showDialog2() {
        Logger.log("showDialog()", this)
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.activity_alarm, null)
        val prayerType = PrayerTime.findPrayerType(alarmId)
        // The ALARM_MESSAGE extra read in onCreate is overwritten here by a message built from the
        // prayer type and alarm time.
        message = AlarmUtility.getAlarmMessage(
            this,
            PrayerTime.findPrayerType(alarmId),
            alarmTime
        )
        applyPrayerStyle(view, prayerType)
        // NOTIFICATION_TYPE is always "Alarm" on this path, because showDialog2 runs only when
        // alarmType is 1, and REMINDER_TIME is fixed to "none".
        AnalyticsLogger.logEventWithParameters(
          "SHOLAT_REMINDER", applicationContext, mapOf(
            "ALARM_TYPE" to when (alarmSound) {
                4 -> {
                    "adzan"
                }

                3 -> {
                    "beep"
                }

                2 -> {
                    "silent"
                }

                else -> {
                    "off"
                }
            }, "SHALAH_TIME" to (prayerTime?.prayerType?.label ?: ""), "NOTIFICATION_TYPE" to if(alarmType == 1) "Alarm" else "Reminder", "REMINDER_TIME" to "none"
          )
        )
        view.findViewById<TextView>(R.id.txtAlarmMessage).text = message
        view.findViewById<TextView>(R.id.txtAlarmTime).text =
          SimpleDateFormat("HH:mm", Locale.getDefault())
            .format(Date(alarmTime))
        val city = view.findViewById<TextView>(R.id.txtAlarmCity)
        // The city label is hidden when the stored value is null or blank.
        val cityText = PrefsUtils.getString2(city.context, "alarm_city")
        city.text = cityText
        city.visibility = if (cityText.isNullOrBlank()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.btnStopAlarm).setOnClickListener { dismissAlarm() }
        dialog = PrayerTimeAlarmDialog(this, view, true)

        (dialog as PrayerTimeAlarmDialog).dialog.setOnDismissListener {
            dismissAlarm()
        }
        // Errors from changing the window type are ignored so the dialog is still shown. API 26
        // and up use TYPE_APPLICATION, older levels TYPE_TOAST.
        try {
            dialog?.window?.setType(
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION
              else WindowManager.LayoutParams.TYPE_TOAST
            )
        } catch (e: Exception) {
        }

        (dialog as PrayerTimeAlarmDialog).show()
        val audioManager: AudioManager =
          getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The ringer mode decides whether the adzan length is measured or the 30-second default is
        // used.
        val ringerMode = audioManager.ringerMode

        // The popup stays open for the measured audio length, then the timer's onFinish closes it.
        CloseTimer(getAlarmAudioDurationMillis(alarmSound, prayerType, ringerMode), this).start()
    }

    private fun showReminder() {
        val inflater = layoutInflater
        val view = inflater.inflate(
            R.layout.activity_alarm_reminder,
            null
        )

        // The reminder text comes from the prayer type only; the alarm time is not used here.
        message = AlarmUtility.getCurrentReminderMessage(
            this,
            PrayerTime.findPrayerType(alarmId)
        )
        val prayerType = PrayerTime.findPrayerType(alarmId)
        applyPrayerStyle(view, prayerType)

        AnalyticsLogger.logEventWithParameters(
          "SHOLAT_REMINDER", applicationContext, mapOf(
            "ALARM_TYPE" to "off", "SHALAH_TIME" to (prayerTime?.prayerType?.label ?: ""), "NOTIFICATION_TYPE" to if(alarmType == 1) "Alarm" else "Reminder", "REMINDER_TIME" to when(reminderType){
                0-> {
                    "off"
                }
                1-> {
                    "5 min"
                }
                2-> {
                    "10 min"
                }
                3-> {
                    "20 min"
                }
                4-> {
                    "15 min"
                }
                else -> {
                    ""
                }
            }
          )
        )
        // With a known prayer, the reminder string gets the minutes left (rounded up) and the base
        // message. For example, 9 min 10 s left is 9.17, which gives "10". Without one, the base
        // message is shown unchanged.
        var msg = message
        prayerTime?.let {
            msg = String.format(
                getString(R.string.reminder_message),
                ceil((it.time - Date().time).toFloat() / (60 * 1000).toDouble())
                    .toInt().toString() ,
                    message
            )
        }
        view.findViewById<TextView>(R.id.txtAlarmMessage).text = msg
        val city = view.findViewById<TextView>(R.id.txtAlarmCity)
        val cityText = PrefsUtils.getString2(city.context, "alarm_city")
        city.text = cityText
        city.visibility = if (cityText.isNullOrBlank()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.btnStopAlarm)
            .setOnClickListener {
                // The confirm button logs its own event before closing, which the dismiss listener
                // path does not do.
                AnalyticsLogger.logEvent("SHOLAT_REMINDER_OK", applicationContext)
                dismissAlarm()
            }
        dialog = PrayerTimeAlarmDialog(this, view, true)

        (dialog as PrayerTimeAlarmDialog).dialog.setOnDismissListener {
            dismissAlarm()
        }
        (dialog as PrayerTimeAlarmDialog).show()
        // Reminders always close after 30 seconds, whatever the sound setting.
        ReminderTimer(30000, this).start()
    }


    /**
     * Fires every 10 ms. The label shows whole seconds rounded down, so 29 999 ms left shows 29.
     * The null check skips ticks once dismissAlarm has cleared the dialog. If the dialog is
     * already gone when onFinish runs, dismissAlarm only calls finish.
     */
    class ReminderTimer(millisInFuture: Long, private val activity: AlarmActivity) : CountDownTimer(millisInFuture, 10) {
        override fun onFinish() {
            activity.dismissAlarm()
        }

        override fun onTick(millisUntilFinished: Long) {
            if (activity.dialog != null) {
                val tvCloseTimer =
                  (activity.dialog as PrayerTimeAlarmDialog).dialog.findViewById<TextView>(R.id.tv_close_timer)
                val sec = (millisUntilFinished / 1000).toInt()
                tvCloseTimer.text = activity.getString(R.string.alarm_reminder_close_timer_text, sec)
            }
        }

    }

    /**
     * Same behaviour as ReminderTimer but ticks every 100 ms, and its length comes from
     * getAlarmAudioDurationMillis.
     */
    class CloseTimer(millisInFuture: Long, private val activity: AlarmActivity) : CountDownTimer(millisInFuture, 100) {
        override fun onFinish() {
            activity.dismissAlarm()
        }

        override fun onTick(millisUntilFinished: Long) {
            if (activity.dialog != null) {
                val tvCloseTimer =
                  (activity.dialog as PrayerTimeAlarmDialog).dialog.findViewById<TextView>(R.id.tv_close_timer)
                val sec = (millisUntilFinished / 1000).toInt()
                tvCloseTimer.text = activity.getString(R.string.alarm_reminder_close_timer_text, sec)
            }
        }

    }


    /**
     * The result defaults to 30 000 ms. Only adzan sound (code 4) in normal ringer mode reads the
     * resource's duration metadata and adds 2 000 ms, so a 180 000 ms adzan gives 182 000. Missing
     * or non-numeric metadata, a read error or overflow in addExact all fall back to 30 000.
     */
    private fun getAlarmAudioDurationMillis(alarmSound: Int, prayerType: PrayerTime.PrayerType?, ringerMode: Int): Long {
        var result: Long = 30000
        Log.d("ALARM_ACTIVITY", "getAlarmAudioDurationMillis alarmSound: $alarmSound, alarmType: $prayerType, ringerMode: $ringerMode")
        if(alarmSound == 4 && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            result  = try {
                mediaMetadataRetriever.setDataSource(
                  applicationContext, getAlarmUri(prayerType)
                )

                val adzanUriDuration = mediaMetadataRetriever.extractMetadata(
                  MediaMetadataRetriever.METADATA_KEY_DURATION
                )?.toLongOrNull()

                adzanUriDuration?.let {
                    Log.d("ALARM_ACTIVITY", "adzanUriDuration: $it, uri: ${getAlarmUri(prayerType)}")
                    Math.addExact(it,  2000)
                }?: 30000
            } catch (e: Exception) {
                Log.d("ALARM_ACTIVITY", "getAlarmAudioDurationMillis e: ${e.localizedMessage}")
                30000
            } finally {
                // The retriever is released on every path, and an error from release is ignored so
                // it cannot replace the computed result.
                try {
                    mediaMetadataRetriever.release()
                } catch (e: Exception) {
                }
            }
        }

        Log.d("ALARM_ACTIVITY", "getAlarmAudioDurationMillis result: $result")

        return result
    }

    // Raw adzan audio resources, chosen by the selected adzan type
    private fun getAlarmUri(prayerType: PrayerTime.PrayerType?): Uri {
        // adzan_type values 0, 1 and 2 each select a resource pair, with FAJR getting its own
        // entry. Any other value falls back to the same pair as 2.
        return when (PrefsUtils.getInstance()
            .getInt2(applicationContext, "adzan_type")) {
            0 -> {
                if (prayerType == PrayerTime.PrayerType.FAJR)
                    Uri.parse("android.resource://" + applicationContext.packageName + "/2131886081")
                else
                    Uri.parse("android.resource://" + applicationContext.packageName + "/2131886080")
            }
            1 -> {
                if (prayerType == PrayerTime.PrayerType.FAJR)
                    Uri.parse("android.resource://" + applicationContext.packageName + "/2131886085")
                else
                    Uri.parse("android.resource://" + applicationContext.packageName + "/2131886084")
            }
            2 -> {
                if (prayerType == PrayerTime.PrayerType.FAJR)
                    Uri.parse("android.resource://" + applicationContext.packageName + "/2131886083")
                else
                    Uri.parse("android.resource://" + applicationContext.packageName + "/2131886082")
            }
            else -> {
                if (prayerType == PrayerTime.PrayerType.FAJR)
                    Uri.parse("android.resource://" + applicationContext.packageName + "/2131886083")
                else
                    Uri.parse("android.resource://" + applicationContext.packageName + "/2131886082")
            }
        }
    }

    private fun applyPrayerStyle(
        view: View,
        prayerType: PrayerTime.PrayerType?,
    ) {
        // Set icon and colors based on prayer type
        val icon = view.findViewById<ImageView>(R.id.iv_prayer_icon)
        // Only View methods are used on this view, so the ImageView type is not relied on.
        val background: View = view.findViewById<ImageView>(R.id.iv_background)

        // A null prayer type hides the icon and uses the generic reminder background in place of a
        // per-prayer style.
        if (prayerType != null) {
            when (prayerType) {
                PrayerTime.PrayerType.FAJR -> {
                    icon.setImageResource(R.drawable.ic_fajr)
                    background.setBackgroundResource(R.drawable.bg_alarm_fajr)
                }

                PrayerTime.PrayerType.SYURUQ -> {
                    icon.setImageResource(R.drawable.ic_syuruq)
                    background.setBackgroundResource(R.drawable.bg_alarm_syuruq)
                }

                PrayerTime.PrayerType.DHUHR -> {
                    icon.setImageResource(R.drawable.ic_dhuhr)
                    background.setBackgroundResource(R.drawable.bg_alarm_dhuhr)
                }

                PrayerTime.PrayerType.ASR -> {
                    icon.setImageResource(R.drawable.ic_asr)
                    background.setBackgroundResource(R.drawable.bg_alarm_asr)
                }

                PrayerTime.PrayerType.MAGHRIB -> {
                    icon.setImageResource(R.drawable.ic_maghrib)
                    background.setBackgroundResource(R.drawable.bg_alarm_maghrib)
                }

                PrayerTime.PrayerType.ISHA -> {
                    icon.setImageResource(R.drawable.ic_isha)
                    background.setBackgroundResource(R.drawable.bg_alarm_isha)
                }

                PrayerTime.PrayerType.IMSAK -> {
                    icon.setImageResource(R.drawable.ic_imsyak)
                    background.setBackgroundResource(R.drawable.bg_alarm_imsyak)
                }
            }
        } else {
            icon.visibility = View.GONE
            background.setBackgroundResource(R.drawable.bg_alarm_reminder)
        }
    }

    /**
     * Stop notification if it is adzan.
     *
     */
    private fun stopAdzanNotification() {
        Log.d("ALARM_ACTIVITY", "stop adzan notification")
        val notificationManager =
          getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // On API 26 and up, registers a channel group and a soundless, vibrating channel visible
        // on the lock screen, whose description includes the current message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannelGroup(
              NotificationChannelGroup(
                "salaam_channel_group_id",
                "Pengingat Jadwal Sholat"
              )
            )
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(
              "silent_salaam_alarm_channel_id",
              "Pengingat Jadwal Sholat (Hening)",
              importance
            )
            val body =
              resources.getString(R.string.reminder_sholah_time) + " " + message
            mChannel.description = body
            mChannel.setSound(null, null)
            mChannel.enableVibration(true)
            mChannel.vibrationPattern = longArrayOf(0, 1, 0)
            mChannel.group = "salaam_channel_group_id"
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(mChannel)
            Log.d(
              "ALARM_SERVICE",
              "createNotificationChannel: ${notificationManager.getNotificationChannel("silent_salaam_alarm_channel_id")}"
            )
        }
        // Finds the active notification whose id matches the one derived from alarm id and type;
        // nothing happens if it is no longer shown.
        val notificationId: Int =
          AlarmService.notificationId(alarmId, alarmType)
        val notification =
          notificationManager.activeNotifications.firstOrNull {
              itToCheck -> itToCheck.id == notificationId
          }?.notification

        // Reposting under the same id, rebuilt on the silent channel, replaces the sounding
        // notification. This happens only on API 26 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notification?.let {
            notificationManager.notify(
              notificationId,
              Notification.Builder.recoverBuilder(applicationContext, it)
                .setChannelId("silent_salaam_alarm_channel_id")
                .build()
            )
        }
    }

    /**
     * Public so the timers can call it. Because dialog is cleared here, the dismiss and silencing
     * steps run at most once, even when several exit routes fire. The activity finishes on every
     * call.
     */
    fun dismissAlarm() {
        dialog?.let {
            it.dismiss()
            dialog = null
            // Silencing applies only to alarm-type popups with adzan sound.
            if (alarmType == 1 && alarmSound == 4) {
                stopAdzanNotification()
            }
        }
        super.finish()
    }
}
