/*
 * Posts prayer-time notifications from intent extras. Type 2 gives a reminder notification; type 1
 * gives an alert whose form depends on the sound code: 4 azan sound, 3 beep, 2 silent.
 * onStartCommand copies the extras into fields, and the notification helpers read them, so the
 * helpers see the last delivered values. On Android 8 and later each path creates its channel just
 * before posting. The azan sound path first deletes every channel of the app and then recreates
 * one tied to the chosen adzan recording.
 */
package com.samsung.msci.aceh.module.prayertime.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.utility.NotificationUtil;
import com.samsung.msci.aceh.module.prayertime.utility.PrayertimePreferencesUtility;

import java.util.List;

public class AlarmService extends Service {

    /**
     * A start intent without extras leaves the previous values in place, or on a first start these
     * defaults, which select the reminder type.
     */
    private int alarmSound = 1;
    private int alarmType = 2;
    private String alarmMessage = "";
    private long alarmTime = 0;
    private int alarmId = -1;

    private static final int NOTIFICATION_REQUEST_CODE = 1410;

    public final static String CHANNEL_ID = "AlarmForegroundServiceChannel";
    public final static String CHANNEL_NAME = "Salaam Notification Channel";
    /**
     * A separate id for the low-importance silent channel, because CHANNEL_ID is created with high
     * importance.
     */
    public final static String SILENT_CHANNEL_ID = "AlarmSilentServiceChannel";

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("ALARM_SERVICE", "service onBind");
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ALARM_SERVICE", "service onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ALARM_SERVICE", "service onStartCommand");
        Bundle bundle = intent.getExtras();

        // With no bundle, the fields keep the values of the previous start.
        if (bundle != null) {
            alarmType = bundle.getInt("ALARM_TYPE");
            alarmMessage = bundle.getString("ALARM_MESSAGE");
            alarmSound = bundle.getInt("ALARM_SOUND");
            alarmTime = bundle.getLong("ALARM_TIME");
            alarmId = bundle.getInt("KEY_ALARM_ID");
        }

        // Any type other than 1 or 2 posts nothing.
        if (alarmType == 2) {
            setReminderNotification();
        } else if (alarmType == 1) {
            setAzanNotification();
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service for
        // this start.
        return START_NOT_STICKY;
    }

    /**
     * Builds the reminder for a prayer. NotificationUtil supplies the title from type, id and
     * time, the text, and the tap intent; auto-cancel removes the notification once it is tapped.
     */
    private void setReminderNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from Android 8 on. Creating one again with the same id does not
        // change the importance it already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH
            );
            notificationManager.createNotificationChannel(serviceChannel);
        }

        // setDefaults(0) drops default sound, vibration and lights on the builder. Notification id
        // 1 is shared with the beep and silent paths, so each replaces whichever one is shown.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon_salaam)
                .setContentTitle(NotificationUtil.getNotificationTitle(this, alarmType, alarmId, alarmTime))
                .setContentText(NotificationUtil.getNotificationContent(this))
                .setContentIntent(NotificationUtil.getNotificationIntent(this))
                .setDefaults(0)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .build();

        notificationManager.notify(1, notification);
    }

    private void setAzanNotification(){
        // Code 4 (PRAYERTIME_ALARM_AZAN) plays the chosen adzan through its own sound channel.
        // Codes other than 2, 3 and 4 post nothing.
        if(alarmSound == 4){
            playSound(NotificationUtil.getNotificationTitle(this, alarmType, alarmId, alarmTime),
                    NotificationUtil.getNotificationContent(this));
        } else if(alarmSound == 3){
            // Code 3 (PRAYERTIME_ALARM_BEEP) posts on the same high-importance channel the
            // reminder uses.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel serviceChannel = new NotificationChannel(
                        CHANNEL_ID,
                        CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_HIGH
                );
                notificationManager.createNotificationChannel(serviceChannel);
            }
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.app_icon_salaam)
                    .setContentTitle(NotificationUtil.getNotificationTitle(this, alarmType, alarmId, alarmTime))
                    .setContentText(NotificationUtil.getNotificationContent(this))
                    .setContentIntent(NotificationUtil.getNotificationIntent(this))
                    .setDefaults(0)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .build();
            notificationManager.notify(1, notification);
        } else if(alarmSound == 2){
            // A channel of its own, since a channel keeps the importance it was created with.
            // This builder omits setDefaults(0), unlike the beep branch.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel serviceChannel = new NotificationChannel(
                        SILENT_CHANNEL_ID,
                        CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_LOW
                );
                notificationManager.createNotificationChannel(serviceChannel);
            }
            Notification notification = new NotificationCompat.Builder(this, SILENT_CHANNEL_ID)
                    .setSmallIcon(R.drawable.app_icon_salaam)
                    .setContentTitle(NotificationUtil.getNotificationTitle(this, alarmType, alarmId, alarmTime))
                    .setContentText(NotificationUtil.getNotificationContent(this))
                    .setContentIntent(NotificationUtil.getNotificationIntent(this))
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .build();
            notificationManager.notify(1, notification);
        }
    }

    private void playSound(String title, String message) {
        // Reads the user's adzan choice: 0 Makkah, 1 Egypt, 2 Medina, and any other value the
        // Makkah recording.
        int adzanType = PrayertimePreferencesUtility.getInstance()
                .loadDataOfInt(getApplicationContext(), "adzan_type");
        // This local Uri hides the int field alarmSound for the rest of the method.
        Uri alarmSound = null;
        // Each recording gets its own channel id because a channel's sound is fixed once the
        // channel is created. The plain Makkah recording and the default case share
        // "adzan_makkah".
        String channelId = "adzan_makkah";

        switch (adzanType) {
            case 0: //makkah
                // Fajr is recognised by comparing the message, ignoring case, with the alarm
                // message formatted for the Fajr name. Any other message gets the regular
                // recording.
                if(alarmMessage.equalsIgnoreCase(getString(R.string.prayertime_alarm_message, getString(R.string.fajr)))){
                    alarmSound = Uri.parse("android.resource://"
                            + getApplicationContext().getPackageName() + "/"
                            + R.raw.adzan_makkah_fajr);
                    channelId = "adzan_makkah_fajr";
                }else{
                    alarmSound = Uri.parse("android.resource://"
                            + getApplicationContext().getPackageName() + "/"
                            + R.raw.adzan_makkah);
                }
                break;
            case 1: //mesir
                if(alarmMessage.equalsIgnoreCase(getString(R.string.prayertime_alarm_message, getString(R.string.fajr)))){
                    alarmSound = Uri.parse("android.resource://"
                            + getApplicationContext().getPackageName() + "/"
                            + R.raw.adzan_egypt_fajr);
                    channelId = "adzan_egypt_fajr";
                }else{
                    alarmSound = Uri.parse("android.resource://"
                            + getApplicationContext().getPackageName() + "/"
                            + R.raw.adzan_egypt);
                    channelId = "adzan_egypt";
                }
                break;
            case 2: //madinah
                if(alarmMessage.equalsIgnoreCase(getString(R.string.prayertime_alarm_message, getString(R.string.fajr)))){
                    alarmSound = Uri.parse("android.resource://"
                            + getApplicationContext().getPackageName() + "/"
                            + R.raw.adzan_medina_fajr);
                    channelId = "adzan_medina_fajr";
                }else{
                    alarmSound = Uri.parse("android.resource://"
                            + getApplicationContext().getPackageName() + "/"
                            + R.raw.adzan_medina);
                    channelId = "adzan_medina";
                }
                break;
            default: //makkah
                alarmSound = Uri.parse("android.resource://"
                        + getApplicationContext().getPackageName() + "/"
                        + R.raw.adzan_makkah);
        }

        // Before Android 8 the builder's setSound decides what plays; from Android 8 on, the
        // channel created below does.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.app_icon_salaam)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(NotificationUtil.getNotificationIntent(this))
                .setSound(alarmSound);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Delete all existing notification channels
            if (notificationManager != null) {
                // Every channel of the app is deleted, the reminder and silent ones included.
                // Those paths create theirs again before their next notification.
                List<NotificationChannel> channels = notificationManager.getNotificationChannels();
                if (channels != null) {
                    for (int i = 0; i < channels.size(); i++) {
                        notificationManager.deleteNotificationChannel(channels.get(i).getId());
                    }
                }
            }
            if (alarmSound != null) {
                // Create a channel that plays the selected adzan sound
                notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                // USAGE_ALARM plays the adzan on the alarm audio stream rather than the
                // notification stream.
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                // High importance lets the channel make sound; the description joins the reminder
                // title with the alarm message.
                NotificationChannel channel = new NotificationChannel(channelId, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_HIGH);
                String soundTitle = getResources().getString(R.string.reminder_sholah_time);
                channel.setDescription(soundTitle + " " + alarmMessage);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setSound(alarmSound, attributes);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }

        Notification notification = notificationBuilder.build();
        if (notificationManager != null) {
            // Id 10 keeps the adzan apart from the id-1 notifications, so it neither replaces them
            // nor is replaced by them.
            notificationManager.notify(10, notification);
        }
    }
}
