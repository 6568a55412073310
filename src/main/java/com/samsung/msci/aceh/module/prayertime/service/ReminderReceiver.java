/*
 * Handles a scheduled reminder broadcast. It copies the reminder's message, offset code, prayer id
 * and time from the intent extras into fields, then re-arms the same reminder for tomorrow. If the
 * broadcast arrives within two minutes after its scheduled time, it stores the reminder id and
 * posts a notification counting down to the prayer. It then asks local listeners to show the
 * reminder card and starts the sound through AlarmActivity or AlarmService. The private helpers
 * read the fields rather than taking parameters, so onReceive must fill them before calling any
 * helper.
 */
package com.samsung.msci.aceh.module.prayertime.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.model.PrayerTime;
import com.samsung.msci.aceh.module.prayertime.utility.AlarmUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PrayerTimeUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PrayertimePreferencesUtility;
import com.samsung.msci.aceh.module.prayertime.view.AlarmActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * ReminderReceiver
 * <p/>
 * Receives the 'reminder' broadcast, rings the reminder sound and shows the reminder card
 */
public class ReminderReceiver extends BroadcastReceiver {

    public static final String ACTION_SHOW_REMINDER_CARD = "com.samsung.aceh.module.prayertime.service.ACTION_SHOW_REMINDER_CARD";
    public static final String KEY_HOLD_REMINDER = "KEY_HOLD_REMINDER";
    public static final String KEY_REMINDER_ID = "KEY_REMINDER_ID";
    public static final String KEY_REMINDER_UNDO = "KEY_REMINDER_UNDO";
    /**
     * reminderSound is the offset code that AlarmUtility maps to 5, 10 or 20 minutes before the
     * prayer, with 0 meaning the reminder is off.
     */
    private int reminderId, reminderSound;
    private String reminderMsg;
    private long reminderTime;

    /**
     * Kept from onReceive so the helpers can reach system services, preferences and start
     * components.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.ilog("onReceive()", this);
        this.context = context;

        // The extras are those set by AlarmUtility.setReminderAlarm and setAlarm; an int or long
        // extra that is missing reads as 0.
        Bundle bundle = intent.getExtras();

        reminderMsg = bundle.getString(AlarmUtility.KEY_ALARM_MESSAGE);
        reminderSound = bundle.getInt(AlarmUtility.KEY_ALARM_SOUND);
        reminderId = bundle.getInt(AlarmUtility.KEY_ALARM_ID);
        reminderTime = bundle.getLong(AlarmUtility.KEY_ALARM_TIME);

        // today0 is now, reminder0 is the scheduled time and reminder20 is the scheduled time plus
        // two minutes, each with its seconds cleared. For a reminder at 11:50, a broadcast at
        // 11:51:30 fires, while one at 11:52:10 or at 11:49 is ignored.
        Calendar today0 = Calendar.getInstance();
        today0.clear(Calendar.SECOND);
        Calendar reminder0 = Calendar.getInstance();
        reminder0.setTimeInMillis(reminderTime);
        reminder0.clear(Calendar.SECOND);
        Calendar reminder20 = Calendar.getInstance();
        reminder20.setTimeInMillis(reminderTime);
        reminder20.add(Calendar.MINUTE, 2);
        reminder20.clear(Calendar.SECOND);

        // Runs before the time check, so tomorrow's reminder is armed even when this broadcast
        // arrives late and is otherwise ignored.
        setNextReminder();

        // only fire when the broadcast arrives within two minutes of the scheduled reminder time
        if ((today0.before(reminder20) && (today0.after(reminder0) || today0.equals(reminder0))) && reminderSound != 0) {

            // The reminder id and a hold flag go into preferences so they outlast this receiver
            // call.
            PrayertimePreferencesUtility.getInstance().saveData(context, KEY_REMINDER_ID, reminderId);
            PrayertimePreferencesUtility.getInstance().saveData(context, KEY_HOLD_REMINDER, true);

            startNotification(NOTIFICATION);

            // notify listeners to show the reminder card
            Intent reminderIntent = new Intent();
            reminderIntent.setAction(ACTION_SHOW_REMINDER_CARD);
            // Sent through LocalBroadcastManager, so only receivers registered in this app process
            // get it.
            LocalBroadcastManager.getInstance(context).sendBroadcast(reminderIntent);
        }
    }

    private static final int NOTIFICATION = 3;
    private static final String REMINDER_CHANNEL_ID = "prayertime_reminder";

    /**
     * Posts the reminder notification, vibrates for 300 ms, then starts the sound through
     * startReminder. The title counts the minutes to today's matching prayer, and alarmSound is
     * only logged.
     */
    private void startNotification(int alarmSound){
        Logger.ilog("startNotification(), alarmSound + " + alarmSound, this);

        // Tapping the notification sends this action as a broadcast rather than opening an
        // activity directly.
        Intent notificationIntent = new Intent("com.samsung.msci.aceh.module.prayertime.ACTION_OPEN_PRAYERTIME");
        PendingIntent contentIntent =
                PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Date today = new Date();
        PrayerTime nextPrayerTime = null;
        // Finds today's prayer whose id equals reminderId, to measure how far away it is.
        for(PrayerTime prayerTime : PrayerTimeUtility.calculatePrayingTimes(context, today)) {
            if (prayerTime.getPrayerTimeId() == reminderId) {
                nextPrayerTime = prayerTime;
                break;
            }
        }

        int minutes = 0;
        if (nextPrayerTime != null){
            long diff = (nextPrayerTime.getTime() - today.getTime());
            // Rounded up to whole minutes, so a gap of 570000 ms (9.5 minutes) shows as 10. The
            // value stays 0 when no prayer matched.
            minutes = (int) Math.ceil((float) diff / 60000.0);
        }

        // Creating a channel whose id already exists does not fail, so this can run on every
        // reminder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(REMINDER_CHANNEL_ID,
                            "Prayer reminder", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notice = new NotificationCompat.Builder(context, REMINDER_CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon_salaam)
                .setContentTitle(String.format(context.getString(R.string.reminder_minutes),
                        String.valueOf(minutes)) + " " + reminderMsg) // message for notification
                .setContentText(context.getResources().getString(R.string.dialog_subheader_reminder_adzan))
                .setAutoCancel(true) // clear notification after click
                .setContentIntent(contentIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .build();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(300);
        // The notification id is fixed at 1, so a new reminder replaces one that is still showing.
        notificationManager.notify(1, notice);
        startReminder();

    }
    /**
     * From Android 10 the system limits activity starts from the background, and the overlay
     * permission is one way past that limit. So the activity is used when the permission is held,
     * and AlarmService is used otherwise.
     */
    private void startReminder() {
        // Summon the Service that will handle the sound
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Settings.canDrawOverlays(context)) {
                startAlarm();
            } else{
                startAlarmService();
            }
        } else {
            startAlarm();
        }
    }


    /**
     * Passes the same extras as startAlarm, tagged ALARM_TYPE_REMINDER, so the service can handle
     * the reminder sound without an activity.
     */
    private void startAlarmService() {
        Log.d("ALARM_SERVICE", "reminder receiver: start service reminder");
        Intent serviceIntentStart = new Intent(context, AlarmService.class);
        serviceIntentStart.putExtra(AlarmUtility.KEY_ALARM_SOUND, reminderSound);
        serviceIntentStart.putExtra(AlarmUtility.KEY_ALARM_MESSAGE, reminderMsg);
        serviceIntentStart.putExtra(AlarmUtility.KEY_ALARM_ID, reminderId);
        serviceIntentStart.putExtra(AlarmUtility.KEY_ALARM_TIME, reminderTime);
        serviceIntentStart.putExtra(AlarmUtility.ALARM_TYPE, AlarmUtility.ALARM_TYPE_REMINDER);
        context.startService(serviceIntentStart);
    }

    private void startAlarm(){
        Log.d("ALARM_SERVICE", "reminder receiver: start activity reminder");
        Intent startIntent = new Intent(context, AlarmActivity.class);
        startIntent.putExtra(AlarmUtility.KEY_ALARM_SOUND, reminderSound);
        startIntent.putExtra(AlarmUtility.KEY_ALARM_MESSAGE, reminderMsg);
        startIntent.putExtra(AlarmUtility.KEY_ALARM_ID, reminderId);
        startIntent.putExtra(AlarmUtility.KEY_ALARM_TIME, reminderTime);
        startIntent.putExtra(AlarmUtility.ALARM_TYPE, AlarmUtility.ALARM_TYPE_REMINDER);
        // NEW_TASK is needed to start an activity from a receiver context, and
        // EXCLUDE_FROM_RECENTS keeps the alarm screen out of the recent apps list.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(startIntent);
    }

    /**
     * Recomputes tomorrow's prayer times and re-arms the reminder, with the same offset code, for
     * the prayer type whose id matches reminderId; if none matches, nothing is re-armed.
     */
    private void setNextReminder() {
        //adjust the alarm to the next day's date
        Calendar correctReminderTime = Calendar.getInstance();
        correctReminderTime.add(Calendar.DAY_OF_MONTH, 1);
        PrayerTime correctPrayerTime = null;
        List<PrayerTime> prayerTimes = PrayerTimeUtility.calculatePrayingTimes(context, correctReminderTime.getTime());
        for(PrayerTime prayerTime : prayerTimes) {
            if (prayerTime.getPrayerType().getId() == reminderId) {
                correctPrayerTime = prayerTime;
                break;
            }
        }

        // setReminderAlarm first cancels the existing reminder for this type, and schedules
        // nothing more when reminderSound is 0.
        if(correctPrayerTime != null)
            AlarmUtility.setReminderAlarm(context, correctPrayerTime, reminderSound);
    }

}
