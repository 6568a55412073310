/*
 * Builds the text, tap action and channel for prayer-time notifications. getNotificationTitle
 * picks a reminder or azan title by type, combining a message from AlarmUtility with a time worked
 * out here: minutes left, from today's calculated prayer times, or the alarm's clock time.
 * getNotificationContent supplies the stored city, getNotificationIntent the PendingIntent that
 * opens the main activity on a chosen tab, and getNotificationManager makes sure the single
 * notification channel exists on Android 8.0 and later.
 */
package com.samsung.msci.aceh.module.prayertime.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.model.PrayerTime;
import com.samsung.msci.aceh.module.prayertime.view.CalendarViewAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotificationUtil {
    private final static String  CHANNEL_ID         = "Salaam Notification Channel";
    private static final String  CHANNEL_NAME       = "Salaam Notification Channel";

    // prayerTimeType: 2 = reminder, 1 = azan alarm
    public static String getNotificationTitle(Context context, int prayerTimeType, int prayerDataId, long titleInMillis) {
        // Any type other than 1 or 2 keeps the app name as the title.
        String notificationTitle = context.getString(R.string.app_name);
        if (prayerTimeType == 2) {
            notificationTitle = getReminderNotificationTitle(context, prayerDataId);
        } else if (prayerTimeType == 1) {
            notificationTitle = getAzanNotificationTitle(context, prayerDataId, titleInMillis);
        }

        return notificationTitle;
    }

    private static String getReminderNotificationTitle(Context context, int timeIdToBeReminded) {
        PrayerTime.PrayerType type = PrayerTime.idToPrayerType(timeIdToBeReminded);
        String alarmMessage = AlarmUtility.getPrayingTimeReminderMessage(context, type);

        // Recomputes today's times instead of relying on the alarm; if no calculated time has the
        // requested id, the bare reminder message is returned without minutes.
        Date currentTime = new Date();
        List<PrayerTime> calculatedTimes = PrayerTimeUtility.calculatePrayingTimes(context, currentTime);

        PrayerTime nextSolatTime = null;
        for (PrayerTime prayerTime: calculatedTimes) {
            if (prayerTime.getPrayerTimeId() == timeIdToBeReminded) {
                nextSolatTime = prayerTime;
                break;
            }
        }

        if (nextSolatTime != null) {
            // Rounds up to whole minutes: a prayer 14 min 30 s ahead is 870000 ms, or 14.5
            // minutes, and is shown as 15. A time already past gives zero or a negative count.
            int elapsedMinutesUntilNextSolat = (int) Math.ceil(((float) (nextSolatTime.getTime() - currentTime.getTime())) / (double) (60 * 1000));

            String timeMessage = String.format(context.getString(R.string.reminder_minutes), String.valueOf(elapsedMinutesUntilNextSolat));
            alarmMessage = String.format(context.getString(R.string.notification_reminder), timeMessage, alarmMessage);
        }

        return alarmMessage;
    }

    private static String getAzanNotificationTitle(Context context, int idToBeAlarmed, long azanAlarmTime) {
        PrayerTime.PrayerType type = PrayerTime.idToPrayerType(idToBeAlarmed);
        String alarmMessage = AlarmUtility.getPrayingTimeAlarmMessage(context, type, azanAlarmTime);

        // The Calendar uses the default time zone, so the shown hour and minute are the local
        // clock time of azanAlarmTime.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(azanAlarmTime);

        IslamicServices islamicServices = new IslamicServices(context.getApplicationContext());
        // The display locale comes from the language chosen in IslamicServices, not from the
        // device default.
        Locale currentLocale = new Locale(islamicServices.getCurrentLanguageID());
        String strAzanTime = CalendarViewAdapter.getGregorianDisplayName(calendar
                , new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE}
                , 2
                , ":", currentLocale);

        alarmMessage = String.format(context.getString(R.string.notification_azan), alarmMessage, strAzanTime);

        return alarmMessage;
    }

    public static String getNotificationContent(Context context) {
        String notificationContent = PrayertimePreferencesUtility.getInstance().loadData(context, "alarm_city");

        // A missing value becomes an empty string, so callers never get null.
        if (notificationContent == null || "".equals(notificationContent)) {
            notificationContent = "";
        }

        return notificationContent;
    }

    public static PendingIntent getNotificationIntent(Context context) {
        // Defaults to opening the "sholah" tab.
        return getNotificationIntent(context, "sholah");
    }

    public static PendingIntent getNotificationIntent(Context context, String openTab) {
        Bundle data = new Bundle();
        data.putString("extra_opentab", openTab);
        Intent notificationIntent = new Intent();
        // Targets the main activity by explicit class name; NEW_TASK with CLEAR_TASK starts it in
        // a fresh task instead of on top of an existing one.
        notificationIntent.setClassName("com.samsung.msci.aceh", "com.samsung.msci.aceh.view.MainActivity");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtras(data);

        int requestCode = 11;
        // The request code is fixed and extras are not part of PendingIntent matching, so with
        // FLAG_CANCEL_CURRENT each call cancels the previous one and only the latest tab choice
        // stays valid.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        return pendingIntent;
    }

    public static NotificationManager getNotificationManager(Context context, String ticker, String title) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only on Android 8.0 (API 26) and later; on older versions the manager is
        // returned untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                // Every call deletes all of the app's other channels; this one is kept so its
                // posted notifications stay visible.
                List<NotificationChannel> listChannel = notificationManager.getNotificationChannels();
                for (int i=0; listChannel!=null && i<listChannel.size(); i++) {
                    if (!CHANNEL_ID.equals(listChannel.get(i).getId())) {
                        notificationManager.deleteNotificationChannel(listChannel.get(i).getId());
                    }
                }
            }

            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("getResources().getString(R.string.reminder_sholah_time) +  + alarmMessage");
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);

            if (notificationManager != null) {
                // Creating a channel whose id already exists does not change its importance, so
                // the channel keeps its first settings or the user's later edits.
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // May be null if the system service is unavailable.
        return notificationManager;
    }
}
