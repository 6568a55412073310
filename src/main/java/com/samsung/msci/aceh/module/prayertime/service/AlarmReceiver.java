/*
 * Handles a fired prayer-time broadcast. It reads the alarm's message, sound code, prayer id and
 * time from the intent extras. It then recomputes today's prayer times to find the matching prayer
 * and, if one matches, schedules the same prayer for tomorrow. If the current time lies from the
 * prayer time up to two minutes after it and the sound code is not 1, it opens AlarmActivity; on
 * Android 10 and later without overlay permission it starts AlarmService instead. The fields carry
 * the extras from onReceive to the helper methods, which read them only after onReceive has filled
 * them.
 */
package com.samsung.msci.aceh.module.prayertime.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.samsung.msci.aceh.module.prayertime.model.PrayerTime;
import com.samsung.msci.aceh.module.prayertime.utility.AlarmUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PrayerTimeUtility;
import com.samsung.msci.aceh.module.prayertime.view.AlarmActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Missing extras read as 0 or null and replace these defaults in onReceive.
     */
    private int alarmSound = 1;
    private String alarmMessage = "";
    private int alarmId = 0;
    private long alarmTime = 0;
    private Context context;

    public static final String ACTION_OPEN_PRAYERTIME = "com.samsung.msci.aceh.module.prayertime.ACTION_OPEN_PRAYERTIME";
    public static final String SHOLAH_MENU = "sholah";
    public static final String EXTRA_OPENTAB = "extra_opentab";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ALARM_SERVICE", "alarm receiver: on receive");
        this.context = context;
        Bundle bundle = intent.getExtras();
        try {
            // A null bundle throws NullPointerException here, which the catch below logs, so the
            // broadcast is dropped without rescheduling.
            alarmMessage = bundle.getString("ALARM_MESSAGE");
            alarmSound = bundle.getInt("ALARM_SOUND");
            alarmId = bundle.getInt("KEY_ALARM_ID");
            alarmTime = bundle.getLong("ALARM_TIME");

            // The ALARM_TIME extra is overwritten by the freshly computed time of the prayer whose
            // id matches KEY_ALARM_ID. If no id matches, nothing else happens, not even
            // rescheduling.
            List<PrayerTime> pt = PrayerTimeUtility.calculatePrayingTimes(context, new Date());
            PrayerTime prayerTime = null;
            for (PrayerTime pr : pt) {
                if (pr.getPrayerTimeId() == alarmId) {
                    prayerTime = pr;
                    break;
                }
            }
            if (prayerTime != null) {
                alarmTime = prayerTime.getTime();

                Calendar calendarNow = Calendar.getInstance();
                calendarNow.clear(Calendar.SECOND);

                Calendar calendarSholat = Calendar.getInstance();
                calendarSholat.setTimeInMillis(alarmTime);
                calendarSholat.clear(Calendar.SECOND);

                Calendar nextHour = Calendar.getInstance();
                nextHour.setTimeInMillis(alarmTime);
                // The window ends two minutes after the prayer. For example, a prayer at 12:05
                // gives 12:07, so a broadcast at 12:06 alerts and one at 12:08 does not.
                nextHour.add(Calendar.MINUTE, 2);
                nextHour.clear(Calendar.SECOND);

                //start set next Alarm
                setNextAlarm();

                // Tomorrow's alarm was scheduled just above, before this check, so it is renewed
                // even when the window is missed or the sound is off.
                if (calendarNow.before(nextHour) && (calendarNow.after(calendarSholat) || calendarNow.equals(calendarSholat))) {
                    // Code 1 is PRAYERTIME_ALARM_OFF: no alert is raised, though tomorrow is
                    // already scheduled.
                    if (1 == alarmSound) {
                        return;
                    }

                    // From Android 10, an app in the background may start an activity only with an
                    // exemption such as overlay permission. Without it, the service posts a
                    // notification instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (Settings.canDrawOverlays(this.context)) {
                            startAlarm();
                        } else {
                            startService();
                        }
                    } else {
                        startAlarm();
                    }
                }
            }
        } catch (NullPointerException e) {
            Log.e("AlarmReceiver.class", "error in here : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void startAlarm() {
        Log.d("ALARM_SERVICE", "alarm receiver: start activity called");
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
        // ALARM_TYPE 1 marks this as the prayer alert rather than a reminder.
        Intent intent = new Intent(context, AlarmActivity.class);
        intent.putExtra("ALARM_SOUND", alarmSound);
        intent.putExtra("ALARM_MESSAGE", alarmMessage);
        intent.putExtra("KEY_ALARM_ID", alarmId);
        intent.putExtra("ALARM_TIME", alarmTime);
        intent.putExtra("ALARM_TYPE", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    private void startService() {
        Log.d("ALARM_SERVICE", "alarm receiver: start service called");
        // Passes the same extras; AlarmService treats ALARM_TYPE 1 as the alert path and picks the
        // notification form by the sound code.
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("ALARM_SOUND", alarmSound);
        intent.putExtra("ALARM_MESSAGE", alarmMessage);
        intent.putExtra("KEY_ALARM_ID", alarmId);
        intent.putExtra("ALARM_TIME", alarmTime);
        intent.putExtra("ALARM_TYPE", 1);
        context.startService(intent);
    }

    /**
     * Set the next alarm
     */
    private void setNextAlarm() {
        // Computes tomorrow's times from the current clock and schedules each entry whose type id
        // equals alarmId, reusing this alarm's message and sound.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        List<PrayerTime> listPrayer = PrayerTimeUtility.calculatePrayingTimes(context, calendar.getTime());
        for (PrayerTime prayerTime : listPrayer) {
            //move the reminder
            if (prayerTime.getPrayerType().getId() == alarmId) {
                AlarmUtility.setPrayertimeAlarm(context, prayerTime, alarmMessage, alarmSound);
            }
        }
    }
}
