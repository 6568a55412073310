/*
 * Shows a prayer-time alarm or a shorter reminder as a dialog over the lock screen, then closes
 * itself. onCreate reads the intent extras and picks showDialog (type 1) or showDialogReminder
 * (any other type); each one fills the view, logs an analytics event and starts an auto-close
 * timer. onResume recomputes today's prayer times and closes the screen when the matching prayer
 * is outside the allowed window. Sound for an alarm comes from notifications posted under id 10,
 * which stopAlarm cancels. Every exit path goes through dismiss(): the button, back key, timer,
 * dialog dismissal and an incoming or active call.
 */
package com.samsung.msci.aceh.module.prayertime.view;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.model.PrayerTime;
import com.samsung.msci.aceh.module.prayertime.utility.AlarmUtility;
import com.samsung.msci.aceh.module.prayertime.utility.DialogUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PhoneStateUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PrayerTimeUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PrayertimePreferencesUtility;
import app.analytics.AnalyticsLogger;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * This Activity serves as the view for the functionality of showing Alarm at Prayertime
 */
public class AlarmActivity extends BaseActivity implements PhoneStateUtility.PhoneStateUtilityListener {
    /**
     * 1 selects the full alarm and 2 the reminder; with no extras it defaults to 2.
     */
    private int alarmType;
    /**
     * Prayer id of the alarm, matched against PrayerTime.getPrayerTimeId(); stays -1 until a
     * dialog method reads it from the extras, and while it is -1 onResume never changes anything.
     */
    private int alarmId = -1;
    /**
     * Read from the extras; the reminder path labels 0 to 3 as lead times, while the alarm path
     * labels 2, 3 and 4 as silent, beep and adzan and plays sound only for 3 and 4.
     */
    private int alarmSound = 1;
    private String alarmMessage = "";
    /**
     * Prayer time in epoch milliseconds, shown as hours and minutes in the alarm dialog.
     */
    private long alarmTime = 0;
    private Bundle extras;
    private AlertDialog dialog;
    private TelephonyManager telephonyManager = null;

    /**
     * 5 * 60 * 1000 = 300000 ms, so an unanswered alarm closes after five minutes.
     */
    private static final long DISMISS_DELAY = 5*60*1000;
    /**
     * 60000 ms, so a reminder closes after one minute.
     */
    private static final long DISMISS_DELAY_REMINDER = 60 * 1000;

    private Handler autoDismissHandler = null;
    /**
     * Posted on autoDismissHandler by both dialog methods and removed again in dismiss(), so it
     * runs only when nobody closed the dialog first.
     */
    private Runnable autoCloseTask = new Runnable() {
        @Override
        public void run() {
            // the task to run
            dismiss();
        }
    };
    /**
     * Shared by playSound, the beep branch of showDialog and stopAlarm; stopAlarm cancels only
     * when both this and notification are set.
     */
    private NotificationManager notificationManager;
    private Notification notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int apiTarget = Build.VERSION.SDK_INT;
        // API level 26 gets the solid theme; every other level gets the transparent one.
        if(apiTarget == 26) setTheme(R.style.ThemeSolid);
        else setTheme(R.style.ThemeTransparent);

        Log.d("ALARM_SERVICE", "alarm activity onCreate");
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // These flags let the alarm appear over the keyguard, wake the screen and keep it on while
        // the dialog is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        extras = getIntent().getExtras();
        // With no extras the reminder path runs, and the dialog shows the layout without filled-in
        // fields.
        if (extras != null) {
            alarmType = extras.getInt("ALARM_TYPE");
        } else {
            alarmType = 2;
        }

        setContentView(R.layout.activity_alarm_background);
        if (alarmType == 1) {
            showDialog();
        } else {
            showDialogReminder();
        }
    }

    /**
     * Rechecks the time window each time the screen comes back, so an alarm resumed long after it
     * fired does not stay up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Date endCheckDate = new Date();
        // Prayer times are computed for the current date and searched for the one whose id equals
        // alarmId; with no match the method does nothing.
        List<PrayerTime> prayerTimes = PrayerTimeUtility.calculatePrayingTimes(AlarmActivity.this, endCheckDate);
        PrayerTime pTime = null;
        for (PrayerTime prayerTime : prayerTimes) {
            if (prayerTime.getPrayerTimeId() == alarmId){
                pTime = prayerTime;
                break;
            }
        }

        if (pTime != null) {

            long diff = pTime.getTime() - endCheckDate.getTime();
            // The difference is rounded up to whole minutes, for example 90000 ms gives ceil(1.5)
            // = 2, and 30 seconds past the prayer gives ceil(-0.5) = 0.
            int diffInMinutes = (int) Math.ceil((float) diff / 60000.0);
            if (alarmType == 2) {

                // A reminder is kept only while the prayer is 0 to 20 minutes ahead; otherwise it
                // closes and the main app package is launched.
                if (diffInMinutes < 0 || diffInMinutes > 20) {
                    dismiss();

                    startActivity(
                            AlarmActivity.this.getPackageManager()
                                    .getLaunchIntentForPackage("com.samsung.msci.aceh")

                    );

                }
            } else if (alarmType == 1) {

                // An alarm is kept from the prayer minute until 3 minutes after it, for example
                // 3.5 minutes late gives ceil(-3.5) = -3 and stays, while 4.2 minutes late gives
                // -4 and closes.
                if (diffInMinutes > 0 || diffInMinutes < -3) {
                    // if more than zero (alarm has not started) or -3 minutes after, close alarm
                    dismiss();
                    startActivity(
                            AlarmActivity.this.getPackageManager()
                                    .getLaunchIntentForPackage("com.samsung.msci.aceh")

                    );

                }

            }


        }

    }

    /**
     * Builds the reminder dialog with a countdown, the prayer time and the city, then arms the
     * one-minute auto-close.
     */
    private void showDialogReminder() {

        // Inflate the Alarm View dialog
        LayoutInflater inflator = getLayoutInflater();
        View alarmView = inflator.inflate(R.layout.activity_alarm_reminder, null);
        if (extras != null) {

            // Get string extra from intent
            alarmMessage = extras.getString("ALARM_MESSAGE");
            alarmSound = extras.getInt("ALARM_SOUND");
            alarmTime = extras.getLong("ALARM_TIME");
            alarmId = extras.getInt("KEY_ALARM_ID");

            // The shown message is rebuilt from the prayer type derived from alarmId, replacing
            // the text read from ALARM_MESSAGE.
            alarmMessage = AlarmUtility.getPrayingTimeReminderMessage(
                    AlarmActivity.this, PrayerTime.idToPrayerType(alarmId));

            // Retrieve views for display
            Button stopAlarmButton = (Button) alarmView.findViewById(R.id.btnStopAlarm);

            //analytics
            String alarmSoundString = "off";
            // Turns the reminder setting into the label sent as REMINDER_TIME; values outside 0 to
            // 3 send an empty string.
            switch (alarmSound){
                case 0:
                    alarmSoundString = "off";
                    break;
                case 1:
                    alarmSoundString = "5 min";
                    break;
                case 2:
                    alarmSoundString = "10 min";
                    break;
                case 3:
                    alarmSoundString = "20 min";
                    break;

                default:
                    alarmSoundString = "";
                    break;
            }

            Date endCheckDate = new Date();
            // Same lookup as onResume, repeated here because the dialog is built before onResume
            // runs.
            List<PrayerTime> prayerTimes = PrayerTimeUtility.calculatePrayingTimes(AlarmActivity.this, endCheckDate);
            PrayerTime pTime = null;
            for (PrayerTime prayerTime : prayerTimes) {
                if (prayerTime.getPrayerTimeId() == alarmId){
                    pTime = prayerTime;
                    break;
                }
            }

            HashMap<String, String> valMap = new HashMap<String, String>();
            // ALARM_TYPE is always "off" for a reminder, since no sound is played on this path.
            valMap.put("ALARM_TYPE", "off");
            if(pTime != null){
                valMap.put("SHALAH_TIME", pTime.getPrayerType().getLabel());
            }
            valMap.put("NOTIFICATION_TYPE", alarmType == 1 ? "Alarm": "Reminder");
            valMap.put("REMINDER_TIME", alarmSoundString);
            AnalyticsLogger.logEventWithParameters("SHOLAT_REMINDER", getApplicationContext(), valMap);

            if(pTime != null) {
                Log.d("DEV TESTER", "off" + " " + pTime.getPrayerType().getLabel() + " " + (alarmType == 1 ? "Alarm" : "Reminder") + " " + pTime.getTime());

                long diff = pTime.getTime() - endCheckDate.getTime();
                // A prayer 4 minutes 10 seconds away gives ceil(4.17) = 5, so the countdown reads
                // 5 minutes.
                int diffInMinutes = (int) Math.ceil((float) diff / 60000.0);

                TextView tvCountdown = (TextView) alarmView.findViewById(R.id.tvReminderCountdown);
                tvCountdown.setText(String.format(getString(R.string.reminder_minutes), String.valueOf(diffInMinutes)));

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(pTime.getTime());

                IslamicServices islamicServices = new IslamicServices(getApplicationContext());
                // The display locale comes from the SDK's current language id rather than the
                // device locale.
                Locale locale = new Locale(islamicServices.getCurrentLanguageID());
                // Formats the prayer time as hour and minute joined by ":".
                String strDate = CalendarViewAdapter.getGregorianDisplayName(calendar, new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE}, 2, ":", locale);
                TextView tvReminderDate = (TextView) alarmView.findViewById(R.id.txtAlarmDate);
                tvReminderDate.setText(strDate);
            }

            TextView tvAlarmMessage = (TextView) alarmView.findViewById(R.id.txtAlarmMessage);
            tvAlarmMessage.setText(alarmMessage);

            String alarmCityGet = PrayertimePreferencesUtility
                    .getInstance()
                    .loadData(AlarmActivity.this, "alarm_city");

            TextView tvAlarmCity = (TextView) alarmView.findViewById(R.id.txtAlarmCity);
            tvAlarmCity.setText(alarmCityGet);
            // A missing or empty saved city hides the city line entirely.
            if(alarmCityGet == null || "".equals(alarmCityGet)){
                tvAlarmCity.setVisibility(View.GONE);
            } else {
                tvAlarmCity.setVisibility(View.VISIBLE);
            }

            stopAlarmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("FEVENT", "REMINDER OK!");
                    // Logs the OK tap before closing, separately from the SHOLAT_REMINDER event
                    // logged when the dialog opened.
                    AnalyticsLogger.logEvent("SHOLAT_REMINDER_OK", getApplicationContext());
                    dismiss();
                }
            });
        }

        // Construct the dialog
        dialog = new DialogUtility(AlarmActivity.this, alarmView, true);
        // Closing the dialog by any means also routes through dismiss(), so the activity finishes
        // with it.
        DialogUtility.getMyDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
            }
        });

        // Clears any earlier pending close so only one timer is active for this activity.
        if(autoDismissHandler != null){
            autoDismissHandler.removeCallbacks(autoCloseTask);
        }

        autoDismissHandler = new Handler();
        // close automatically after DISMISS_DELAY_REMINDER milliseconds
        autoDismissHandler.postDelayed(autoCloseTask, DISMISS_DELAY_REMINDER);
        // The timer is armed before show, so it counts from the moment the dialog is built.
        dialog.show();

    }

    /**
     * Method is called when AlarmActivity needs to be shown Displays the
     * Prayertime and stop button for the user to stop the Alarm
     */
    private void showDialog() {
        // Builds the full alarm dialog, logs it, plays a sound or vibration according to the
        // ringer mode and arms the five-minute auto-close.
        Logger.ilog("showDialog()", this);
        // Inflate the Alarm View dialog
        LayoutInflater inflator = getLayoutInflater();
        View alarmView = inflator.inflate(R.layout.activity_alarm, null);
        if (extras != null) {
            // Get string extra from intent
            alarmMessage = extras.getString("ALARM_MESSAGE");
            alarmSound = extras.getInt("ALARM_SOUND");
            alarmTime = extras.getLong("ALARM_TIME");
            alarmId = extras.getInt("KEY_ALARM_ID");

            // Get the name of the prayertime for display
            alarmMessage = AlarmUtility.getPrayingTimeAlarmMessage(
                    AlarmActivity.this, PrayerTime.idToPrayerType(alarmId), alarmTime);

            // A sound setting of 1 leaves the method at this point, before any later step.
            if (alarmSound == 1) {
                return;
            }

            String alarmSoundString = "off";
            // Maps the sound setting to the ALARM_TYPE analytics label; unknown values send an
            // empty string.
            switch (alarmSound){
                case 2:
                    alarmSoundString = "silent";
                    break;
                case 3:
                    alarmSoundString = "beep";
                    break;
                case 4:
                    alarmSoundString = "adzan";
                    break;

                default:
                    alarmSoundString = "";
                    break;
            }

            Date endCheckDate = new Date();
            List<PrayerTime> prayerTimes = PrayerTimeUtility.calculatePrayingTimes(AlarmActivity.this, endCheckDate);
            PrayerTime pTime = null;
            for (PrayerTime prayerTime : prayerTimes) {
                if (prayerTime.getPrayerTimeId() == alarmId){
                    pTime = prayerTime;
                    break;
                }
            }

            HashMap<String, String> valMap = new HashMap<String, String>();
            valMap.put("ALARM_TYPE", alarmSoundString);
            if(pTime != null){
                valMap.put("SHALAH_TIME", pTime.getPrayerType().getLabel());
            }
            valMap.put("NOTIFICATION_TYPE", alarmType == 1 ? "Alarm": "Reminder");
            // REMINDER_TIME is "none" because an alarm fires at the prayer time itself.
            valMap.put("REMINDER_TIME", "none");
            AnalyticsLogger.logEventWithParameters("SHOLAT_REMINDER", getApplicationContext(), valMap);



            // Retrieve views for display
            Button stopAlarmButton = (Button) alarmView.findViewById(R.id.btnStopAlarm);
            TextView tvAlarmMessage = (TextView) alarmView.findViewById(R.id.txtAlarmMessage);
            tvAlarmMessage.setText(alarmMessage);

            Calendar calendar = Calendar.getInstance();
            // The displayed time is taken from ALARM_TIME in the extras, not from the recomputed
            // prayer list.
            calendar.setTimeInMillis(alarmTime);

            IslamicServices islamicServices = new IslamicServices(getApplicationContext());
            Locale locale = new Locale(islamicServices.getCurrentLanguageID());
            String strDate = CalendarViewAdapter.getGregorianDisplayName(calendar, new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE}, 2, ":", locale);
            TextView tvReminderDate = (TextView) alarmView.findViewById(R.id.txtAlarmDate);
            tvReminderDate.setText(strDate);

            String alarmCityGet = PrayertimePreferencesUtility
                    .getInstance()
                    .loadData(AlarmActivity.this, "alarm_city");

            TextView tvAlarmCity = (TextView) alarmView.findViewById(R.id.txtAlarmCity);
            tvAlarmCity.setText(alarmCityGet);
            // The city line is only switched to visible here; otherwise it keeps the visibility
            // set in the layout.
            if(alarmCityGet != null && !"".equals(alarmCityGet)){
                tvAlarmCity.setVisibility(View.VISIBLE);
            }

            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // In silent mode nothing plays; in vibrate mode one 900 ms vibration runs; in other
            // ringer modes setting 4 plays the adzan and setting 3 posts a notification with the
            // default sound.
            if (alarmSound == 4) {
                if(audio.getRingerMode()!=AudioManager.RINGER_MODE_SILENT){
                    if(audio.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE){
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        // VibrationEffect needs API 26; older levels use the millisecond overload.
                        if(Build.VERSION.SDK_INT >= 26) {
                            vibrator.vibrate(VibrationEffect.createOneShot(900, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(900);
                        }
                    }else{
                        playSound();
                    }
                }
            }else if(alarmSound == 3) {
                if(audio.getRingerMode()!=AudioManager.RINGER_MODE_SILENT){
                    if(audio.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE){
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if(Build.VERSION.SDK_INT >= 26) {
                            vibrator.vibrate(VibrationEffect.createOneShot(900, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(900);
                        }
                    }else{

                        Uri soundUri;
                        // The beep is the system default notification sound posted on the
                        // "reminder" channel.
                        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(AlarmActivity.this, "reminder")
                                        .setSmallIcon(R.drawable.app_icon_salaam)
                                        .setContentTitle(getString(R.string.app_name))
                                        .setContentText(getResources().getString(R.string.reminder_sholah_time) + " " + alarmMessage)
                                        .setAutoCancel(true)
                                        .setSound(soundUri);

                        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if(notificationManager != null) {
                                // A channel's sound is fixed once it is created, so every existing
                                // channel of the app is deleted and the needed one is recreated
                                // with the chosen sound.
                                List<NotificationChannel> notificationChannelList = notificationManager.getNotificationChannels();
                                if(notificationChannelList != null && notificationChannelList.size() > 0) {
                                    for(int i = 0; i < notificationChannelList.size(); i++) {
                                        NotificationChannel notificationChannel = notificationChannelList.get(i);
                                        notificationManager.deleteNotificationChannel(notificationChannel.getId());
                                    }
                                }
                            }

                            if (soundUri != null) {
                                mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                        .setUsage(AudioAttributes.USAGE_ALARM)
                                        .build();
                                // USAGE_ALARM attributes put the channel sound on the alarm audio
                                // stream.
                                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                                NotificationChannel mChannel = new NotificationChannel("reminder", "reminder", importance);
                                mChannel.setDescription(getResources().getString(R.string.reminder_sholah_time) + " " + alarmMessage);
                                mChannel.enableLights(true);
                                mChannel.enableVibration(true);
                                mChannel.setSound(soundUri, audioAttributes);
                                if(notificationManager != null) {
                                    notificationManager.createNotificationChannel(mChannel);
                                }
                            }

                        }
                        notification = mBuilder.build();
                        if(notificationManager != null) {
                            // Id 10 is shared with playSound, so a newer notification replaces an
                            // older one and stopAlarm cancels either.
                            notificationManager.notify(10, notification);
                        }


                    }
                }
            }

            stopAlarmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        // Construct the dialog
        dialog = new DialogUtility(AlarmActivity.this, alarmView, true);
        DialogUtility.getMyDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
            }
        });

        if(autoDismissHandler != null){
            autoDismissHandler.removeCallbacks(autoCloseTask);
        }

        autoDismissHandler = new Handler();
        // close automatically after DISMISS_DELAY milliseconds
        autoDismissHandler.postDelayed(autoCloseTask, DISMISS_DELAY);

        // Raise the dialog window type so it shows above other windows
        try {
            // API 26 and above use TYPE_APPLICATION, older levels TYPE_TOAST; any exception is
            // ignored and the dialog keeps its default window type.
            dialog.getWindow().setType(
                    Build.VERSION.SDK_INT >= 26?
                            WindowManager.LayoutParams.TYPE_APPLICATION :
                            WindowManager.LayoutParams.TYPE_TOAST);
        } catch (Exception e) {
        }

        dialog.show();
    }

    /**
     * Closes the activity and dimisses the dialog
     */
    protected void dismiss() {

        // Cancels the pending auto-close first so the timer cannot run dismiss() a second time
        // after the activity is finishing.
        if(autoDismissHandler != null){
            autoDismissHandler.removeCallbacks(autoCloseTask);
        }

        // The sound is stopped only while a dialog exists, and dialog is set to null afterwards so
        // a repeat call skips this block and only finishes.
        if (dialog != null) {
            dialog.dismiss();
            stopAlarm();
            dialog = null;
        }
        // Destroy the current activity
        super.finish();
    }

    /**
     * Start to ring the alarm based on the alarm sound set by the user when
     * completed
     */
    private void playSound() {
        // Posts the adzan as a notification whose sound and channel depend on the saved adzan_type
        // and on whether this is the fajr alarm.
        Logger.ilog("playSound()", this);
        // The call listener is registered before the call check, so a call that starts while the
        // adzan plays closes the alarm through onCallStateRinging or onCallStateOffhook.
        startPhoneStateListener();

        // While ringing or on a call, no adzan is posted.
        if (isCurrentlyOnCall(this))
            return;

        // Pick the adzan sound and its notification channel
        String channelId = "adzan_makkah";
        Uri soundUri;
        // adzan_type 0, 1 and 2 choose the Makkah, Egypt and Medina recordings; any other value
        // uses Makkah.
        int adzanType = PrayertimePreferencesUtility.getInstance().loadDataOfInt(getApplicationContext(), "adzan_type");
        switch(adzanType) {
            case 0 :
                // Fajr is detected by comparing alarmMessage, ignoring case, with the alarm
                // message string formatted for fajr; a match selects the fajr recording and its
                // own channel.
                if(alarmMessage.equalsIgnoreCase(getString(R.string.prayertime_alarm_message, getString(R.string.fajr)))) {
                    soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.adzan_makkah_fajr);
                    channelId = "adzan_makkah_fajr";
                } else {
                    // The non-fajr Makkah case keeps the initial channel id "adzan_makkah".
                    soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.adzan_makkah);
                }
                break;
            case 1:
                if(alarmMessage.equalsIgnoreCase(getString(R.string.prayertime_alarm_message, getString(R.string.fajr)))) {
                    soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.adzan_egypt_fajr);
                    channelId = "adzan_egypt_fajr";
                } else {
                    soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.adzan_egypt);
                    channelId = "adzan_egypt";
                }
                break;
            case 2:
                if(alarmMessage.equalsIgnoreCase(getString(R.string.prayertime_alarm_message, getString(R.string.fajr)))) {
                    soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.adzan_medina_fajr);
                    channelId = "adzan_medina_fajr";
                } else {
                    soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.adzan_medina);
                    channelId = "adzan_medina";
                }
                break;
            default:
                soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.adzan_makkah);
                break;
        }

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intentActionM = new Intent(AlarmActivity.this, PrayerTimeActivity.class);
        // Tapping the notification opens PrayerTimeActivity; request code 11 and FLAG_ONE_SHOT
        // make the pending intent usable once.
        PendingIntent pendingIntentM = PendingIntent.getActivity(AlarmActivity.this, 11, intentActionM, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(AlarmActivity.this, channelId)
                        .setSmallIcon(R.drawable.app_icon_salaam)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getResources().getString(R.string.reminder_sholah_time) + " " + alarmMessage)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntentM);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(notificationManager != null) {
                // As in the beep branch, all channels are deleted so the channel for channelId is
                // recreated with the current sound.
                List<NotificationChannel> notificationChannelList = notificationManager.getNotificationChannels();
                if(notificationChannelList != null && notificationChannelList.size() > 0) {
                    for(int i = 0; i < notificationChannelList.size(); i++) {
                        NotificationChannel notificationChannel = notificationChannelList.get(i);
                        notificationManager.deleteNotificationChannel(notificationChannel.getId());
                    }
                }
            }

            if (soundUri != null) {
                mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // The channel id and its visible name are the same string.
                NotificationChannel mChannel = new NotificationChannel(channelId, channelId, importance);
                mChannel.setDescription(getResources().getString(R.string.reminder_sholah_time) + " " + alarmMessage);
                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                mChannel.setSound(soundUri, audioAttributes);
                if(notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                }
            }
        }
        // The notification is built after the channel exists, so on API 26 and above its sound
        // comes from that channel.
        notification = mBuilder.build();
        if(notificationManager != null) {
            notificationManager.notify(10, notification);
        }

    }

    /**
     * Stops ringing the alarm and the phone state listener
     */
    private void stopAlarm() {
        // Cancels the adzan or beep notification and stops listening for call state.
        Logger.ilog("stopAlarm()", this);
        // Both fields are set only when a notification was posted, so a reminder or a
        // vibration-only alarm skips this block.
        if (notificationManager != null && notification != null) {
            stopPhoneStateListener();
            notificationManager.cancel(10);
            notification = null;
        }
    }

    // Handling back key press
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the alarm the same way as the stop button and the event is consumed; other
        // keys go to the default handling.
        Logger.ilog("onKeyDown()", this);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * An idle call state leaves the alarm as it is.
     */
    @Override
    public void onCallStateIdle() {
    }

    @Override
    public void onCallStateRinging() {

        // An incoming call closes the alarm and cancels its sound.
        dismiss();

    }

    @Override
    public void onCallStateOffhook() {

        // An answered or outgoing call closes the alarm as well.
        dismiss();
    }

    /**
     * The listener object comes from PhoneStateUtility.getInstance(this) and is registered with
     * LISTEN_CALL_STATE.
     */
    public void startPhoneStateListener() {
        if (getTelephonyManager() != null) {
            getTelephonyManager().listen(
                    PhoneStateUtility.getInstance(this),
                    PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Passing the same listener with LISTEN_NONE removes its call-state registration.
     */
    public void stopPhoneStateListener() {

        if (getTelephonyManager() != null) {
            getTelephonyManager().listen(
                    PhoneStateUtility.getInstance(this),
                    PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * The TelephonyManager is fetched on first use and cached in the field for later calls.
     */
    public TelephonyManager getTelephonyManager() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    /**
     * Any state other than idle, that is ringing or off-hook, counts as being on a call; this uses
     * its own TelephonyManager lookup, not the cached one.
     */
    private boolean isCurrentlyOnCall(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            return true;
        } else {
            return false;
        }
    }
}
