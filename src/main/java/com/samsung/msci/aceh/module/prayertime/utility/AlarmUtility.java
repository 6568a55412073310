/*
 * Schedules, replaces and cancels prayer alarms and reminders through AlarmManager, and builds the
 * text they carry. setPrayertimeAlarm targets AlarmReceiver and setReminderAlarm targets
 * ReminderReceiver. Both move a time that has already passed to the next day's time for the same
 * prayer, then call setAlarm. setAlarm keys the PendingIntent by prayer type id, so each prayer
 * type holds at most one alarm and one reminder. The message helpers choose a different template
 * for Imsak and Syuruq than for the prayers, and getCurrentVolume reports the ring volume as a
 * fraction.
 */
package com.samsung.msci.aceh.module.prayertime.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.model.PrayerTime;
import com.samsung.msci.aceh.module.prayertime.service.AlarmReceiver;
import com.samsung.msci.aceh.module.prayertime.service.ReminderReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * AlarmUtility
 * <p/>
 * General purpose utility for AlarmManager
 */
public class AlarmUtility {

    /**
     * Extra keys read back by the receivers, AlarmService and AlarmActivity; KEY_ALARM_SOUND and
     * ALARM_SOUND hold the same string.
     */
    public static final String KEY_ALARM_SOUND = "ALARM_SOUND";
    public static final String KEY_ALARM_MESSAGE = "ALARM_MESSAGE";
    public static final String KEY_ALARM_ID = "KEY_ALARM_ID";
    public static final String KEY_REMINDER_HOME = "KEY_REMINDER_HOME";
    public static final String KEY_ALARM_TIME = "ALARM_TIME";
    public static final String ALARM_SOUND = "ALARM_SOUND";
    public static final String ALARM_BEEP = "ALARM_BEEP";
    public static final String ALARM_TYPE = "ALARM_TYPE";
    public static final String KEY_ALARM_CITY = "KEY_ALARM_CITY";

    /**
     * Values of the ALARM_TYPE extra, which tell the alarm screen or service whether an alarm or a
     * reminder started it.
     */
    public final static int ALARM_TYPE_ALARM = 1;
    public final static int ALARM_TYPE_REMINDER = 2;

    public static final int PRAYER_TIME_SOUND_MAKKAH = 0;
    public static final int PRAYER_TIME_SOUND_EGYPT = 1;
    public static final int PRAYER_TIME_SOUND_MEDINA = 2;


    //Drawables for svg assigned to Alarm and Reminder
    public static final int
            ICON_ALARM_OFF = R.drawable.selector_btn_alarm_off,
            ICON_ALARM_SILENT = R.drawable.selector_btn_alarm_silent,
            ICON_ALARM_BEEP = R.drawable.selector_btn_alarm_beep,
            ICON_ALARM_SOUND = R.drawable.selector_btn_alarm_azan;

    /**
     * setAlarm()
     * <p/>
     * Generic utility to set an AlarmManager
     *
     * @param pType       the PrayerType
     * @param alarmIntent the intent to broadcast
     * @param alarmTime   the time of the alarm
     */
    public static void setAlarm(Context context, PrayerTime.PrayerType pType, Intent alarmIntent, long alarmTime) {

        PendingIntent alarmPendingIntent = null;

        // Id and time are written into the intent here, so callers need not add them;
        // ReminderReceiver reads them back for its time window and its prayer lookup.
        alarmIntent.putExtra(KEY_ALARM_ID, pType.getId());
        alarmIntent.putExtra(KEY_ALARM_TIME, alarmTime);

        // the prayer type id is used as request code so every prayer has its own alarm
        if (Build.MANUFACTURER.toLowerCase().contains("samsung") && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Samsung devices from Android 5 the existing PendingIntent is updated in place,
            // and elsewhere it is cancelled and rebuilt. In both cases the new extras take effect.
            alarmPendingIntent = PendingIntent.getBroadcast(context, pType.getId(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            alarmPendingIntent = PendingIntent.getBroadcast(context, pType.getId(), alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Clears any alarm already set with an equal PendingIntent, so the call below leaves
        // exactly one alarm for this prayer type and receiver.
        alarmManager.cancel(alarmPendingIntent);


        // Without exact-alarm permission on Android 12 and later, the alarm falls back to an
        // inexact one that the system may deliver late.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent);
        } else {
            // With the exact-alarm permission, or below Android 12, the most exact call the API
            // level offers is used; the AllowWhileIdle variants also fire while the device is in
            // Doze.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent);
            }
        }
        // For prayer type ids above 5 a Throwable is attached to the log line, so its stack trace
        // shows where the alarm was scheduled from.
        Throwable throwable=null;
        if(5 < pType.getId()){
            throwable = new Throwable();
        }
        Log.d("BIMA","setAlarm pType:"+pType+" alarm Time:"+new Date(alarmTime));
        Log.d("yudo.e",pType.getId()+" - "+pType.getLabel()+" enabled "+new Date(alarmTime),throwable);
    }

    /**
     * Rebuilds a PendingIntent with the same request code and receiver class that setAlarm used.
     * AlarmManager matches alarms on these and ignores extras, so this removes that alarm.
     */
    private static void cancelAlarm(Context context, PrayerTime.PrayerType pType, Intent alarmIntent){
        PendingIntent alarmPendingIntent = null;
        if (Build.MANUFACTURER.toLowerCase().contains("samsung") && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmPendingIntent = PendingIntent.getBroadcast(context, pType.getId(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            alarmPendingIntent = PendingIntent.getBroadcast(context, pType.getId(), alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmPendingIntent);
        Log.d("yudo.e",pType.getId()+" - "+pType.getLabel()+" disabled ");
    }

    /**
     * setPrayertimeAlarm()
     * <p>
     * Sets or cancels the alarm of a single Sholat depending on the chosen sound
     */
    public static void setPrayertimeAlarm(Context context, PrayerTime prayerTime, String sholatName, int sound) {

        long pt = prayerTime.getTime();
        PrayerTime.PrayerType pType = prayerTime.getPrayerType();

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);

        // if not disabled, set for the next time
        if (sound != 1) {
            // A prayer time at or before now is moved to tomorrow's time for the same prayer, and
            // becomes 0 if tomorrow's list has no such type.
            boolean passTime = pt <= System.currentTimeMillis();
            if (passTime) {
                pt = adjustTomorrowPraytime(context,pType,pt);
            }

            alarmIntent.putExtra(KEY_ALARM_SOUND, sound);
            // The message is built from the final pt, which is the time the alarm will actually
            // fire.
            alarmIntent.putExtra(KEY_ALARM_MESSAGE, getPrayingTimeAlarmMessage(context, pType, pt));

            setAlarm(context, pType, alarmIntent, pt);

        } else {
            cancelAlarm(context, pType, alarmIntent);
        }
    }

    /**
     * setReminderAlarm()
     * <p/>
     * Sets the reminder of a single Sholat, ahead of its time by the chosen offset
     */
    public static void setReminderAlarm(Context context, PrayerTime prayerTime, int sound) {
        long pt = prayerTime.getTime();
        PrayerTime.PrayerType pType = prayerTime.getPrayerType();
        Intent alarmIntent = new Intent(context, ReminderReceiver.class);

        // Cancelled first in every case, so a sound of 0 leaves the prayer with no reminder at
        // all.
        cancelAlarm(context, pType, alarmIntent);

        // if not disabled, move to tomorrow when the reminder time has already passed
        if (sound != 0) {

            // With code 2 and a 12:00 prayer, the reminder lands at 11:50. If now is 11:55 that
            // has passed, so tomorrow's time is fetched (say 12:01) and shifted again to 11:51
            // tomorrow.
            pt = adjustCalendarByReminder(pt,sound);
            boolean passTime = pt <= System.currentTimeMillis();
            if (passTime) {
                pt = adjustTomorrowPraytime(context,pType,pt);
                pt = adjustCalendarByReminder(pt,sound);
            }

            Log.d("BIMA", "Set reminder alarm PType:"+pType+", checkTime:"+new Date(pt));
            alarmIntent.putExtra(KEY_ALARM_SOUND, (sound));
            alarmIntent.putExtra(KEY_ALARM_MESSAGE, getPrayingTimeReminderMessage(context, pType, pt));

            setAlarm(context, pType, alarmIntent, pt);

        }
    }

    /**
     * Adds one day to pt, recomputes that day's prayer times and returns the time of the same
     * prayer type, or 0 if the list has none; the day is counted from pt, not from now.
     */
    private static long  adjustTomorrowPraytime(Context context,PrayerTime.PrayerType pType,long pt){
        Calendar calendar = Calendar.getInstance(); // Increment a day to calculate next prayer time
        calendar.setTimeInMillis(pt);
        calendar.add(Calendar.DAY_OF_MONTH,1);
        pt = 0L;
        List<PrayerTime> prayerTimes = PrayerTimeUtility.calculatePrayingTimes(context, calendar.getTime());
        for(PrayerTime prayerTime: prayerTimes){
            if(prayerTime.getPrayerType() == pType) {
                pt = prayerTime.getTime();
                break;
            }
        }
        return pt;
    }

    /**
     * Maps offset codes 1, 2 and 3 to 5, 10 and 20 minutes before pt, so code 3 at 04:30 gives
     * 04:10; any other code, 0 included, returns pt unchanged.
     */
    private static long adjustCalendarByReminder(long pt, int sound) {
        final Calendar checkTime = Calendar.getInstance();
        checkTime.setTimeInMillis(pt);

        switch (sound) {
            case 1:
                checkTime.add(Calendar.MINUTE, -5);
                break;
            case 2:
                checkTime.add(Calendar.MINUTE, -10);
                break;
            case 3:
                checkTime.add(Calendar.MINUTE, -20);
                break;
        }

        return  checkTime.getTimeInMillis();
    }

    /**
     * getPrayingTimeAlarmMessage()
     * <p/>
     * Get the appropriate alarm message for the sholat
     *
     * @param ptype the Sholat
     */
    public static String getPrayingTimeAlarmMessage(Context context, PrayerTime.PrayerType ptype, long time) {

        // A null ptype returns the default text. Imsak and Syuruq use the non-sholah template, and
        // every other type uses the prayer template; each template is formatted with the prayer
        // name.
        String msg = context.getString(R.string.prayertime_default_reminder_message);
        if (ptype == null) return msg;

        String sholaName = PrayerTime.getPrayerName(context,ptype, time);

        int msgResId = 0;
        switch (ptype) {
            case SYURUQ:
            case IMSAK:
                msgResId = R.string.prayertime_alarm_message_non_sholah;
                break;
            default:
                msgResId = R.string.prayertime_alarm_message;
                break;
        }
        msg = context.getString(msgResId, sholaName);

        return msg;
    }

    /**
     * getPrayingTimeReminderMessage()
     * <p/>
     * Get the appropriate reminder message for the sholat
     *
     * @param ptype the Sholat
     */
    public static String getPrayingTimeReminderMessage(Context context, PrayerTime.PrayerType ptype, long time) {
        String msg = context.getString(R.string.prayertime_default_reminder_message);
        if (ptype == null) return msg;
        String sholaName = PrayerTime.getPrayerName(context,ptype, time);

        int msgResId = 0;
        // Unlike the alarm message, this picks the template by comparing the localized name with
        // the Imsak and Syuruq strings, so it relies on getPrayerName returning exactly those
        // strings.
        msgResId = sholaName.equals(context.getString(R.string.imshak)) || sholaName.equals(context.getString(R.string.syuruq)) ?
                R.string.prayertime_reminder_message_non_sholat : R.string.prayertime_reminder_message;

        msg = context.getString(msgResId, sholaName);

        return msg;

    }
    /**
     * Looks up the prayer name for the current time.
     */
    public static String getPrayingTimeReminderMessage(Context context, PrayerTime.PrayerType ptype) {

        return getPrayingTimeReminderMessage(context,ptype,System.currentTimeMillis());
    }

    /**
     * Returns the ring stream volume as a fraction of its maximum, so 5 of 15 gives about 0.33,
     * and returns 0 when no AudioManager is available.
     */
    public static float getCurrentVolume(Context context){
        Log.d("AlarmUtility","getCurrentVolume");
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float currentVolume;
        if(audioManager != null) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            int currentSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            currentVolume = (float) currentSystemVolume / (float) maxVolume;
            Log.d("AlarmUtility", "getCurrentVolume: " + currentSystemVolume + " / " + maxVolume + " = " + currentVolume);
        } else {
            currentVolume = 0f;
            Log.d("AlarmUtility", "getCurrentVolume: " + currentVolume);
        }
        return currentVolume;
    }

}
